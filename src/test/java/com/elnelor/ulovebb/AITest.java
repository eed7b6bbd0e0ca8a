/*
 * Drives the AI book from the home list under Robolectric in the Chinese locale, with the media
 * player shadowed. Helpers find list rows as laid out, forcing a layout when a holder is missing,
 * and openLesson walks home row, book screen and first lesson, asserting each screen. The tests
 * check marks filtering and surviving a new visit, answers taken from the bundle or fetched and
 * stored for their own question, likes and refreshes, and speech playback ending each list once.
 */
package com.elnelor.ulovebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AISpeech;
import com.elnelor.ai.AppData;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import robolectric.MediaFiles;
import robolectric.PlayerShadow;

/** The AI book, its lessons and answers, from the home row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = PlayerShadow.class)
public class AITest {
    MainListActivity home;

    @Before
    public void start() throws Exception {
        // Each test starts from a freshly launched home screen.
        home = (MainListActivity) StartTest.launch();
    }

    /** A list row as laid out on screen (laid out again after its adapter changed). */
    static View row(Activity screen, int listId, int position) {
        // Pending main-looper work runs first, so the list reflects its latest adapter data before
        // holders are sought.
        StartTest.idle();
        RecyclerView list = screen.findViewById(listId);
        // A holder exists only after layout; laying out again at the current bounds creates it
        // without moving the list.
        if (list.findViewHolderForAdapterPosition(position) == null)
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Still no holder means the position is off the list, and the test fails here with a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(Activity screen, int listId, int position) {
        row(screen, listId, position).performClick();
    }

    static String rowText(Activity screen, int listId, int position) {
        return ((TextView) row(screen, listId, position).findViewById(R.id.textTitle)).getText().toString();
    }

    /** Home row "十万个为什么", then its first lesson. */
    Activity openLesson() throws Exception {
        // Row 2 of the home list opens the book; the next started intent is checked before the
        // screen is built from it.
        tapRow(home, R.id.contentList, 2);
        Intent book = HomeTest.next();
        assertEquals(AIBookActivity.class.getName(), book.getComponent().getClassName());
        Activity lessons = BooksTest.open(book);
        // The book shows two lessons, and the first is opened.
        assertEquals(2, ((RecyclerView) lessons.findViewById(R.id.lessonList)).getAdapter().getItemCount());
        tapRow(lessons, R.id.lessonList, 0);
        return BooksTest.open(HomeTest.next());
    }

    @Test
    public void lessonQuestionsCarryTheirMarks() throws Exception {
        Activity lesson = openLesson();
        // Rows are numbered by position in the shown list.
        assertEquals("1. 为什么猫喜欢晒太阳？", rowText(lesson, R.id.lessonList, 0));
        ((RecyclerView) lesson.findViewById(R.id.lessonList)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.btnMark).performClick();
        // Row 1's own mark button marks the second question; the screen-level mark button then
        // filters to marked ones.
        lesson.findViewById(R.id.btnMark).performClick();   // only marked
        StartTest.idle();
        assertEquals(1, ((RecyclerView) lesson.findViewById(R.id.lessonList)).getAdapter().getItemCount());
        // With one row left, the second question is renumbered as 1.
        assertEquals("1. 为什么狗伸舌头？", rowText(lesson, R.id.lessonList, 0));

        // A new visit shows the stored mark, and the answer screen knows it too.
        org.robolectric.android.controller.ActivityController<AILessonActivity> again =
                Robolectric.buildActivity(AILessonActivity.class, lesson.getIntent()).setup();
        assertTrue(GlobalCache.LocalDB.isWordMark("为什么狗伸舌头？"));
        AILessonActivity shown = again.get();
        assertTrue(StrCls.isExists("为什么狗伸舌头？", shown.markList));
        assertFalse(StrCls.isExists("为什么猫喜欢晒太阳？", shown.markList));

        GlobalCache.LocalDB.setWordMark("为什么狗伸舌头？", false);   // as the answer screen clears it
        // Pausing and resuming must reload markList, so the mark cleared in storage disappears
        // from it.
        again.pause().resume();
        assertFalse(StrCls.isExists("为什么狗伸舌头？", shown.markList));
    }

    @Test
    public void answersComeFromTheBundleOrTheAIServer() throws Exception {
        Activity lesson = openLesson();
        tapRow(lesson, R.id.lessonList, 0);
        AnswerActivity answer = (AnswerActivity) BooksTest.open(HomeTest.next());
        // The first question's answer comes from the bundled data, with its two lines.
        assertEquals("猫的祖先生活在温暖的沙漠里。\n晒太阳能让它保持体温。", answer.binding.editAnswer.getText().toString());

        // Past ten tries, AIPollingTest shows the wait for an awaited answer growing from 15 to
        // 1000 seconds; the answer must still arrive while idleUntil runs.
        GlobalCache.LocalDB.tryCount = 11;   // many polls earlier in the session
        answer.binding.btnNext.performClick();   // no answer here: asked, then polled for
        assertEquals("2/3", answer.binding.textPage.getText().toString());
        answer.binding.btnPrev.performClick();   // paged back before the answer came
        // Waits until the fetched answer is stored under the question in kidwhy_ask.txt.
        StartTest.idleUntil(() -> !FileCls.readIniFile(AppData.appPath + "kidwhy_ask.txt", "Quest", "为什么狗伸舌头？", "").isEmpty());
        // Page 1 still shows its own answer: the late reply did not overwrite the page now shown.
        assertEquals("猫的祖先生活在温暖的沙漠里。\n晒太阳能让它保持体温。", answer.binding.editAnswer.getText().toString());
        answer.binding.btnNext.performClick();   // the answer was kept for its own question
        assertTrue(answer.binding.editAnswer.getText().toString().startsWith("关于「为什么狗伸舌头？」"));
        // The stored value is the shown text with each newline written as a backslash and n.
        assertEquals(answer.binding.editAnswer.getText().toString().replace("\n", "\\n"),
                FileCls.readIniFile(AppData.appPath + "kidwhy_ask.txt", "Quest", "为什么狗伸舌头？", ""));

        answer.binding.btnLike.performClick();
        assertTrue(GlobalCache.LocalDB.getLike("kidwhy", "为什么狗伸舌头？"));
        // Refresh clears the like and asks again, so a different answer replaces the shown one.
        answer.binding.btnRefresh.performClick();   // dislike: asks again for another answer
        assertFalse(GlobalCache.LocalDB.getLike("kidwhy", "为什么狗伸舌头？"));
        StartTest.idleUntil(() -> answer.binding.editAnswer.getText().toString().startsWith("换一种说法"));

        answer.binding.btnMark.performClick();
        assertTrue(GlobalCache.LocalDB.isWordMark("为什么狗伸舌头？"));
        answer.binding.btnPrev.performClick();
        // Paging back from page 2 of 3 gives 1/3.
        assertEquals("1/3", answer.binding.textPage.getText().toString());
    }

    /** Speech plays each new list from its start, and a list with no file ends at once. */
    @Test
    public void speechPlaysEachNewListAndEndsOneWithNoFile() throws Exception {
        MediaFiles.install();
        Path sounds = Paths.get("stubs/server/files/book/enhunj");
        // A 2.2 s file for list A and a 1.2 s file for list B are put where the speech looks for
        // them.
        Files.copy(sounds.resolve("enhunj3a_01.mp3"), Paths.get(AppData.appPath + "v_A.mp3"), StandardCopyOption.REPLACE_EXISTING);   // 2.2 s
        Files.copy(sounds.resolve("enhunj_word_hello.mp3"), Paths.get(AppData.appPath + "v_B.mp3"), StandardCopyOption.REPLACE_EXISTING);   // 1.2 s
        List<Integer> finished = new ArrayList<>();
        // Each message received records only its what code.
        Handler owner = new Handler(Looper.getMainLooper(), message -> finished.add(message.what));
        AISpeech speech = new AISpeech(home, "english");
        speech.playSpeech("v#mp3#A-2421", owner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Paused 0.5 s into A's 2.2 s, so A cannot end on its own in the next 1.3 s.
        speech.pause();
        speech.playSpeech("v#mp3#B-1413", owner);   // the next speech, while the last one is paused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // Exactly one finish, from B, whose 1.2 s fits in the 1.3 s idled; the paused A reports
        // nothing.
        assertEquals("[" + AISpeech.MSG_PLAY_FINISH + "]", finished.toString());
        speech.playSpeech("v#mp3#C-2000", owner);   // its file never came
        StartTest.idle();
        // A list whose file is missing still ends, adding a second message without any playback
        // time.
        assertEquals(2, finished.size());
    }
}
