package com.elnelor.ulovebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AppData;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The AI book, its lessons and answers, from the home row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AITest {
    MainListActivity home;

    @Before
    public void start() throws Exception {
        home = (MainListActivity) StartTest.launch();
    }

    /** A list row as laid out on screen (laid out again after its adapter changed). */
    static View row(Activity screen, int listId, int position) {
        StartTest.idle();
        RecyclerView list = screen.findViewById(listId);
        if (list.findViewHolderForAdapterPosition(position) == null)
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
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
        tapRow(home, R.id.contentList, 2);
        Intent book = HomeTest.next();
        assertEquals(AIBookActivity.class.getName(), book.getComponent().getClassName());
        Activity lessons = BooksTest.open(book);
        assertEquals(2, ((RecyclerView) lessons.findViewById(R.id.lessonList)).getAdapter().getItemCount());
        tapRow(lessons, R.id.lessonList, 0);
        return BooksTest.open(HomeTest.next());
    }

    @Test
    public void lessonQuestionsCarryTheirMarks() throws Exception {
        Activity lesson = openLesson();
        assertEquals("1. 为什么猫喜欢晒太阳？", rowText(lesson, R.id.lessonList, 0));
        ((RecyclerView) lesson.findViewById(R.id.lessonList)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.btnMark).performClick();
        lesson.findViewById(R.id.btnMark).performClick();   // only marked
        StartTest.idle();
        assertEquals(1, ((RecyclerView) lesson.findViewById(R.id.lessonList)).getAdapter().getItemCount());
        assertEquals("1. 为什么狗伸舌头？", rowText(lesson, R.id.lessonList, 0));

        // A new visit shows the stored mark, and the answer screen knows it too.
        org.robolectric.android.controller.ActivityController<AILessonActivity> again =
                Robolectric.buildActivity(AILessonActivity.class, lesson.getIntent()).setup();
        assertTrue(GlobalCache.LocalDB.isWordMark("为什么狗伸舌头？"));
        AILessonActivity shown = again.get();
        assertTrue(StrCls.isExists("为什么狗伸舌头？", shown.markList));
        assertFalse(StrCls.isExists("为什么猫喜欢晒太阳？", shown.markList));

        GlobalCache.LocalDB.setWordMark("为什么狗伸舌头？", false);   // as the answer screen clears it
        again.pause().resume();
        assertFalse(StrCls.isExists("为什么狗伸舌头？", shown.markList));
    }

    @Test
    public void answersComeFromTheBundleOrTheAIServer() throws Exception {
        Activity lesson = openLesson();
        tapRow(lesson, R.id.lessonList, 0);
        AnswerActivity answer = (AnswerActivity) BooksTest.open(HomeTest.next());
        assertEquals("猫的祖先生活在温暖的沙漠里。\n晒太阳能让它保持体温。", answer.binding.editAnswer.getText().toString());

        GlobalCache.LocalDB.tryCount = 11;   // many polls earlier in the session
        answer.binding.btnNext.performClick();   // no answer here: asked, then polled for
        assertEquals("2/3", answer.binding.textPage.getText().toString());
        StartTest.idleUntil(() -> answer.binding.editAnswer.getText().toString().startsWith("关于「为什么狗伸舌头？」"));
        assertEquals(answer.binding.editAnswer.getText().toString().replace("\n", "\\n"),
                FileCls.readIniFile(AppData.appPath + "kidwhy_ask.txt", "Quest", "为什么狗伸舌头？", ""));

        answer.binding.btnLike.performClick();
        assertTrue(GlobalCache.LocalDB.getLike("kidwhy", "为什么狗伸舌头？"));
        answer.binding.btnRefresh.performClick();   // dislike: asks again for another answer
        assertFalse(GlobalCache.LocalDB.getLike("kidwhy", "为什么狗伸舌头？"));
        StartTest.idleUntil(() -> answer.binding.editAnswer.getText().toString().startsWith("换一种说法"));

        answer.binding.btnMark.performClick();
        assertTrue(GlobalCache.LocalDB.isWordMark("为什么狗伸舌头？"));
        answer.binding.btnPrev.performClick();
        assertEquals("1/3", answer.binding.textPage.getText().toString());
    }
}
