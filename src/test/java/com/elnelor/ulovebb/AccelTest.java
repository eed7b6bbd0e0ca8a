/*
 * Tests the acceleration switch toggled by tapping the version row and a help page loaded through
 * a local proxy, under Robolectric with WebView shadows and local key store, service host and
 * control plane server installed before each test. openAcceleratedPage turns the switch on and
 * opens the help row, then takes the WebView and the overlay from the web frame. The control
 * plane's flags make it exhaust its quota, refuse tickets or stop, and each failure must show its
 * message with retry enabled; @After clears the flags and restarts the server.
 */
package com.elnelor.ulovebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;
import robolectric.HostKeyStore;
import robolectric.ServiceHost;
import robolectric.WebViewHost;
import server.ControlPlaneServer;

/** The hidden acceleration switch and a page loaded through the accelerated proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = {WebViewHost.Feature.class, WebViewHost.Controller.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccelTest {
    MainListActivity home;
    Activity page;
    WebView web;
    LinearLayout overlay;

    @Before
    public void start() throws Exception {
        HostKeyStore.install();
        ServiceHost.install();
        ControlPlaneServer.start();
        // Cleared so any proxy rule seen later was set during this test.
        WebViewHost.proxyRule = "";
        home = (MainListActivity) StartTest.launch();
    }

    @After
    public void restore() throws Exception {
        ControlPlaneServer.exhaust(false);
        ControlPlaneServer.refuseTickets(false);
        // Restarted because a test may have stopped it.
        ControlPlaneServer.start();
    }

    void tapVersionRow(int times) {
        // The tab is selected again on each call, yet the tap count carries over between calls, as
        // the toggle test shows.
        home.findViewById(R.id.btnTab2).performClick();
        StartTest.idle();
        for (int i = 0; i < times; i++) AITest.tapRow(home, R.id.setList, 0);
    }

    /** Switch on, then the help row, whose host is listed in [Acceleration] UrlHosts. */
    void openAcceleratedPage() throws Exception {
        tapVersionRow(3);
        home.findViewById(R.id.btnTab0).performClick();
        StartTest.idle();
        // Row 6 of the home list is the help page.
        AITest.tapRow(home, R.id.contentList, 6);
        page = BooksTest.open(HomeTest.next());
        ViewGroup frame = page.findViewById(R.id.webFrame);
        // The frame's child 0 is the WebView and child 1 the overlay: a message text and a retry
        // button.
        web = (WebView) frame.getChildAt(0);
        overlay = (LinearLayout) frame.getChildAt(1);
    }

    String overlayText() {
        return ((TextView) overlay.getChildAt(0)).getText().toString();
    }

    void waitForOverlay(String text) throws InterruptedException {
        // The retry button must be enabled again too, not just the message shown.
        StartTest.idleUntil(() -> overlayText().equals(text) && overlay.getChildAt(1).isEnabled());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void versionRowTappedThriceTogglesTheSwitch() {
        tapVersionRow(3);
        assertEquals("已开启加速", ShadowToast.getTextOfLatestToast());
        assertEquals("版本 V 2.2.500 (加速)", AITest.rowText(home, R.id.setList, 0));
        tapVersionRow(2);
        // Two taps leave the latest toast unchanged, so nothing toggled.
        assertEquals("已开启加速", ShadowToast.getTextOfLatestToast());   // two taps do nothing
        // That tap is the third since the switch turned on: two earlier plus this one turns it
        // off.
        AITest.tapRow(home, R.id.setList, 0);
        assertEquals("已关闭加速", ShadowToast.getTextOfLatestToast());
        assertEquals("版本 V 2.2.500", AITest.rowText(home, R.id.setList, 0));
    }

    @Test
    public void pageLoadsThroughTheProxyPortTheEngineReported() throws Exception {
        openAcceleratedPage();
        // The page's URL arrives in the intent extra Param2.
        String url = ((Intent) page.getIntent()).getStringExtra("Param2");
        StartTest.idleUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(WebViewHost.proxyRule, WebViewHost.proxyRule.startsWith("socks5://127.0.0.1:"));
        int port = Integer.parseInt(WebViewHost.proxyRule.substring(WebViewHost.proxyRule.lastIndexOf(':') + 1));
        Proxy socks = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", port));
        // Fetching the same URL through that SOCKS port from the test JVM proves the reported port
        // really serves the page.
        try (InputStream in = new URL(url).openConnection(socks).getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>使用帮助</title>"));
        }
    }

    @Test
    public void aLearningPageSentToTheOpenScreenGetsTheCoursePlayer() throws Exception {
        openAcceleratedPage();
        String course = "https://lessons.example/v/abcdefghijk";
        // The URL is delivered as a new intent to the open screen, then a page finish is simulated
        // for it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(page, new Intent(page.getIntent()).putExtra("Param2", course));
        shadowOf(web).getWebViewClient().onPageFinished(web, course);
        // The finished page must receive the course player script.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.VSYouTubeOverlay = {"));
    }

    @Test
    public void exhaustedQuotaRefusedTicketAndLostServerEndInTheirMessageThenRetry() throws Exception {
        ControlPlaneServer.exhaust(true);
        openAcceleratedPage();
        waitForOverlay("今日加速流量已用完，请稍后再试。");
        // No URL was loaded; a null last URL counts as empty.
        assertEquals("", shadowOf(web).getLastLoadedUrl() == null ? "" : shadowOf(web).getLastLoadedUrl());

        ControlPlaneServer.exhaust(false);
        ControlPlaneServer.refuseTickets(true);
        // Each failure is staged on the server before retry is tapped, and retry restarts the
        // whole sequence.
        overlay.getChildAt(1).performClick();   // retry starts again
        waitForOverlay("加速服务暂不可用，请稍后重试。");

        ControlPlaneServer.refuseTickets(false);
        ControlPlaneServer.stop();
        overlay.getChildAt(1).performClick();
        // With the server stopped, the connection error is shown.
        waitForOverlay("加速连接失败，请检查网络后重试。");

        ControlPlaneServer.start();
        overlay.getChildAt(1).performClick();
        // After restarting, a retry must hide the overlay and load a page.
        StartTest.idleUntil(() -> overlay.getVisibility() == View.GONE && shadowOf(web).getLastLoadedUrl() != null);
    }
}
