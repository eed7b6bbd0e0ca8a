/*
 * Shows a single web page in a WebView whose traffic goes through a local SOCKS proxy run by a
 * bound acceleration service, and keeps the page hidden behind a status overlay until that proxy
 * is ready. onCreate builds the WebView with network loads blocked, then drainProxy first points
 * WebView's proxy override at a placeholder port 1 and only then binds the service. The service
 * connection sends ENSURE, and a READY reply carrying a real port makes drainProxy switch the
 * proxy before loadIfReady unblocks the network and loads the URL. Any failure goes through block,
 * which hides the page, resets the proxy to the placeholder and offers a retry.
 */
package com.elnelor.ulovebb.acceleration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;

import com.elnelor.ulovebb.R;
import com.elnelor.ulovebb.databinding.ActivityWebBinding;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class AccelWebActivity extends Activity {
    /**
     * Process-wide flag, because WebView.setDataDirectorySuffix may only succeed once per process
     * and before any WebView is created there; it stays false below API P, so the activity
     * finishes on those releases.
     */
    private static boolean directoryReady;

    /**
     * Random id attached to every message to the service; receive drops replies whose id differs,
     * so state meant for another activity instance is ignored.
     */
    private final String session = UUID.randomUUID().toString();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replies from the service arrive on the main looper and go to receive, so all state below is
     * touched from one thread.
     */
    private final Messenger reply = new Messenger(new Handler(Looper.getMainLooper(), this::receive));
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            // Asks the service to make sure the proxy is running; the answer comes back through
            // receive.
            send(AccelerationProtocol.ENSURE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            block("加速连接已断开，请重试。");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            disconnected();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            disconnected();
        }

        private void disconnected() {
            service = null;
            block("加速服务已断开，请重试。");
        }
    };

    /**
     * View fields are created in onCreate; web is set to null in onDestroy, which is why several
     * methods check it first.
     */
    private ActivityWebBinding binding;
    private WebView web;
    private LinearLayout overlay;
    private TextView message;
    private Button retry;
    private View fullScreen;
    private WebChromeClient.CustomViewCallback fullScreenCallback;
    private Bundle restoredWebState;
    private Messenger service;
    /**
     * Set once in onDestroy; the proxy callback, receive and block check it so late callbacks do
     * nothing.
     */
    private boolean destroyed;
    /**
     * True only between a READY reply with a valid port and the next block; gates navigation,
     * popups and back/forward.
     */
    private boolean ready;
    private boolean bound;
    /**
     * True while a proxy override is in flight, so drainProxy never issues two overrides at once.
     */
    private boolean applying;
    /**
     * Set whenever the page must be (re)loaded after the proxy becomes ready; loadIfReady clears
     * it so one READY causes one load.
     */
    private boolean needsLoad = true;
    /**
     * The port WebView should use; 1 is the value while not ready, and loadIfReady refuses to load
     * for any value of 1 or below.
     */
    private int desiredPort = 1;
    /**
     * The port WebView last confirmed; starting at 0 makes the first drainProxy differ from 1 and
     * apply the placeholder.
     */
    private int appliedPort;
    /**
     * URL to load; onPageStarted keeps it at the current main-frame page while ready, so saved
     * state and reloads use the latest page.
     */
    private String requestedUrl;
    private final CoursePlayerGuard courseGuard = new CoursePlayerGuard();
    private LearningNavigationPolicy learning = new LearningNavigationPolicy(null);
    /**
     * Popup WebViews still alive, so each is destroyed exactly once and any left over are
     * destroyed in onDestroy.
     */
    private final Set<WebView> popups = new HashSet<>();

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle saved) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !directoryReady) {
            try {
                WebView.setDataDirectorySuffix("accel_browser");
                directoryReady = true;
            } catch (RuntimeException e) {
                // Activity requires super.onCreate before finishing, so it is still called when
                // the suffix cannot be set.
                super.onCreate(saved);
                finish();
                return;
            }
        }
        super.onCreate(saved);
        if (!directoryReady || !AccelerationSettings.isSupported()) {
            finish();
            return;
        }
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        binding = ActivityWebBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnBack.setOnClickListener(view -> finish());
        binding.btnWebBack.setOnClickListener(view -> {
            if (ready && web.canGoBack()) web.goBack();
        });
        binding.btnWebForward.setOnClickListener(view -> {
            if (ready && web.canGoForward()) web.goForward();
        });

        web = new WebView(this);
        WebSettings settings = web.getSettings();
        // Network stays blocked until loadIfReady, so nothing can load before the proxy override
        // is in place.
        settings.setBlockNetworkLoads(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Blocked URLs show a toast and are cancelled; in learning mode sub-frame
                // navigations are allowed only while ready.
                if (learning.shouldBlock(request.getUrl().toString(), request.isForMainFrame())) return blockedNavigation();
                if (learning.isEnabled() && !request.isForMainFrame()) return !ready;
                return navigate(request.getUrl(), request.hasGesture());
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The older callback has no gesture information, so it passes false and never
                // opens tel or mailto links.
                return navigate(Uri.parse(url), false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                // Main-frame pages that slip past shouldOverrideUrlLoading are stopped here and
                // replaced with about:blank; allowed ones are recorded.
                if (learning.isEnabled() && !"about:blank".equals(url)) {
                    if (learning.shouldBlock(url, true)) {
                        view.stopLoading();
                        view.loadUrl("about:blank");
                        blockedNavigation();
                        return;
                    }
                    learning.recordMainFrame(url);
                }
                if (ready && isWebUrl(url)) requestedUrl = url;
                updateNavigation();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                courseGuard.pageFinished(view, url);
                updateNavigation();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures while ready hide the page; sub-resource errors and
                // errors during the blocked phase are ignored.
                if (request.isForMainFrame() && ready) block("网页加载失败，请检查网络后重试。");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                if (request.isForMainFrame() && ready) block("网页服务暂不可用，请稍后重试。");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is always cancelled on a certificate error and the page hidden; there
                // is no way to proceed.
                handler.cancel();
                block("网页证书校验失败，请稍后重试。");
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                binding.progressBar.setProgress(progress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean gesture, Message message) {
                // No popups in learning mode, nor without a user gesture or while the proxy is not
                // ready.
                if (learning.isEnabled()) return false;
                if (!gesture || !ready) return false;
                // Throwaway popup that only captures the target URL and hands it to the main view
                WebView popup = new WebView(AccelWebActivity.this);
                popups.add(popup);
                // The popup never loads anything itself; its first navigation is intercepted, a
                // web URL is sent to the main view, and the popup is destroyed.
                popup.getSettings().setBlockNetworkLoads(true);
                popup.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView popupView, WebResourceRequest request) {
                        Uri uri = request.getUrl();
                        if (ready && isWebUrl(uri.toString())) web.loadUrl(uri.toString());
                        destroyPopup(popupView);
                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(popup);
                message.sendToTarget();
                // If the popup never navigates, it is destroyed after 5000 ms; destroyPopup
                // ignores it if already gone.
                handler.postDelayed(() -> destroyPopup(popup), 5000);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one full-screen view at a time; a second request is dismissed at once
                // through its own callback.
                if (fullScreen != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                fullScreen = view;
                fullScreenCallback = callback;
                ((ViewGroup) getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setBackgroundColor(Color.BLACK);
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onHideCustomView() {
                hideFullScreen();
            }
        });
        binding.webFrame.addView(web, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        overlay = new LinearLayout(this);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(Color.WHITE);
        overlay.setPadding(32, 32, 32, 32);
        message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(17);
        retry = new Button(this);
        retry.setText(R.string.acceleration_retry);
        retry.setOnClickListener(view -> reconnect());
        overlay.addView(message);
        overlay.addView(retry);
        binding.webFrame.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        readIntent();
        // The guard is installed only in learning mode, after readIntent has built the policy from
        // the new URL.
        if (learning.isEnabled()) courseGuard.install(web);
        // Saved history is reused only outside learning mode and only when the saved bundle
        // carries the marker written by onSaveInstanceState.
        if (!learning.isEnabled() && saved != null && "app-context-v2".equals(saved.getString("accel.mode"))) {
            String current = saved.getString("accel.current");
            if (isWebUrl(current)) requestedUrl = current;
            restoredWebState = saved.getBundle("accel.history");
        }

        // Starts hidden with retry disabled; drainProxy then applies the placeholder port and
        // binds the service once that is confirmed.
        block("正在连接加速…");
        retry.setEnabled(false);
        drainProxy();
    }

    static boolean isWebUrl(String value) {
        if (value == null) return false;
        try {
            URI uri = new URI(value);
            return ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null && uri.getRawUserInfo() == null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true to cancel the WebView's own load; web URLs are let through only while ready,
     * and tel or mailto links open externally only on a user gesture, with a missing handler
     * silently ignored.
     */
    private boolean navigate(Uri uri, boolean userInitiated) {
        if (learning.shouldBlock(uri.toString(), true)) return blockedNavigation();
        if (isWebUrl(uri.toString())) return !ready;
        if (userInitiated && ("tel".equals(uri.getScheme()) || "mailto".equals(uri.getScheme()))) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return true;
    }

    /**
     * Reads the title from Param1, the URL from Param2 and back/forward visibility from Param3
     * equal to "1"; an invalid URL finishes the activity.
     */
    private void readIntent() {
        requestedUrl = getIntent().getStringExtra("Param2");
        learning = new LearningNavigationPolicy(requestedUrl);
        // In learning mode long clicks are consumed, which suppresses the WebView's default
        // long-press handling.
        if (web != null) web.setOnLongClickListener(view -> learning.isEnabled());
        binding.textTitle.setText(getIntent().getStringExtra("Param1"));
        int visibility = "1".equals(getIntent().getStringExtra("Param3")) ? View.VISIBLE : View.GONE;
        binding.btnWebBack.setVisibility(visibility);
        binding.btnWebForward.setVisibility(visibility);
        needsLoad = true;
        if (!isWebUrl(requestedUrl)) finish();
        else updateNavigation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent discards saved history so the new URL is loaded rather than the old page
        // restored.
        restoredWebState = null;
        readIntent();
        if (learning.isEnabled() && web != null) courseGuard.install(web);
        if (web != null) {
            web.stopLoading();
            // readIntent has set needsLoad, so a ready proxy loads at once; otherwise the
            // connection is re-established first.
            if (ready) loadIfReady();
            else reconnect();
        }
    }

    private void reconnect() {
        if (destroyed || isFinishing()) return;
        block("正在连接加速…");
        retry.setEnabled(false);
        // With a live service only ENSURE is resent; otherwise any stale binding is dropped so
        // bind can bind afresh.
        if (service != null) send(AccelerationProtocol.ENSURE);
        else {
            if (bound) {
                unbindService(connection);
                bound = false;
            }
            bind();
        }
    }

    private void bind() {
        if (bound || destroyed || isFinishing()) return;
        // bound records whether bindService accepted the request; onServiceConnected follows later
        // and sends ENSURE.
        bound = bindService(new Intent(this, AccelerationBridgeService.class), connection, Context.BIND_AUTO_CREATE);
        if (!bound) block("加速服务不可用，请重试。");
    }

    private void send(int what) {
        if (service == null) return;
        Message msg = Message.obtain(null, what);
        msg.replyTo = reply;
        Bundle data = new Bundle();
        data.putString(AccelerationProtocol.SESSION, session);
        msg.setData(data);
        try {
            service.send(msg);
        } catch (RemoteException e) {
            service = null;
            block("加速服务已断开，请重试。");
        }
    }

    private boolean receive(Message msg) {
        if (destroyed || msg.what != AccelerationProtocol.STATE ||
                !session.equals(msg.getData().getString(AccelerationProtocol.SESSION))) {
            return true;
        }
        Bundle data = msg.getData();
        int port = data.getInt(AccelerationProtocol.PORT);
        // Only READY with a port from 2 to 65535 makes the page usable; any other state hides it,
        // and retry stays disabled while the kind is STARTING.
        if ("READY".equals(data.getString(AccelerationProtocol.KIND)) && port > 1 && port <= 65535) {
            ready = true;
            desiredPort = port;
            // For example, READY with port 1080 sets desiredPort to 1080; drainProxy switches the
            // proxy and then loadIfReady loads the page.
            drainProxy();
        } else {
            block(data.getString(AccelerationProtocol.TEXT, "加速连接已停止"));
            retry.setEnabled(!"STARTING".equals(data.getString(AccelerationProtocol.KIND)));
        }
        return true;
    }

    private void block(String text) {
        if (web == null || destroyed) return;
        ready = false;
        needsLoad = true;
        // Resetting desiredPort to 1 makes drainProxy move the proxy back to the placeholder, and
        // needsLoad makes the next READY reload the page.
        desiredPort = 1;
        if (learning.isEnabled()) web.evaluateJavascript(
                "if(window.VSYouTubeOverlay)window.VSYouTubeOverlay.suspendAll();", null);
        web.getSettings().setBlockNetworkLoads(true);
        web.stopLoading();
        // Pausing the WebView stops timers and media while the overlay is shown; loadIfReady
        // resumes it.
        web.onPause();
        hideFullScreen();
        message.setText(text);
        retry.setEnabled(true);
        overlay.setVisibility(View.VISIBLE);
        drainProxy();
        updateNavigation();
    }

    private boolean blockedNavigation() {
        Toast.makeText(this, "学习模式不支持打开此页面", Toast.LENGTH_SHORT).show();
        // Returning true cancels the navigation in every caller.
        return true;
    }

    // Applies the desired SOCKS proxy port to WebView, one change at a time
    private void drainProxy() {
        if (destroyed || applying) return;
        if (appliedPort == desiredPort) {
            // With the placeholder applied and no binding or service, the service is bound now, so
            // the first bind happens only after the initial override is confirmed.
            if (appliedPort == 1 && !bound && service == null) bind();
            loadIfReady();
            return;
        }
        applying = true;
        try {
            ProxyConfig config = new ProxyConfig.Builder()
                    .addProxyRule("socks5://127.0.0.1:" + desiredPort)
                    .removeImplicitRules()
                    .build();
            // The port is captured so the callback records what was actually applied; if
            // desiredPort changed meanwhile, the recursive call applies the newer value.
            int pending = desiredPort;
            ProxyController.getInstance().setProxyOverride(config, handler::post, () -> {
                if (destroyed) return;
                applying = false;
                appliedPort = pending;
                drainProxy();
            });
        } catch (RuntimeException e) {
            applying = false;
            ready = false;
            web.getSettings().setBlockNetworkLoads(true);
            message.setText("无法设置加速代理，请更新系统 WebView。");
            overlay.setVisibility(View.VISIBLE);
        }
    }

    private void loadIfReady() {
        // Loads only when ready, a load is pending, and the confirmed proxy port is a real one
        // matching the desired port.
        if (destroyed || isFinishing() || !ready || !needsLoad || appliedPort != desiredPort ||
                desiredPort <= 1) {
            return;
        }
        needsLoad = false;
        overlay.setVisibility(View.GONE);
        web.getSettings().setBlockNetworkLoads(false);
        web.onResume();
        if (restoredWebState != null) {
            Bundle state = restoredWebState;
            restoredWebState = null;
            // Restored history is reloaded so the current page is fetched again through the proxy;
            // if restoring fails, the requested URL is loaded instead.
            if (web.restoreState(state) != null) web.reload();
            else web.loadUrl(requestedUrl);
        } else {
            web.loadUrl(requestedUrl);
        }
    }

    private void updateNavigation() {
        if (web == null) return;
        binding.btnWebBack.setEnabled(ready && web.canGoBack());
        binding.btnWebForward.setEnabled(ready && web.canGoForward());
        // Disabled buttons are dimmed to 30 percent opacity.
        binding.btnWebBack.setAlpha(binding.btnWebBack.isEnabled() ? 1f : 0.3f);
        binding.btnWebForward.setAlpha(binding.btnWebForward.isEnabled() ? 1f : 0.3f);
    }

    private void hideFullScreen() {
        if (fullScreen == null) return;
        View view = fullScreen;
        WebChromeClient.CustomViewCallback callback = fullScreenCallback;
        // Fields are cleared before the callback runs, so a re-entrant call back into this method
        // returns immediately.
        fullScreen = null;
        fullScreenCallback = null;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (callback != null) callback.onCustomViewHidden();
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void destroyPopup(WebView popup) {
        // Removing first means a popup reached by both the timeout and its own navigation is
        // destroyed only once.
        if (popups.remove(popup)) popup.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves full screen first, then goes back in page history while ready, and only
        // otherwise closes the activity.
        if (fullScreen != null) hideFullScreen();
        else if (ready && web != null && web.canGoBack()) web.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onPause() {
        if (web != null) web.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed only while ready, so returning to the activity does not restart
        // it behind the overlay.
        if (web != null && ready) web.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (web != null) {
            outState.putString("accel.mode", "app-context-v2");
            // requestedUrl follows the current page, so a restored activity resumes at the last
            // page rather than the first one.
            outState.putString("accel.current", requestedUrl);
            Bundle history = new Bundle();
            web.saveState(history);
            outState.putBundle("accel.history", history);
        }
    }

    @Override
    protected void onDestroy() {
        if (web != null) {
            // RELEASE is sent only when the activity is really ending, not on a configuration
            // change.
            if (!isChangingConfigurations()) send(AccelerationProtocol.RELEASE);
            // Set after RELEASE is sent, so pending proxy callbacks and later replies see the
            // activity as gone.
            destroyed = true;
            // Clears popup timeouts and any proxy-override callback already posted to this
            // handler.
            handler.removeCallbacksAndMessages(null);
            hideFullScreen();
            // Iterates a copy because destroyPopup removes entries from popups.
            for (WebView popup : new ArrayList<>(popups)) destroyPopup(popup);
            if (bound) {
                unbindService(connection);
                bound = false;
            }
            web.getSettings().setBlockNetworkLoads(true);
            web.stopLoading();
            binding.webFrame.removeView(web);
            web.destroy();
            web = null;
        }
        super.onDestroy();
    }
}
