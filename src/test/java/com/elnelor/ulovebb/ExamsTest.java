/*
 * Runs the maths exam book and the CET4 word book under Robolectric, with MediaFiles installed and
 * PlayerShadow in place before the home screen starts. openMathsBook walks from the home row
 * through the book grid to the exam book. newPaper goes on from there to the first unit's paper
 * history and a new paper, and keeps that history screen in ready so a test can draw again.
 * Papers, wrong answers and marks are checked in ini files under AppData.appPath, and the current
 * paper number in GlobalCache.examDB.paperId. Tests that need paid rows set the mapep device right
 * and set it back to empty at the end.
 */
package com.elnelor.ulovebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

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
import robolectric.MediaFiles;
import robolectric.PlayerShadow;

/** Exam books, paper history and sitting a paper; the CET4 word book and its dictionary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = PlayerShadow.class)
public class ExamsTest {
    MainListActivity home;

    @Before
    public void start() throws Exception {
        // Installed before the launch, so it is in place when the home activity is created.
        MediaFiles.install();
        home = (MainListActivity) StartTest.launch();
    }

    /** Home row "数学练习", its first book: the book page gives way to the exam book. */
    Activity openMathsBook() throws Exception {
        AITest.tapRow(home, R.id.contentList, 3);
        Activity grid = BooksTest.open(HomeTest.next());
        BooksTest.tapCell(BooksTest.grid(grid), 0);
        StartTest.idleUntil(() -> shadowOf(grid).peekNextStartedActivity() != null);
        Activity page = BooksTest.open(HomeTest.next());
        // The book page finishes itself for this book after starting the exam book, which the
        // return line opens.
        assertTrue(page.isFinishing());
        return BooksTest.open(HomeTest.next());
    }

    @Test
    public void mathsPapersPastTheFreeOnesAreLocked() throws Exception {
        Activity exams = openMathsBook();
        assertEquals(5, ((RecyclerView) exams.findViewById(R.id.lessonList)).getAdapter().getItemCount());
        assertEquals("期中测试", AITest.rowText(exams, R.id.lessonList, 2));
        AITest.tapRow(exams, R.id.lessonList, 2);
        assertEquals("本课需要购买后才能学习", BooksTest.dialogText());
        AppData.setDeviceRight("mapep,1");   // a test's own call: the book's bit set
        // Built fresh, with no intent, after the right is set; its row 2 then starts
        // ExamReadyActivity instead of raising the purchase dialog.
        Activity paid = Robolectric.buildActivity(ExamBookActivity.class).setup().get();
        AITest.tapRow(paid, R.id.lessonList, 2);
        assertEquals(ExamReadyActivity.class.getName(), HomeTest.next().getComponent().getClassName());
        AppData.setDeviceRight("");
    }

    /**
     * The history screen newPaper opened, kept so a test can press btnNew on it again.
     */
    ExamReadyActivity ready;

    /** The first unit's paper history, then a new paper. */
    ExamTestActivity newPaper() throws Exception {
        AITest.tapRow(openMathsBook(), R.id.lessonList, 0);
        ready = (ExamReadyActivity) BooksTest.open(HomeTest.next());
        // The paper is not started during the click, so the test idles before taking the intent.
        ready.btnNew.performClick();
        StartTest.idle();
        return (ExamTestActivity) BooksTest.open(HomeTest.next());
    }

    @Test
    public void newPapersAreDrawnSavedAndListed() throws Exception {
        ExamTestActivity paper = newPaper();
        assertEquals("11 + 2 = ?", paper.binding.textQuest.getText().toString());
        assertEquals("1", GlobalCache.examDB.paperId);
        // The saved line holds the question, its answer letter B and the choices A to C; B:13 is
        // the right sum for 11 + 2.
        assertTrue(FileCls.loadTextFile(AppData.appPath + "exampaper_1.ini").contains("1#11 + 2 = ?#20#B#A:12#B:13#C:14"));

        ready.btnNew.performClick();   // the next paper gets the next number
        StartTest.idle();
        HomeTest.next();
        assertEquals("2", GlobalCache.examDB.paperId);
        // A fresh history screen reads both saved papers from disk.
        ExamReadyActivity again = Robolectric.buildActivity(ExamReadyActivity.class).setup().get();
        assertEquals(2, again.hisListView.getAdapter().getItemCount());
        AITest.tapRow(again, R.id.hisListView, 0);   // newest first
        assertEquals(ExamTestActivity.class.getName(), HomeTest.next().getComponent().getClassName());
        assertEquals("2", GlobalCache.examDB.paperId);
    }

    @Test
    public void sittingAPaperMarksChoicesAndTypedAnswers() throws Exception {
        ExamTestActivity paper = newPaper();
        paper.btnSelAnswer[1].performClick();   // 13: right
        assertEquals("共3题：答对1题，答错0题", paper.binding.textCount.getText().toString());
        paper.binding.btnNext.performClick();
        paper.btnSelAnswer[2].performClick();   // 13 for 16 - 1: wrong, recorded
        assertEquals("正确答案：15", paper.binding.textResult.getText().toString());
        // Wrong answers go to an error file named for the book id mapep1a, apart from the paper
        // file.
        String errors = FileCls.loadTextFile(AppData.appPath + "exampaper_error_mapep1a.ini");
        assertTrue(errors.contains("2#16 - 1 = ?#20#A#A:15#B:17#C:13"));
        // btnMark copies the current question into the book's mark file.
        paper.binding.btnMark.performClick();
        assertTrue(FileCls.loadTextFile(AppData.appPath + "exampaper_mark_mapep1a.ini").contains("2#16 - 1 = ?"));

        paper.binding.btnNext.performClick();   // drawn as markup, answered on the number pad
        // The third question is shown through questLabel and answered by typing into editAnswer,
        // then btnSubmit.
        assertTrue(paper.questLabel.isVisible());
        paper.editAnswer.setText("15");
        paper.btnSubmit.performClick();
        // The tally over the 3 questions: 13 right, 13 for 16 - 1 wrong, 15 right, so 2 right and
        // 1 wrong.
        assertEquals("共3题：答对2题，答错1题", paper.binding.textCount.getText().toString());

        AppData.setDeviceRight("mapep,1");   // a test's own call: the practice rows are past the free ones
        // Row 4 of the exam book opens the redo list for wrong answers, which needs the paid
        // right.
        AITest.tapRow(Robolectric.buildActivity(ExamBookActivity.class).setup().get(), R.id.lessonList, 4);
        ExamReadyActivity redo = (ExamReadyActivity) BooksTest.open(HomeTest.next());   // 错题重做练习
        AITest.tapRow(redo, R.id.hisListView, 0);
        ExamTestActivity wrong = (ExamTestActivity) BooksTest.open(HomeTest.next());
        // The redo paper holds only the one wrongly answered question.
        assertEquals(1, wrong.questCount);
        assertEquals("16 - 1 = ?", wrong.binding.textQuest.getText().toString());
        AppData.setDeviceRight("");
    }

    @Test
    public void unmarkingOneOfTwoMarkedQuestionsKeepsTheOther() throws Exception {
        ExamTestActivity paper = newPaper();
        paper.binding.btnMark.performClick();
        paper.binding.btnNext.performClick();
        paper.binding.btnMark.performClick();
        paper.binding.btnPrev.performClick();
        // Marks question 1, then question 2, then goes back and presses mark on question 1 again.
        paper.binding.btnMark.performClick();   // the first one unmarked
        String marks = FileCls.loadTextFile(AppData.appPath + "exampaper_mark_mapep1a.ini");
        // Only question 2's line remains, so unmarking removes just the matching line.
        assertTrue(marks.contains("2#16 - 1 = ?") && !marks.contains("1#11 + 2 = ?"));
    }

    @Test
    public void cet4LessonOpensItsWordsAndTheDictionarySteps() throws Exception {
        AITest.tapRow(home, R.id.contentList, 4);
        Activity exams = BooksTest.open(HomeTest.next());
        // The lesson title keeps its trailing space as read from the data.
        assertEquals("Unit 2 Travel ", AITest.rowText(exams, R.id.lessonList, 1));
        AITest.tapRow(exams, R.id.lessonList, 1);
        WordActivity words = (WordActivity) BooksTest.open(HomeTest.next());
        ListView list = words.findViewById(R.id.wordList);
        assertEquals(2, list.getCount());
        assertEquals("journey", WordsTest.row(list, 0, R.id.enText));
        assertEquals(View.VISIBLE, words.btnDic.getVisibility());   // the bottom bar is gone: this opens the marks
        words.btnDic.performClick();
        // The first btnDic press shows the marked words, none yet; the second press brings the
        // full list back for the tap below.
        assertEquals(0, list.getCount());
        words.btnDic.performClick();
        list.performItemClick(null, 0, 0);   // a CET4 word opens the dictionary
        DicActivity dic = (DicActivity) BooksTest.open(HomeTest.next());
        // The dictionary pages through the lesson's two words, showing 1/2, moving to luggage at
        // 2/2 and back to journey.
        assertEquals("1/2", dic.b.textPage.getText().toString());
        dic.b.btnNext.performClick();
        assertEquals("luggage", dic.b.btnEnglish.getText().toString());
        assertEquals("2/2", dic.b.textPage.getText().toString());
        dic.b.btnPrev.performClick();
        assertEquals("journey", dic.b.btnEnglish.getText().toString());
    }
}
