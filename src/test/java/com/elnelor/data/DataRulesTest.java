/*
 * Checks book and exam data rules on files in a temporary folder, with both BaseDB.DataPath and
 * the app path pointed at it: removing a book not in mybook.ini keeps the listed one, removing a
 * question from a marked-paper file keeps the rest, meaning tags are stripped only when present,
 * and the random answer order can place the answer last.
 */
package com.elnelor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnelor.common.FileCls;
import com.elnelor.common.anUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rules of the book and exam data: own books, question files, meanings and choices. */
public class DataRulesTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void removingKeepsWhatIsStillThere() throws Exception {
        BaseDB.DataPath = anUtils.AppPath = dir.getRoot() + "/";
        String books = BaseDB.DataPath + "mybook.ini";
        // Pieces are split by "|"; the own book's id booka is the fourth.
        FileCls.writeTextFile(books, "a_icon.jpg|0|书,版|booka|/g/booka.ini|0|0\r\n");
        new LocalDatabase().deleteFromMyBook("bookb");   // not an own book
        assertTrue(FileCls.loadTextFile(books).contains("|booka|"));

        ExamDatabase exams = new ExamDatabase();
        exams.init(BaseDB.DataPath);
        exams.bookId = "ma1a";
        exams.paperQuestCount = 1;
        // Five header lines come before the two question lines.
        String marks = BaseDB.DataPath + "exampaper_mark_ma1a.ini";
        FileCls.writeTextFile(marks, "h1\r\nh2\r\nh3\r\nh4\r\nh5\r\nq1\r\nq2\r\n");
        exams.deleteMarkErrorPaper("mark", new String[] {"2"}, 1);   // one question stays
        List<String> left = new ArrayList<>();
        FileCls.loadTextFile(marks, left);
        // q1 must end the file once question 2 is removed.
        assertEquals("q1", left.get(left.size() - 1));
    }

    @Test
    public void meaningsLoseOnlyTheirTagsAndTheAnswerTakesAnySlot() {
        LocalDatabase db = new LocalDatabase();
        // randSetAnswerList draws from rand, which only Init would otherwise set.
        db.rand = new java.util.Random();   // as Init seeds it
        assertEquals("复习", db.filterPOS("复习"));
        // Only the bracketed tag is dropped; a meaning without one is returned unchanged.
        assertEquals("数据", db.filterPOS("数据(常复)"));
        boolean last = false;
        // If the four slots were equally likely, 200 tries would all miss position 3 with chance
        // (3/4)^200, so a pass shows the answer can land there.
        for (int i = 0; i < 200 && !last; i++)
            last = db.randSetAnswerList("对", "甲;乙;丙;丁").indexOf("对") == 3;
        assertTrue(last);
    }
}
