/*
 * Drives the word list, the quiz and the dictionary under Robolectric, with the Simplified Chinese
 * locale and PlayerShadow registered as a shadow. Each test checks its results through the
 * activities' fields, the files under AppData.appPath and GlobalCache.LocalDB. Screens are mostly
 * reached the way a user would: the word list from the reader's word button, and the quiz from the
 * list's test button through the setup screen. The next started Intent comes from HomeTest.next
 * and is opened with BooksTest.open. State carries from step to step within a test, so a word
 * marked or answered wrong in one step is expected in the files and libraries read by the next.
 * The helpers render list rows straight from the adapter, tap buttons found by their text, type on
 * FSKeyboard by touching computed key centres, and count live threads by the classes on their
 * stacks.
 */
package com.elnelor.ulovebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelor.ai.AppData;
import com.elnelor.common.FileCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.struct.ExamData;
import com.elnelor.uictrl.FSKeyboard;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import robolectric.PlayerShadow;

/** The word list, the quiz and the dictionary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = PlayerShadow.class)
public class WordsTest {
    /** The word list of the first lesson, from the reader's word button. */
    static WordActivity openWords() throws Exception {
        // Opens the first lesson through ReaderTest and presses its word button. The cast assumes
        // that the Intent HomeTest.next returns after the click starts WordActivity.
        ReaderTest reading = new ReaderTest();
        reading.open();
        reading.reader.b.btnWord.performClick();
        return (WordActivity) BooksTest.open(HomeTest.next());
    }

    /**
     * A row view is built new for the position, with no view to reuse, so it shows what the
     * adapter binds at this moment (after a mode change, for example) without any layout pass. The
     * cast fails if textId is not a TextView in that row.
     */
    static String row(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void wordListColumnsMarksAndPlay() throws Exception {
        WordActivity words = openWords();
        ListView list = words.findViewById(R.id.wordList);
        assertEquals(3, list.getCount());
        assertEquals("hello", row(list, 0, R.id.enText));
        assertEquals("你好", row(list, 0, R.id.chText));
        words.btnMode.performClick();   // the Chinese column hidden
        assertEquals("", row(list, 0, R.id.chText));
        words.btnMode.performClick();   // the English column hidden
        assertEquals("", row(list, 0, R.id.enText));
        assertEquals("你好", row(list, 0, R.id.chText));

        // Each click goes to a newly built view of row 1. After the third click the word must
        // count as marked and appear only once in the mark file.
        for (int i = 0; i < 3; i++) list.getAdapter().getView(1, null, list).findViewById(R.id.btnMark).performClick();
        assertTrue(GlobalCache.LocalDB.isWordMark("morning"));
        String marks = FileCls.loadTextFile(AppData.appPath + "enhunj3a_wordmark.txt");
        // Equal first and last positions show that "morning" occurs at most once; that it is
        // present is checked through isWordMark above.
        assertEquals(marks.indexOf("morning"), marks.lastIndexOf("morning"));   // one entry, however often it is set
        // With the mark library on, only the one marked word is listed. The second click restores
        // the full list, so position 0 is "hello" again for the item click below.
        words.btnMarkLib.performClick();
        assertEquals(1, list.getCount());
        words.btnMarkLib.performClick();

        list.performItemClick(null, 0, 0);   // the word's recorded sound, fetched with the lesson
        assertTrue(FileCls.fileExists(AppData.appPath + "enhunj_word_hello.mp3"));
        // Moves the main looper's clock 200 ms forward so the started playback has a position
        // above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(words.aiAudio.getCurTime() > 0);   // the word's sound is playing
        words.btnTest.performClick();
        assertEquals(TestReadyActivity.class.getName(), HomeTest.next().getComponent().getClassName());
    }

    @Test
    public void quizChecksChoicesAndTypedAnswersAndSavesWrongWords() throws Exception {
        WordActivity words = openWords();
        words.btnTest.performClick();
        TestReadyActivity ready = (TestReadyActivity) BooksTest.open(HomeTest.next());
        // 随机 is chosen first only to check that examStyle stores the choice. 顺序 then replaces it
        // so the questions follow the list order, which lets the lines below expect "hello" first.
        // The third button starts the quiz.
        tapText(ready, "随机");
        assertEquals("随机", GlobalCache.LocalDB.examStyle);
        tapText(ready, "顺序");
        tapText(ready, "听或看单词，选中文");
        TestActivity quiz = (TestActivity) BooksTest.open(HomeTest.next());
        assertEquals(3, quiz.questCount);
        ExamData first = quiz.examList.get(0);
        assertEquals("hello", first.word);
        assertEquals(4, first.ansList.size());
        assertTrue(first.ansList.contains("你好"));

        // The choice buttons are indexed like ansList, so the index of "你好" in ansList is the
        // button that answers correctly.
        quiz.btnSelAnswer[first.ansList.indexOf("你好")].performClick();
        assertEquals("共3题：答对1题，答错0题", quiz.b.textCount.getText().toString());
        // Jumps to the second question by setting the index and calling showQuest directly, rather
        // than going through the quiz's own move to the next question.
        quiz.questIndex = 1;
        quiz.showQuest(1);
        ExamData second = quiz.examList.get(1);
        // Takes any index other than the answer's: 1 when the answer sits at 0, otherwise 0. For
        // example, an answer at index 2 gives a click on button 0.
        int wrong = second.ansList.indexOf(second.answer) == 0 ? 1 : 0;
        quiz.btnSelAnswer[wrong].performClick();
        assertEquals("正确答案：早上", quiz.b.textResult.getText().toString());
        assertEquals("共3题：答对1题，答错1题", quiz.b.textCount.getText().toString());
        // The wrong word must be stored in the error file as a true boolean under section "error",
        // key "morning". Reading with a default of false makes a missing entry fail the check.
        assertTrue(FileCls.readIniFile(AppData.appPath + "enhunj3a_worderror.txt", "error", "morning", false));
        quiz.b.btnCard.performClick();
        assertTrue(quiz.ansCard.isVisible());

        // The word then shows in the word list's error library.
        WordActivity again = Robolectric.buildActivity(WordActivity.class).setup().get();
        again.btnErrLib.performClick();
        assertEquals("morning", row(again.findViewById(R.id.wordList), 0, R.id.enText));

        // Set before the activity is built so that its setup reads the typed-answer mode. The
        // count checked below is that of this fresh quiz.
        GlobalCache.LocalDB.testType = 1;   // 听发音，写单词: typed on the app's keyboard
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity typed = screen.get();
        type(typed.keyboard, "hello");
        assertEquals("hello", typed.editAnswer.getText());
        typed.btnSubmit.performClick();
        assertEquals("共3题：答对1题，答错0题", typed.b.textCount.getText().toString());

        // Counted before and after, not against zero, so PlayTimerThread threads of activities
        // that stay alive, such as the first quiz, do not affect the check.
        long polling = threadsIn("TestActivity$PlayTimerThread");
        screen.pause().stop().destroy();   // left: its polling and the cursor's blink end
        // Real time, not looper time: the polling thread needs the wall clock to notice the stop
        // and exit.
        Thread.sleep(600);
        assertEquals(polling - 1, threadsIn("TestActivity$PlayTimerThread"));
        assertFalse(typed.editAnswer.mHandler.hasMessages(1));
    }

    /**
     * Takes a snapshot of all live threads and counts those whose stack has a frame whose class
     * name ends with the given text. "TestActivity$PlayTimerThread" matches the nested class by
     * its binary name.
     */
    static long threadsIn(String runnable) {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith(runnable))).count();
    }

    /**
     * Clicks the first Button, in depth-first order from the decor view, whose text equals the
     * given text exactly. With no match, get(0) throws IndexOutOfBoundsException.
     */
    static void tapText(android.app.Activity screen, String text) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(screen.getWindow().getDecorView(), text, found);
        found.get(0).performClick();
    }

    /**
     * Visits each view before its children, so a parent Button is found ahead of any Button inside
     * it.
     */
    static void collect(View view, String text, java.util.List<View> found) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) found.add(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), text, found);
    }

    /** Types on the keyboard view as a finger would, key by key (the layout FSKeyboard draws). */
    static void type(FSKeyboard keyboard, String text) {
        // Assumes ten keys across and four rows within a 5 px margin on each side, using integer
        // division. For example, width 1010 and height 410 give keys of 100 by 100.
        int width = keyboard.getWidth(), keyWidth = (width - 10) / 10, keyHeight = (keyboard.getHeight() - 10) / 4;
        String[] rows = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
        // Row 0 starts at the margin, row 1 centres its nine keys, and row 2 is centred within the
        // inner width. For width 1010 these give 5, 55 and 155.
        int[] starts = {5, (width - 9 * keyWidth) / 2, 5 + (width - 10 - 7 * keyWidth) / 2};
        for (char c : text.toCharArray()) {
            for (int r = 0; r < 3; r++) {
                int at = rows[r].indexOf(c);
                // A character found in no row (a digit, a capital or a space) sends no touch.
                if (at < 0) continue;
                // The centre of the key: for 'h' (row 1, index 5) with the sizes above, x = 55 +
                // 500 + 50 = 605 and y = 5 + 100 + 50 = 155.
                float x = starts[r] + at * keyWidth + keyWidth / 2f, y = 5 + r * keyHeight + keyHeight / 2f;
                // A down and an up at the same point and time make one tap on that key.
                keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void dictionaryLooksUpTheBundleThenTheAIServerThenItsCache() throws Exception {
        StartTest.launch();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DicActivity.class)
                .putExtra("Param1", "AI翻译").putExtra("Param2", "aitranslate").putExtra("Param3", "-1");
        DicActivity dic = Robolectric.buildActivity(DicActivity.class, intent).setup().get();
        lookUp(dic, "apple");   // the bundled aitranslate.txt
        assertEquals("【apple】\napple 苹果", dic.b.editAnswer.getText().toString());
        lookUp(dic, "family");   // asked of the AI server, whose answer is polled for
        // The server's answer arrives later, so the test waits on the shown text instead of
        // asserting at once.
        StartTest.idleUntil(() -> dic.b.editAnswer.getText().toString().startsWith("【family】\nfamily ˈfæməli"));
        // The stored answer keeps its line breaks as the two characters backslash and n, written
        // "\\n" in Java, while the shown text above has real newlines.
        assertEquals("family ˈfæməli\\n释义：家\\n形近词：famous、familiar、fairly",
                FileCls.readIniFile(AppData.appPath + "aitranslate_ask.txt", "Quest", "family", ""));
        // Looking up "apple" first moves the shown text off "family", so the check below can pass
        // only if the repeated lookup shows the cached answer without any wait.
        lookUp(dic, "apple");
        lookUp(dic, "family");   // asked before: the cached answer, at once
        assertTrue(dic.b.editAnswer.getText().toString().startsWith("【family】\nfamily ˈfæməli"));
        dic.b.btnLike.performClick();
        assertTrue(GlobalCache.LocalDB.getLike("aitranslate", "family"));
        dic.b.editInput.setText("kite");
        // Goes through the view's own onEditorAction with no KeyEvent. This checks that the send
        // action alone starts a request, unlike lookUp, which passes an Enter event.
        dic.b.editInput.onEditorAction(EditorInfo.IME_ACTION_SEND);   // the soft keyboard's send: no key event
        assertTrue(GlobalCache.LocalDB.waitResp);   // asked
        assertFalse(dic.likeVal);   // a new word, not liked
        StartTest.idleUntil(() -> dic.b.editAnswer.getText().toString().startsWith("【kite】"));
    }

    static void lookUp(DicActivity dic, String word) {
        dic.b.editInput.setText(word);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        // Calls the listener registered on the field directly, read through Robolectric's shadow,
        // with an Enter key-up event alongside the send action.
        shadowOf(dic.b.editInput).getOnEditorActionListener().onEditorAction(dic.b.editInput, EditorInfo.IME_ACTION_SEND, enter);
    }
}
