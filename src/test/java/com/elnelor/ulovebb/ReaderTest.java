/*
 * Tests the reader, started the way the book page starts it: the setup opens the book page through
 * BooksTest, taps the first lesson and waits for its mp3 and the reader. The helpers drive the
 * page with real touch events on the PageTextView found in backLayout. A hot is tapped at the
 * centre of its rect, mapped from book coordinates to the screen by LocalDB.coordToScreen. Time
 * passes through run, which sleeps, idles the main looper and draws the page in 10 ms steps, so
 * timers, the player and page-turn animations advance as on a device. Marks are made by starting a
 * repeat, tapping its first and last hot and confirming.
 */
package com.elnelor.ulovebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AppData;
import com.elnelor.common.CGRect;
import com.elnelor.common.FileCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.uictrl.FSSwitch;
import com.elnelor.uictrl.PageTextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import robolectric.MediaFiles;
import robolectric.PlayerShadow;

/** The reader, opened as the book page opens it at its free first lesson. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = PlayerShadow.class)
public class ReaderTest {
    ReadActivity reader;

    @Before
    public void open() throws Exception {
        MediaFiles.install();
        // Only BooksTest's setup and book-page helper are used, on a fresh instance of it.
        BooksTest books = new BooksTest();
        books.start();
        Activity page = books.openBookPage();
        ((ListView) page.findViewById(R.id.lessonList)).performItemClick(null, 0, 0);
        // The lesson's mp3 is downloaded before the reader starts, so both must hold before the
        // reader is taken.
        StartTest.idleUntil(() -> FileCls.fileExists(AppData.appPath + "enhunj3a_01.mp3") && shadowOf(page).peekNextStartedActivity() != null);
        reader = (ReadActivity) BooksTest.open(HomeTest.next());
    }

    /**
     * Lets time pass as on a device: the reader's 20 ms timer thread and the player run, and the
     * screen draws the page (Robolectric draws no frames itself).
     */
    void run(int ms) throws InterruptedException {
        // A bitmap the size of the reader's window stands in for the screen the page draws on.
        Canvas screen = new Canvas(Bitmap.createBitmap(reader.winWidth, reader.winHeight, Bitmap.Config.ARGB_8888));
        // Each 10 ms step sleeps in real time so background threads run, then moves the looper
        // clock by the same amount. For example, run(600) takes 60 steps.
        for (int t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pageView().draw(screen);
        }
    }

    /**
     * The page view is looked up among backLayout's children on each call; if there is none, the
     * test fails with an AssertionError.
     */
    PageTextView pageView() {
        for (int i = 0; i < reader.b.backLayout.getChildCount(); i++)
            if (reader.b.backLayout.getChildAt(i) instanceof PageTextView) return (PageTextView) reader.b.backLayout.getChildAt(i);
        throw new AssertionError("no page");
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event with equal down and event times and no meta state.
        pageView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tapHot(int index) {
        // The hot's English rect is in book coordinates, so it is mapped to the screen before the
        // centre is tapped.
        CGRect rect = GlobalCache.LocalDB.coordToScreen(reader.hotList.get(index).enRect);
        touch(MotionEvent.ACTION_DOWN, rect.x + rect.width / 2, rect.y + rect.height / 2);
        touch(MotionEvent.ACTION_UP, rect.x + rect.width / 2, rect.y + rect.height / 2);
        // Idling runs the work that the tap posted to the main looper.
        StartTest.idle();
    }

    /** A repeat of one hot, saved as a mark, then the repeat ended. */
    void saveMark(int hot) {
        // Tapping the same hot twice makes a repeat range of that one hot; the positive button
        // saves it as a mark, and the final click ends the repeat.
        reader.b.btnRepeat.performClick();
        tapHot(hot);
        tapHot(hot);
        BooksTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        reader.b.btnRepeat.performClick();
    }

    void swipeRight() throws InterruptedException {
        // A 100 px drag to the right turns back a page; run(600) lets the turn finish.
        touch(MotionEvent.ACTION_DOWN, 50, 300);
        touch(MotionEvent.ACTION_MOVE, 150, 300);
        touch(MotionEvent.ACTION_UP, 150, 300);
        run(600);
    }

    @Test
    public void pagesTurnUpToTheLockAndBackOnPageOneCloses() throws Exception {
        assertEquals(1, GlobalCache.LocalDB.curPage);
        assertTrue(FileCls.fileExists(AppData.appPath + "enhunj3a_script.txt"));   // the page's text
        reader.btnNext.performClick();
        run(600);
        assertEquals(2, GlobalCache.LocalDB.curPage);
        assertEquals("Hi, I am Lily.", reader.hotList.get(0).english);
        // The next page belongs to a locked lesson, so the turn asks for payment and the page
        // stays at 2.
        reader.btnNext.performClick();   // page 3 starts the first locked lesson
        assertEquals("后面的课程需要付费，您确定现在去购买吗？", BooksTest.dialogText());
        assertEquals(2, GlobalCache.LocalDB.curPage);
        swipeRight();
        assertEquals(1, GlobalCache.LocalDB.curPage);
        // A right swipe on page 1 closes the reader.
        swipeRight();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aPaidBookTurnsToItsLastPageAndStaysThere() throws Exception {
        // -1 sets no lock page.
        GlobalCache.LocalDB.lockPage = -1;   // as the book page sets it for a paid book
        // Six turns from page 1 would reach page 7, so ending on 6 shows that the last page holds.
        for (int i = 0; i < 6; i++) {
            reader.btnNext.performClick();
            run(500);
        }
        assertEquals(6, GlobalCache.LocalDB.curPage);
        reader.btnPrev.performClick();
        run(500);
        assertEquals(5, GlobalCache.LocalDB.curPage);
    }

    @Test
    public void tapToReadPlaysTheSegmentAndShowsTranslation() throws Exception {
        // Hot 1 is the segment from 0.5 s to 1.0 s.
        tapHot(1);
        assertTrue(reader.hotView.isVisible());
        assertEquals("早上好。", reader.txtView.getText());
        int at = reader.aiAudio.getCurTime();
        assertTrue("starts at 0.5 s: " + at, at >= 500 && at < 600);
        run(800);
        int end = reader.aiAudio.getCurTime();   // stopped at the segment's end, 1.0 s
        assertTrue("ends at 1.0 s: " + end, end >= 1000 && end < 1100);
        // Another 200 ms leaves the time unchanged, so playback stopped at the segment's end.
        run(200);
        assertEquals(end, reader.aiAudio.getCurTime());
        tapHot(0);   // an earlier segment plays from its own start
        at = reader.aiAudio.getCurTime();
        assertTrue("starts at 0.0 s: " + at, at < 100);
        run(800);
        end = reader.aiAudio.getCurTime();
        assertTrue("ends at 0.5 s: " + end, end >= 500 && end < 600);
    }

    @Test
    public void aHotWithoutRecordedAudioIsSpoken() throws Exception {
        reader.btnNext.performClick();
        run(600);
        tapHot(3);   // "Bye-bye!": the AI server speaks it, the files come down and play
        // The speech is checked through the user's log file, named by user id.
        String log = AppData.appPath + AppData.getUserId() + ".log";
        StartTest.idleUntil(() -> FileCls.loadTextFile(log).contains("playSpeech[1.0]:en#mp3#"));
        // Takes the key of eight hex digits and the size that the log records for the spoken file,
        // then checks that en_<key>.mp3 has that size.
        String played = FileCls.loadTextFile(log).replaceAll("(?s).*playSpeech\\[1.0\\]:en#mp3#([0-9A-F]{8})-(\\d+).*", "$1 $2");
        String[] keyAndSize = played.split(" ");
        assertEquals(Integer.parseInt(keyAndSize[1]), FileCls.getFileSize(AppData.appPath + "en_" + keyAndSize[0] + ".mp3"));
    }

    @Test
    public void explainButtonSeekBarForALongTrackAndVideoHot() throws Exception {
        // The explain button is found by its text among backLayout's children; each match is
        // clicked.
        for (int i = 0; i < reader.b.backLayout.getChildCount(); i++)
            if (reader.b.backLayout.getChildAt(i) instanceof Button && "讲解".equals(((Button) reader.b.backLayout.getChildAt(i)).getText().toString()))
                reader.b.backLayout.getChildAt(i).performClick();
        assertEquals("Hello 是见面时打招呼的话。\r\nGood morning 用在上午。", reader.explainView.getText().toString());
        assertTrue(reader.explainView.isShown());
        assertTrue(reader.explainView.getRight() <= reader.winWidth);   // placed on the screen's page

        reader.btnNext.performClick();
        run(600);
        tapHot(1);   // 2.1 s, longer than [System] playTrackMin
        assertEquals(View.VISIBLE, reader.b.trackLayout.getVisibility());
        assertEquals(2, reader.b.seekBar.getMax());
        // btnClose is checked as shown before it is clicked.
        assertTrue(reader.b.btnClose.isShown());   // the track bar's own button shrinks it
        reader.b.btnClose.performClick();
        assertEquals(View.VISIBLE, reader.b.trackMinLayout.getVisibility());
        // Tapping the shrunk bar before the video hot.
        reader.b.trackMinLayout.performClick();
        tapHot(2);   // a video hot: fetched from the book's [VideoUrl], then played
        StartTest.idleUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        android.content.Intent video = HomeTest.next();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(AppData.appPath + "enhunj3a_hello.mp4", video.getStringExtra("Param2"));
    }

    @Test
    public void pagePlayReadsEveryHotThenTurnsThePage() throws Exception {
        reader.btnPlay.performClick();
        assertEquals(0, reader.hotIndex);
        // Each poll also runs 50 ms of reader time; the wait first needs hotIndex to reach 1, then
        // the page to turn to 2 while playback continues.
        StartTest.idleUntil(() -> { try { run(50); } catch (InterruptedException e) { } return reader.hotIndex == 1; });
        StartTest.idleUntil(() -> { try { run(50); } catch (InterruptedException e) { } return GlobalCache.LocalDB.curPage == 2; });
        assertTrue(reader.isPlaying);
    }

    @Test
    public void repeatRangeIsSavedAsAMarkAndReplayed() throws Exception {
        reader.b.btnRepeat.performClick();
        tapHot(0);
        tapHot(1);
        BooksTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After the save the repeat stays started.
        assertEquals(ReadActivity.REPEAT_START, reader.repeatSet.status);
        // Drops the mark's first field, up to its first bar, before comparing the rest.
        assertEquals("1|0|1|1", FileCls.readIniFile(AppData.appPath + "enhunj3a_repeatmark.ini", "RepeatMark", "mark0", "")
                .replaceAll("^[^|]*\\|", ""));
        reader.b.btnRepeat.performClick();
        reader.b.btnMark.performClick();
        RecyclerView marks = reader.b.markList;
        assertEquals(1, marks.getAdapter().getItemCount());
        StartTest.idle();
        assertEquals("Unit 1 Hello:第1页", ((android.widget.TextView) marks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textTitle)).getText().toString());
        // Opening a mark starts its repeat again from its first hot.
        marks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ReadActivity.REPEAT_START, reader.repeatSet.status);
        assertEquals(0, reader.hotIndex);

        // Ends the repeat first, so the page can be turned to make a second mark.
        reader.b.btnRepeat.performClick();   // a second mark, on page 2, opened from page 1
        reader.btnNext.performClick();
        run(600);
        saveMark(0);
        reader.btnPrev.performClick();
        run(600);
        reader.b.btnMark.performClick();
        StartTest.idle();
        // Row 1 is the page 2 mark; opening it from page 1 turns to page 2 and plays.
        marks.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, GlobalCache.LocalDB.curPage);
        assertTrue(reader.isPlaying);
    }

    @Test
    public void aMarkSavedAfterTheListWasOpenedTakesItsSortedRow() throws Exception {
        reader.btnNext.performClick();   // a mark on page 2, the list opened
        run(600);
        saveMark(0);
        // Opens the list and closes it again before the second mark exists.
        reader.b.btnMark.performClick();
        reader.b.btnMark.performClick();
        reader.btnPrev.performClick();   // then a mark on page 1
        run(600);
        saveMark(1);
        reader.btnNext.performClick();
        run(600);
        reader.b.btnMark.performClick();
        StartTest.idle();
        RecyclerView marks = reader.b.markList;
        // The page 1 mark was saved later but takes row 0, so the list is sorted by page.
        assertEquals("Unit 1 Hello:第1页", ((android.widget.TextView) marks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textTitle)).getText().toString());
        marks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, GlobalCache.LocalDB.curPage);
        // The mark's hot, 1, becomes the current hot.
        assertEquals(1, reader.hotIndex);
    }

    @Test
    public void lessonJumpSettingsAndWords() throws Exception {
        reader.b.btnCategory.performClick();
        StartTest.idle();
        RecyclerView lessons = reader.b.categoryList;
        // The lesson list shows three lessons, with row 1 locked.
        assertEquals(3, lessons.getAdapter().getItemCount());
        // The list starts below the top bar, so the top bar's buttons stay reachable.
        assertTrue(lessons.getTop() >= reader.b.topLayout.getBottom());   // the top bar stays in reach
        lessons.findViewHolderForAdapterPosition(1).itemView.performClick();   // a locked lesson
        assertEquals("后面的课程需要付费，您确定现在去购买吗？", BooksTest.dialogText());

        reader.b.btnSet.performClick();
        assertEquals(View.VISIBLE, reader.b.setLayout.getVisibility());
        // Switch 1 of the settings is play speed; a touch down near its left edge sets it off,
        // which writes playSpeed 0 and a rate of 0.5.
        FSSwitch speed = reader.setSwitch.get(1);
        speed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10, 0));
        assertEquals("0", FileCls.readIniFile(AppData.appPath + "user.ini", "UserSet", "playSpeed", ""));
        assertEquals(0.5f, reader.aiAudio.playRate, 0);

        // The words button starts WordActivity.
        reader.b.btnWord.performClick();
        assertEquals(WordActivity.class.getName(), HomeTest.next().getComponent().getClassName());
    }
}
