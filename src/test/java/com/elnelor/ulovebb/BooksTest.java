/*
 * Drives the book screens end to end under Robolectric, starting each test from the home activity
 * that StartTest.launch returns. Each step clicks a view, takes the intent that click started with
 * HomeTest.next(), which removes it from the application's started-activity queue, and builds that
 * activity with open. grid then waits until the fetched list has filled the adapter before any
 * cell is read or tapped. Assertions read state the app writes: GlobalCache.LocalDB fields, rights
 * held in AppData, files under AppData.appPath and rights held by StandInServer. Tests that grant
 * rights on StandInServer clear them again in a finally block.
 */
package com.elnelor.ulovebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AppData;
import com.elnelor.common.FileCls;
import com.elnelor.data.GlobalCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import server.StandInServer;

/** The book grid, search, own books, buying, the book page and unlocking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class BooksTest {
    /**
     * Home activity for the current test; start replaces it before every test.
     */
    MainListActivity home;

    @Before
    public void start() throws Exception {
        // The launch result is cast, so a launch that ends on any other activity fails here with a
        // ClassCastException.
        home = (MainListActivity) StartTest.launch();
    }

    /**
     * Builds whatever activity class the intent's component names, so any intent taken from the
     * started queue can be opened without knowing its type in advance; an implicit intent with no
     * component fails with a NullPointerException.
     */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible before
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The grid of a book list once its list has been fetched. */
    static GridView grid(Activity list) throws InterruptedException {
        GridView grid = list.findViewById(R.id.bookList);
        // The null check comes first so getCount is never called before an adapter is set; a list
        // that stays empty never meets the count test.
        StartTest.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    static String cellTitle(GridView grid, int position) {
        // Asks the adapter for a new view with a null convertView, so the title is read whether or
        // not the grid has laid that cell out.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.textView)).getText().toString();
    }

    static void tapCell(GridView grid, int position) {
        // Passes the position as both position and row id, which is what the grid's item-click
        // listener receives.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Home row "英语课本", the 湖南 group, then its book page. */
    Activity openBookPage() throws Exception {
        ((RecyclerView) home.findViewById(R.id.contentList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The home row starts the book list, and grid waits for its groups before the first cell
        // is tapped.
        GridView groups = grid(open(HomeTest.next()));
        tapCell(groups, 0);
        // The nested group opens as another book list, taken from the next queued intent.
        Activity group = open(HomeTest.next());
        tapCell(grid(group), 0);
        // The book page is not started at once, so the wait peeks the group's queue without
        // removing the intent that the return line then takes.
        StartTest.idleUntil(() -> shadowOf(group).peekNextStartedActivity() != null);
        return open(HomeTest.next());
    }

    /**
     * Presses a button, chosen by a DialogInterface constant, on the latest alert dialog and idles
     * so work posted by the handler runs; with no dialog shown since the last reset the lookup
     * gives null and this throws.
     */
    static void clickDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        StartTest.idle();
    }

    /**
     * Message of the latest alert dialog, used to tell which prompt a tap raised.
     */
    static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void gridOpensNestedGroupThenBookPage() throws Exception {
        ((RecyclerView) home.findViewById(R.id.contentList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        GridView groups = grid(open(HomeTest.next()));
        assertEquals(6, groups.getCount());
        assertEquals("湖南版英语", cellTitle(groups, 0));
        tapCell(groups, 0);   // tag 12: a nested group
        // Tapping the nested group points LocalDB.bookConfig at its ini path in the server tree
        // before its own list opens.
        assertEquals("/enhunj/enhunj.ini", GlobalCache.LocalDB.bookConfig);
        Activity group = open(HomeTest.next());
        GridView books = grid(group);
        assertEquals("英语三年级上", cellTitle(books, 0));
        // The group's ini is stored in appPath by file name alone, not under its server folder.
        assertTrue(FileCls.fileExists(AppData.appPath + "enhunj.ini"));
        tapCell(books, 0);
        StartTest.idleUntil(() -> shadowOf(group).peekNextStartedActivity() != null);
        assertEquals(BookActivity.class.getName(), HomeTest.next().getComponent().getClassName());
        assertTrue(FileCls.fileExists(AppData.appPath + "enhunj3a_pay.ini"));   // the book's list came first
        // Keeps the current adapter so the wait below can see the grid get a new one.
        Object shown = books.getAdapter();
        group.findViewById(R.id.btnFind).performClick();   // refresh: the list again, not the book
        StartTest.idleUntil(() -> ((GridView) group.findViewById(R.id.bookList)).getAdapter() != shown);
        // Null here shows the refresh started nothing, the book page included.
        assertEquals(null, shadowOf(group).peekNextStartedActivity());

        // The group's buy buttons open the pay page for every book of the group.
        group.findViewById(R.id.btnWeChat).performClick();
        String pay = HomeTest.next().getStringExtra("Param2");
        // The first argument is assertTrue's message, so a failure prints the whole pay URL.
        assertTrue(pay, pay.contains("&payType=wechat&groupId=enhunj&") && pay.endsWith("&serviceRight=16"));
    }

    @Test
    public void pictureBooksPastTheFreeOneSayTheyAreLocked() throws Exception {
        ((RecyclerView) home.findViewById(R.id.contentList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        tapCell(grid(open(HomeTest.next())), 2);   // 英语绘本, a group of picture books
        Activity list = open(HomeTest.next());
        GridView books = grid(list);
        // Cell 1 shows its lock, while cell 0 is the free book, as the taps below show.
        assertEquals(View.VISIBLE, books.getAdapter().getView(1, null, books).findViewById(R.id.imgLock).getVisibility());
        tapCell(books, 1);
        // A locked cell raises a dialog instead of starting an activity, which the null peek
        // confirms.
        assertEquals("该绘本需要付费购买才能使用。", dialogText());
        assertEquals(null, shadowOf(list).peekNextStartedActivity());
        tapCell(books, 0);
        // The reader is started later, not during the tap, so the test waits on the list's own
        // queue.
        StartTest.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(ReadActivity.class.getName(), HomeTest.next().getComponent().getClassName());
        assertEquals(1, GlobalCache.LocalDB.curPage);
        assertTrue(FileCls.fileExists(AppData.appPath + "enpic1a_02.jpg"));
    }

    @Test
    public void aListKeepsItsOwnGroupsAfterANestedGroupWasOpened() throws Exception {
        ((RecyclerView) home.findViewById(R.id.contentList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Kept as a typed reference so the same list can be searched after a nested group has
        // opened over it.
        BookListActivity list = (BookListActivity) open(HomeTest.next());
        tapCell(grid(list), 2);   // 英语绘本, a group of picture books
        // The picture-book group is opened and filled, then left; the rest of the test works on
        // the first list.
        grid(open(HomeTest.next()));
        TextView keyword = list.findViewById(R.id.editKeyword);
        keyword.setText("英语");
        // Fires the keyboard search action directly, and the grid is read straight after with no
        // wait.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView found = list.findViewById(R.id.bookList);
        assertEquals(5, found.getCount());
        // Cell 1 is a group, not a picture book, so its lock stays hidden even though the
        // picture-book group was the last one opened.
        assertEquals(View.INVISIBLE, found.getAdapter().getView(1, null, found).findViewById(R.id.imgLock).getVisibility());
        tapCell(found, 1);   // 教科版英语 opens its own group
        StartTest.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        // A group cell starts another BookListActivity rather than the book page.
        assertEquals(BookListActivity.class.getName(), HomeTest.next().getComponent().getClassName());
    }

    @Test
    public void quickFilterAndSearchNarrowTheList() throws Exception {
        ((RecyclerView) home.findViewById(R.id.contentList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        BookListActivity list = (BookListActivity) open(HomeTest.next());
        grid(list);
        list.findViewById(R.id.btnFind).performClick();
        RecyclerView provinces = list.findViewById(R.id.fastFindList);
        assertEquals(View.VISIBLE, provinces.getVisibility());
        // Idles so the province rows are laid out; findViewHolderForAdapterPosition gives null for
        // rows not yet laid out.
        StartTest.idle();
        provinces.findViewHolderForAdapterPosition(1).itemView.performClick();   // 湖南
        // The wait is on the count because the grid is refilled after the province tap, not during
        // it.
        StartTest.idleUntil(() -> ((GridView) list.findViewById(R.id.bookList)).getCount() == 1);
        assertEquals("湖南版英语", cellTitle(list.findViewById(R.id.bookList), 0));

        TextView keyword = list.findViewById(R.id.editKeyword);
        keyword.setText("教科");
        // The result is 教科版英语, which is not a 湖南 book, so the keyword search does not keep the
        // province filter.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView found = list.findViewById(R.id.bookList);
        assertEquals(1, found.getCount());
        assertEquals("教科版英语", cellTitle(found, 0));
    }

    @Test
    public void deletingOwnBooksRemovesUnpaidAndHidesPaid() throws Exception {
        String own = AppData.appPath + "mybook.ini";
        // Two own-book lines that differ in their last field, 1 and 0; that field is the one a
        // delete rewrites to 2 for a paid book.
        FileCls.appendTextFile(own, "enhunj3a_icon.jpg|0|英语三年级上,湖南版|enhunj3a|/enhunj/enhunj3a.ini|0|4|0||1||0|0|1");
        FileCls.appendTextFile(own, "enjiaoji2a_icon.jpg|0|英语二年级上,教科版|enjiaoji2a|/enjiaoji/enjiaoji2a.ini|0|2|0||1||0|0|0");
        // Row 5 of the settings tab, reached after this tab switch and an idle, opens the
        // own-books list.
        home.findViewById(R.id.btnTab2).performClick();
        StartTest.idle();
        ((RecyclerView) home.findViewById(R.id.setList)).findViewHolderForAdapterPosition(5).itemView.performClick();
        Activity cache = open(HomeTest.next());   // opens in delete mode
        AppData.setDeviceRight("enhunj,16");   // a paid book stays listed, as removed (status 2)
        tapCell(grid(cache), 0);
        // In delete mode a tap selects the cell, and the button counts the selection.
        assertEquals("删除(1)", ((TextView) cache.findViewById(R.id.btnDelAll)).getText().toString());
        cache.findViewById(R.id.btnDelAll).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The paid enhunj3a line stays in the file, now ending in 2.
        assertTrue(FileCls.loadTextFile(own).contains("|enhunj3a|/enhunj/enhunj3a.ini|0|4|0||1||0|0|2"));
        // The paid book is no longer shown, so the grid's first cell is the other book.
        assertEquals("英语二年级上", cellTitle(grid(cache), 0));

        AppData.setDeviceRight("");   // an unpaid one leaves the file
        ((RecyclerView) home.findViewById(R.id.setList)).findViewHolderForAdapterPosition(5).itemView.performClick();
        // A second delete, with no device right, starts from settings again.
        cache = open(HomeTest.next());
        tapCell(grid(cache), 0);
        cache.findViewById(R.id.btnDelAll).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(FileCls.loadTextFile(own).contains("enjiaoji2a"));
    }

    @Test
    public void bookPageLocksLessonsAndFetchesTheFreeOne() throws Exception {
        BookActivity page = (BookActivity) openBookPage();
        ListView lessons = page.findViewById(R.id.lessonList);
        // Three lessons: lesson 0 is free and lesson 1 is locked.
        assertEquals(3, lessons.getCount());
        assertEquals(View.INVISIBLE, lessons.getAdapter().getView(0, null, lessons).findViewById(R.id.imgLock).getVisibility());
        assertEquals(View.VISIBLE, lessons.getAdapter().getView(1, null, lessons).findViewById(R.id.imgLock).getVisibility());
        assertEquals(3, GlobalCache.LocalDB.lockPage);   // the first locked lesson's start

        // The lesson list's click handler is reached with a null view; only position 1 and id 1
        // are passed.
        lessons.performItemClick(null, 1, 1);
        assertEquals("本课需要购买后才能学习", dialogText());
        assertTrue(page.findViewById(R.id.btnAllWord).isShown());   // the word list came with the book
        page.findViewById(R.id.btnAllWord).performClick();
        assertEquals("购买本书后才能使用全册单词和测试", dialogText());

        // The free lesson starts the reader only after a wait, and its sound file is then in
        // appPath while the locked lesson's is not.
        lessons.performItemClick(null, 0, 0);
        StartTest.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ReadActivity.class.getName(), HomeTest.next().getComponent().getClassName());
        assertTrue(FileCls.fileExists(AppData.appPath + "enhunj3a_01.mp3"));
        assertFalse(FileCls.fileExists(AppData.appPath + "enhunj3a_02.mp3"));   // a locked lesson's sound

        // btnEnterPage starts the reader at once, with no wait unlike a lesson tap, and
        // LocalDB.curUnit reads Unit 1 right after.
        GlobalCache.LocalDB.SetAccountConfig("LastPage", "enhunj3a", 2);
        page.findViewById(R.id.btnEnterPage).performClick();
        assertEquals(ReadActivity.class.getName(), HomeTest.next().getComponent().getClassName());
        assertEquals("Unit 1", GlobalCache.LocalDB.curUnit);
    }

    @Test
    public void unlockChecksRightOnReturnFromPayPage() throws Exception {
        BookActivity page = (BookActivity) openBookPage();
        // btnScanPay starts the web pay page; its intent is reused below as the request that each
        // result answers.
        page.findViewById(R.id.btnScanPay).performClick();
        Intent pay = HomeTest.next();
        assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
        AppData.setPayReadyTime();   // what the pay page's title does
        // A '-' in cache.ini lets the wait below see when the device reply rewrites deviceRight.
        FileCls.writeIniFile(AppData.appPath + "cache.ini", "device", "deviceRight", "-");
        // A RESULT_OK return from the pay page makes the book page ask the server for this
        // device's rights.
        shadowOf(page).receiveResult(pay, Activity.RESULT_OK, null);
        StartTest.idleUntil(() -> !FileCls.readIniFile(AppData.appPath + "cache.ini", "device", "deviceRight", "-").equals("-"));
        assertFalse(GlobalCache.LocalDB.isBookPay("enhunj3a"));   // the account server answers unpaid
        try {
            // Now the server grants enhunj to this device, so the second return unlocks the book
            // and the bottom bar is hidden.
            StandInServer.setRight(AppData.deviceId, "enhunj,16");
            shadowOf(page).receiveResult(pay, Activity.RESULT_OK, null);
            StartTest.idleUntil(() -> dialogText().equals("解锁成功"));
            assertEquals(View.INVISIBLE, page.findViewById(R.id.bottomBar).getVisibility());
        } finally {
            // Cleared in finally so a failed assertion does not leave the grant on StandInServer
            // for later tests.
            StandInServer.setRight(AppData.deviceId, "");
        }
    }

    @Test
    public void serviceImageHelpVideoAndBindDevice() throws Exception {
        BookActivity page = (BookActivity) openBookPage();
        page.findViewById(R.id.btnWxService).performClick();
        // The service button shows the service image in place, without starting an activity.
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgService).getVisibility());
        page.findViewById(R.id.helpPlay).performClick();
        StartTest.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent video = HomeTest.next();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The help video is passed as a file path in appPath, not a URL.
        assertEquals(AppData.appPath + "unlock_help.mp4", video.getStringExtra("Param2"));
        VideoActivity player = (VideoActivity) open(video);
        // The prepared callback gets a 160 by 120 source from MediaTest.sized, after which the
        // video view's top margin is 0.
        shadowOf(player.binding.videoView).getOnPreparedListener().onPrepared(MediaTest.sized(160, 120));
        assertEquals(0, ((ViewGroup.MarginLayoutParams) player.binding.videoView.getLayoutParams()).topMargin);   // on the screen

        // An account that owns the book, on a device it has not bound, is offered the binding.
        AppData.setVipName("lily");
        // The account lily holds the enhunj right locally and on the server, but this device is
        // not bound to it.
        AppData.setBookRight("enhunj,16");
        StandInServer.setRight("lily", "enhunj,16");
        try {
            // A fresh book page offers the binding in a dialog, and the positive button accepts
            // it.
            Robolectric.buildActivity(BookActivity.class).setup();
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            // Binding ends after a wait, so the test waits for isBindDevice before checking that
            // the book counts as paid.
            StartTest.idleUntil(() -> AppData.isBindDevice());
            assertTrue(GlobalCache.LocalDB.isBookPay("enhunj3a"));
        } finally {
            // Both the server right and the local account are cleared in finally so later tests
            // start with no account.
            StandInServer.setRight("lily", "");
            AppData.clearVip();
        }
    }
}
