/*
 * Tests the home activity's own jobs under Robolectric: the root file and downloads fetched at
 * start, the upgrade prompt, the home and settings rows, the feedback screen and its text
 * commands, and the web page activity. next() is the helper the other test classes share: it
 * removes and returns the next intent started anywhere in the application, or null when none is
 * queued. open checks an intent's target class before building it, so a wrong target fails on the
 * class name rather than on a cast. finish builds a WebView with a fixed title and hands it to the
 * page client's onPageFinished, the path by which page titles change account and pay state.
 */
package com.elnelor.ulovebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AppData;
import com.elnelor.common.FileCls;
import com.elnelor.data.GlobalCache;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import server.StandInServer;

/** The home screen's jobs: root update, rows, settings, feedback console and web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HomeTest {
    /**
     * Home activity for the current test; the review test replaces it with one built after
     * rewriting the root file.
     */
    MainListActivity home;

    @Before
    public void start() throws Exception {
        home = (MainListActivity) StartTest.launch();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Clicks a row of one of the home activity's recycler lists by adapter position; a row not
     * laid out gives a null holder and throws.
     */
    void tap(int listId, int position) {
        RecyclerView list = home.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    <T extends fsActivity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void startFetchesRootAndItsDownloadsAndDeviceReplySetsRights() throws Exception {
        // The downloaded copy has the same length as the served file, so the download finished
        // before launch returned.
        assertEquals(new File("stubs/server/files/res/wechat_service.jpg").length(),
                new File(AppData.appPath + "wechat_service.jpg").length());
        assertTrue(FileCls.loadTextFile(AppData.appPath + AppData.rootFile).contains("res/wechat_service.jpg|"));
        try {
            StandInServer.setRight(AppData.deviceId, "enhunj,16");
            // postDevice asks the server for this device's rights; the reply arrives later, so the
            // test waits until enhunj3a counts as paid.
            home.postDevice();
            StartTest.idleUntil(() -> GlobalCache.LocalDB.isBookPay("enhunj3a"));
        } finally {
            StandInServer.setRight(AppData.deviceId, "");
        }
    }

    @Test
    public void upgradePromptFollowsTypeAndVersion() {
        String root = AppData.appPath + AppData.rootFile;
        FileCls.writeIniFile(root, "Update", "Type", "2");
        home.showUpgrade();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // newVer 500 is not above codeVer
        FileCls.writeIniFile(root, "Update", "newVer", "501");
        // With newVer raised to 501 a prompt shows, Type 1 leaving forceUpgrade off and Type 2
        // turning it on.
        FileCls.writeIniFile(root, "Update", "Type", "1");
        home.showUpgrade();
        assertEquals("新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(home.forceUpgrade);
        ShadowAlertDialog.reset();
        FileCls.writeIniFile(root, "Update", "Type", "2");
        home.showUpgrade();
        assertTrue(home.forceUpgrade);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tap(R.id.contentList, 1);
        assertNull(next());   // a forced upgrade blocks the rows and asks again
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void homeRowsOpenWhatTheirTypeNames() {
        // The help row opens the web page with a help URL that carries this device's id.
        tap(R.id.contentList, 6);
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("Param2").startsWith("http://127.0.0.1:8089/help.html?page=help&"));
        assertTrue(web.getStringExtra("Param2").contains("&deviceId=" + AppData.deviceId));
        tap(R.id.contentList, 1);
        Intent dic = next();
        assertEquals(DicActivity.class.getName(), dic.getComponent().getClassName());
        assertEquals("aitranslate", dic.getStringExtra("Param2"));
        tap(R.id.contentList, 0);
        assertEquals(BookListActivity.class.getName(), next().getComponent().getClassName());
        // The book row sets LocalDB.bookConfig to the top book list before that list opens.
        assertEquals("/enbook.ini", GlobalCache.LocalDB.bookConfig);

        // The own-books tab lists mybook.ini; a book there opens the book page.
        FileCls.appendTextFile(AppData.appPath + "mybook.ini", "enhunj3a_icon.jpg|0|英语三年级上,湖南版|enhunj3a|/enhunj/enhunj3a.ini|0|0");
        // The own-books tab lists mybook.ini; the title row shows the part of the third field
        // after the comma.
        home.findViewById(R.id.btnTab1).performClick();
        StartTest.idle();
        assertEquals("湖南版", ((TextView) ((RecyclerView) home.findViewById(R.id.contentList))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textTitle)).getText().toString());
        tap(R.id.contentList, 0);
        assertEquals(BookActivity.class.getName(), next().getComponent().getClassName());
        // Opening an own book sets LocalDB's book id from the line's fourth field.
        assertEquals("enhunj3a", GlobalCache.LocalDB.getBookId());
    }

    @Test
    public void reviewTimeTabShowsBookCoverAndLessons() throws Exception {
        // The root file on the device says the build is under review.
        FileCls.writeTextFile(AppData.appPath + AppData.rootFile, "[Update]\r\nReview=1\r\n");
        // Both root fields are emptied before the new home activity is built, and the review flag
        // then comes from the root file written above.
        AppData.rootPath = AppData.rootFile = "";
        home = Robolectric.buildActivity(MainListActivity.class).setup().get();
        assertTrue(AppData.review);
        assertEquals("英语三年级上", ((TextView) home.findViewById(R.id.textBook)).getText().toString());
        assertTrue(home.findViewById(R.id.imageBook).isShown());
        RecyclerView lessons = home.findViewById(R.id.contentList);
        // In review mode the home list holds the book's three lessons, and lesson row 1 opens the
        // reader at page 3.
        assertEquals(3, lessons.getAdapter().getItemCount());
        tap(R.id.contentList, 1);
        assertEquals(ReadActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(3, GlobalCache.LocalDB.curPage);
    }

    @Test
    public void settingsRowsFollowAccountAndOpenTheirTargets() {
        home.findViewById(R.id.btnTab2).performClick();
        StartTest.idle();
        RecyclerView list = home.findViewById(R.id.setList);
        assertEquals(7, list.getAdapter().getItemCount());   // no account: "login" shows, "vip" not
        tap(R.id.setList, 3);
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The privacy row starts an ACTION_VIEW intent, so an outside browser opens it rather than
        // the web page activity.
        assertEquals("http://127.0.0.1:8089/privacy.html", browser.getDataString());
        tap(R.id.setList, 4);
        assertEquals(SuggestActivity.class.getName(), next().getComponent().getClassName());
        tap(R.id.setList, 5);
        assertEquals(BookListActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("cache", GlobalCache.LocalDB.bookFunc);
        tap(R.id.setList, 6);
        assertEquals("test http://127.0.0.1:8089/", next().getStringExtra("Param2"));

        // With a vip name set, refreshing the tab turns row 1 into the log-out entry.
        AppData.setVipName("Lily");
        home.findViewById(R.id.btnTab2).performClick();
        StartTest.idle();
        assertEquals("退出登录", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.textTitle)).getText().toString());
        AppData.clearVip();
    }

    @Test
    public void feedbackIsAcknowledgedAndConsoleCommandsWork() {
        Context app = RuntimeEnvironment.getApplication();
        SuggestActivity suggest = open(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        suggest.editSuggest.setText("老师讲得很好");
        suggest.btnSubmit.performClick();
        // Plain text is sent as feedback, acknowledged in textHint, and the screen closes.
        assertEquals("留言成功", suggest.textHint.getText().toString());
        assertTrue(suggest.isFinishing());

        suggest = open(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        // A message starting with set writes an ini value, given as file, section, key and value.
        suggest.editSuggest.setText("set user.ini UserSet playSpeed 2");
        suggest.btnSubmit.performClick();
        assertEquals("2", FileCls.readIniFile(AppData.appPath + "user.ini", "UserSet", "playSpeed", ""));
        suggest = open(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        // show root puts the root file's URL in textQQ and leaves the screen open for the next
        // command.
        suggest.editSuggest.setText("show root");
        suggest.btnSubmit.performClick();
        assertEquals("http://127.0.0.1:8089//android_ulovebb_chinese.txt", suggest.textQQ.getText().toString());
        suggest.editSuggest.setText("show log");
        suggest.btnSubmit.performClick();
        // show log copies the log text to the clipboard.
        String log = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(log.contains("DownloadFinish"));

        // With Param1 set to 1 the text box opens already filled, here with content holding a
        // [Download] section.
        Intent edit = new Intent(app, SuggestActivity.class).putExtra("Param1", "1").putExtra("Param2", "");
        suggest = open(SuggestActivity.class, edit);
        assertTrue(suggest.editSuggest.getText().toString().contains("[Download]"));
    }

    @Test
    public void webPageNavigatesSharesAndReadsTitles() {
        Context app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:8089/help.html";
        WebActivity page = open(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("Param1", "使用帮助").putExtra("Param2", url).putExtra("Param3", "1"));
        // The WebView is the first child of webFrame.
        WebView view = (WebView) page.binding.webFrame.getChildAt(0);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(page.binding.btnWebBack.isShown());
        page.binding.btnShare.performClick();
        // Share starts a view intent carrying the page's URL.
        assertEquals(url, next().getDataString());

        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8089/pay.html");
        assertEquals("http://127.0.0.1:8089/pay.html", shadow.getLastLoadedUrl());   // [Web] inUrlList
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/");
        // A link to another host is not loaded in the page but handed out through a view intent.
        assertEquals("http://elsewhere.example/", next().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // only installed apps take links
        try {
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/business"));   // none here
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }

        GlobalCache.LocalDB.setBookId("enhunj3a");   // the pay page is opened for a book
        // The title 准备支付 marks the pay step as ready.
        finish(page, view, "准备支付");
        assertTrue(AppData.isPayReady());
        // A KVCode:Response title holds key:value pairs split by '|' that set the vip name, book
        // right and bound device, after which enhunj3a counts as paid.
        finish(page, view, "KVCode:Response|vipName:lily|bookRight:enhunj,16|bindDevice:" + AppData.deviceId);
        assertEquals("lily", AppData.vipName);
        assertTrue(GlobalCache.LocalDB.isBookPay("enhunj3a"));
        // The log-out title clears the account name and the book's paid state.
        finish(page, view, "退出登录");
        assertEquals("", AppData.vipName);
        assertFalse(GlobalCache.LocalDB.isBookPay("enhunj3a"));
    }

    /** A page finishes loading with the given title. */
    static void finish(WebActivity page, WebView view, String title) {
        // getTitle is overridden because the client reads the title from the WebView it is given.
        WebView titled = new WebView(page) {
            @Override
            public String getTitle() {
                return title;
            }
        };
        shadowOf(view).getWebViewClient().onPageFinished(titled, "http://127.0.0.1:8089/login.html");
    }

    @Test
    public void learningPageInjectsTheCoursePlayer() {
        Context app = RuntimeEnvironment.getApplication();
        WebActivity page = open(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("Param1", "课程").putExtra("Param2", "https://lessons.example/v/abcdefghijk"));
        WebView view = (WebView) page.binding.webFrame.getChildAt(0);
        // A YouTube link returns true and is not loaded, and a toast says learning mode cannot
        // open it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.youtube.com/watch?v=x"));
        assertEquals("学习模式不支持打开此页面", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://lessons.example/v/abcdefghijk");
        // On finish the page client evaluates a script that defines window.VSYouTubeOverlay.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("window.VSYouTubeOverlay = {"));
    }
}
