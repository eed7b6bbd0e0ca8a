/*
 * Stand-in for the host's system WebView under Robolectric, which has no WebView provider: its
 * proxy-override support (WebViewFeature.PROXY_OVERRIDE, ProxyController). The proxy it is
 * given is kept in proxyRule, where a test reads it, and its listener runs on the executor given.
 * Document-start scripts stay unsupported, as Robolectric's WebView runs no script.
 */
package robolectric;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class WebViewHost extends ProxyController {
    static final WebViewHost INSTANCE = new WebViewHost();
    /** The proxy rule the WebView loads through, or "" when none is set. */
    public static volatile String proxyRule = "";

    @Override
    public void setProxyOverride(ProxyConfig config, Executor executor, Runnable listener) {
        proxyRule = config.getProxyRules().get(0).getUrl();
        executor.execute(listener);
    }

    @Override
    public void clearProxyOverride(Executor executor, Runnable listener) {
        proxyRule = "";
        executor.execute(listener);
    }

    @Implements(WebViewFeature.class)
    public static class Feature {
        @Implementation
        public static boolean isFeatureSupported(String feature) {
            return WebViewFeature.PROXY_OVERRIDE.equals(feature);
        }
    }

    @Implements(ProxyController.class)
    public static class Controller {
        @Implementation
        public static ProxyController getInstance() {
            return INSTANCE;
        }
    }
}
