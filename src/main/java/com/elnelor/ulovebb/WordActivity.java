/*
 * Shows one unit's words in a ListView and reads them aloud through AIAudio, with toggles to the
 * marked-word and error-word libraries. onCreate loads settings and words from the shared
 * LocalDatabase, starts a timer whose MSG_WAIT_TIMER messages poll aiAudio.checkEnd, and builds
 * the adapter, which inflates one row view per word up front. Playback runs as a message loop on
 * mHandler: MSG_PLAY_FINISH goes to onPlayFinish, which picks the next row or language and
 * schedules START_PLAY through fsTimer; onStartPlay then plays that clip unless readStatus has
 * been reset to 0. hotList, hotCount, hotIndex, curLib and wordMode are shared by the click
 * handlers and the adapter, so hotCount must be updated with hotList before reloadData.
 */
package com.elnelor.ulovebb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.BookDown;
import com.elnelor.common.DebugCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;
import com.elnelor.data.AIAudio;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.HOT_INFO;

import java.util.ArrayList;
import java.util.List;

public class WordActivity extends fsActivity {
    private ListView WordListView;
    /**
     * Rows currently shown; adapter positions and mark-button tags index into this list, and each
     * library switch replaces it wholesale.
     */
    List<HOT_INFO> hotList = new ArrayList<>();
    /**
     * Cached row count that the adapter and playback loop use instead of hotList.size(); clearing
     * the error library sets it to 0 without touching hotList.
     */
    int hotCount;
    /**
     * Row being played or selected; -1 after a library switch, and equal to hotCount when
     * getNextHotIndex runs off the end, which callers treat as "finished".
     */
    int hotIndex;

    TextView textGroup;
    TextView textBook;
    Button btnBack;
    ImageButton btnDic;
    Button btnMode;

    ConstraintLayout bottomLayout;
    Button btnMarkLib;  /*重点  或星标*/
    Button btnPlay;
    Button btnErrLib;
    Button btnTest;

    /**
     * One of UNIT_LIB, MARK_LIB or ERROR_LIB; the field's default of 0 means the unit list.
     */
    int curLib;
    /**
     * 0 shows every text, 1 blanks the Chinese text, 2 blanks the English text and yinbiao; it is
     * applied only when rows are inflated.
     */
    int wordMode;
    int wordSplit;

    static int UNIT_LIB = 0;
    static int MARK_LIB = 1;
    static int ERROR_LIB = 2;
    /**
     * Handler message code that fsTimer posts to resume playback; its value equals ERROR_LIB, but
     * the two are used in unrelated places.
     */
    static int START_PLAY = 2;

    boolean isPlaying;
    String lastWaveFile;
    LocalDatabase LocalDB;
    AIAudio aiAudio = new AIAudio();
    /**
     * Chooses which text keys a stored mark and whether English text is drawn bold.
     */
    boolean isChApp;
    /**
     * Language of the clip now playing; onPlayFinish flips it when Chinese reading is on.
     */
    boolean curEnglish;
    int readChinese;
    float playRate;
    private ListViewAdapter WordListAdapter;

    DebugCls Debug;

    int rowHeight;
    String bookTitle;
    String unitTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnDic = findViewById(R.id.btnDic);
        btnMode = findViewById(R.id.btnMode);
        textGroup = findViewById(R.id.textGroup);
        textBook = findViewById(R.id.textBook);

        bottomLayout = findViewById(R.id.bottomLayout);
        btnMarkLib = findViewById(R.id.btnMarkLib);
        btnPlay = findViewById(R.id.btnPlay);
        btnErrLib = findViewById(R.id.btnErrLib);
        btnTest = findViewById(R.id.btnTest);

        btnBack.setOnClickListener(onbtnBackClick);
        btnMode.setOnClickListener(onbtnModeClick);
        btnMarkLib.setOnClickListener(onbtnMarkLibClick);
        btnPlay.setOnClickListener(onbtnPlayClick);
        btnErrLib.setOnClickListener(onbtnErrLibClick);
        btnTest.setOnClickListener(onbtnTestClick);

        // LocalDB and Debug come from GlobalCache and must already be set up before this activity
        // starts.
        LocalDB = GlobalCache.LocalDB;
        Debug = GlobalCache.Debug;

        isPlaying = false;
        curEnglish = true;
        lastWaveFile = "";
        isChApp = LocalDB.isChBook();
        wordMode = 0;


        String GroupId = LocalDB.getGroupId(LocalDB.getBookId());
        String GroupName = LocalDB.getGroupName(GroupId);
        bookTitle = LocalDB.bookName;
        unitTitle = LocalDB.getUnitName(LocalDB.getBookId(), LocalDB.curUnit);

        textGroup.setText(GroupName);
        setTitle(bookTitle, unitTitle);

        wordSplit = 250;
        if (!anUtils.isPad()) {
            wordSplit = LocalDB.getWordSplit();
        }

        // CET4 books hide the bottom bar and turn btnDic into the mark-library toggle; in other
        // books btnDic opens the dictionary but stays invisible.
        if (LocalDB.isCET4(LocalDB.getBookId())) {
            bottomLayout.setVisibility(View.GONE);
            setButtonImage(btnDic, "star_circle.png");
            btnDic.setOnClickListener(onbtnMarkLibClick);
        } else {
            setButtonImage(btnDic, "book_circle.png");
            btnDic.setOnClickListener(onbtnDicClick);
            btnDic.setVisibility(View.INVISIBLE);
        }

        aiAudio.initData(this);
        // Each MSG_WAIT_TIMER message runs onPlayLogic, which polls aiAudio.checkEnd.
        setTimer(20, true, mHandler, MSG_WAIT_TIMER);

        // Maps playSpeed 0, 1, 2 to 0.5, 0.75 and 1.0; any other value, e.g. 3, gives 1.5.
        if (LocalDB.setInfo.playSpeed == 0) {
            aiAudio.playRate = 0.5f;
        } else if (LocalDB.setInfo.playSpeed == 1) {
            aiAudio.playRate = 0.75f;
        } else if (LocalDB.setInfo.playSpeed == 2) {
            aiAudio.playRate = 1.0f;
        } else {
            aiAudio.playRate = 1.5f;
        }

        readChinese = LocalDB.setInfo.readChinese;

        // The dictionary is initialised before the word list is fetched, and the list must be
        // loaded before CreateListView because the adapter constructor builds its rows from
        // hotList and hotCount.
        LocalDB.initDic();
        hotList = LocalDB.getWordList(LocalDB.curUnit);
        hotCount = hotList.size();

        aiAudio.initData(this);
        // Chinese speech is requested only when readChinese converts to true.
        BookDown.downloadLessonSpeech(LocalDB.getBookId(), "word", LocalDB.curUnit, LocalDB.isChBook(), StrCls.intToBool(LocalDB.setInfo.readChinese));

        WordListView = (ListView) findViewById(R.id.wordList);
        CreateListView(WordListView);
    }


    View.OnClickListener onbtnDicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // A -1 left by a library switch is clamped to 0; the index travels to DicActivity
                // as a string.
                if (hotIndex < 0) hotIndex = 0;
                int iSelected = hotIndex;
                if (LocalDB.isChBook()) {
                    showActivity(DicActivity.class, 0, unitTitle, "AIChineseDic", "" + iSelected);
                } else {
                    showActivity(DicActivity.class, 0, unitTitle, "aitranslate", "" + iSelected);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // finish() does not end this method, so playback is still stopped afterwards.
                finish();
                isPlaying = false;
                stopLesson();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Cycles 0 → 1 → 2 → 0; every row is rebuilt because text visibility is fixed at
                // inflation.
                wordMode = (wordMode + 1) % 3;
                WordListAdapter.reloadData();
                WordListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    View.OnClickListener onbtnAddMarkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the row index set in makeItemView. The flag is flipped on the
                // HOT_INFO itself and stored under its Chinese text in Chinese books, otherwise
                // under its English text; only the icon is refreshed, with no rebuild.
                int index = StrCls.strToInt(v.getTag().toString());
                HOT_INFO hotInfo = hotList.get(index);
                hotInfo.mark = !hotInfo.mark;

                if (isChApp) {
                    LocalDB.setWordMark(hotInfo.chinese, hotInfo.mark);
                } else {
                    LocalDB.setWordMark(hotInfo.english, hotInfo.mark);
                }

                WordListAdapter.setItemMark(index, hotInfo.mark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnMarkLibClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                isPlaying = false;
                stopLesson();
                // Pressing again returns to the unit list. Both library handlers reset the other
                // library's button, since only one library is shown at a time.
                if (curLib != MARK_LIB) {
                    curLib = MARK_LIB;
                    hotList = getMarkList();
                    hotCount = hotList.size();
                    setTitle(bookTitle, "重点库");
                    btnMarkLib.setBackgroundResource(R.drawable.markbook_p);
                } else {
                    curLib = UNIT_LIB;
                    hotList = LocalDB.getWordList(LocalDB.curUnit);
                    hotCount = hotList.size();
                    setTitle(bookTitle, unitTitle);
                    btnMarkLib.setBackgroundResource(R.drawable.markbook_n);
                }


                btnErrLib.setBackgroundResource(R.drawable.errbook_n);

                // -1 means no row is selected; reloadData clears the adapter's highlight to match.
                hotIndex = -1;
                WordListAdapter.reloadData();
                WordListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnErrLibClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                isPlaying = false;
                stopLesson();
                if (curLib != ERROR_LIB) {
                    curLib = ERROR_LIB;
                    hotList = getErrorList();
                    hotCount = hotList.size();
                    setTitle(bookTitle, "错题库");
                    btnErrLib.setBackgroundResource(R.drawable.errbook_p);
                } else {
                    curLib = UNIT_LIB;
                    hotList = LocalDB.getWordList(LocalDB.curUnit);
                    hotCount = hotList.size();
                    setTitle(bookTitle, unitTitle);
                    btnErrLib.setBackgroundResource(R.drawable.errbook_n);
                }


                btnMarkLib.setBackgroundResource(R.drawable.markbook_n);


                hotIndex = -1;
                WordListAdapter.reloadData();
                WordListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnTestClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                isPlaying = false;
                stopLesson();
                // Sets the unit test category before opening the test screen.
                LocalDB.testCategory = LocalDatabase.TC_UNIT;
                showActivity(TestReadyActivity.class, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    void setTitle(String BookName, String UnitName) {
        String strTitle = String.format("%s  %s", BookName, UnitName);
        textBook.setText(strTitle);
    }

    //取得重点库
    List<HOT_INFO> getMarkList() {
        // Filters LocalDB.wordList, not hotList, and adds the same HOT_INFO references, so marks
        // toggled on these rows change the shared objects.
        List<HOT_INFO> markList = new ArrayList<>();
        for (int i = 0; i < LocalDB.wordList.size(); i++) {
            HOT_INFO hotInfo = LocalDB.wordList.get(i);
            if (hotInfo.mark) markList.add(hotInfo);
        }
        return markList;
    }

    //取得错题库
    List<HOT_INFO> getErrorList() {
        List<HOT_INFO> errList = new ArrayList<>();
        for (int i = 0; i < LocalDB.wordList.size(); i++) {
            HOT_INFO hotInfo = LocalDB.wordList.get(i);
            if (hotInfo.error) errList.add(hotInfo);
        }
        return errList;
    }

    void CreateListView(ListView pList) {
        WordListAdapter = new ListViewAdapter(onbtnAddMarkClick);
        pList.setAdapter(WordListAdapter);
        pList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        pList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                try {
                    // The row is highlighted before it is played; any exception from either step
                    // is swallowed.
                    WordListAdapter.setItemIndex(index);
                    WordItemClick(index);
                } catch (Exception e) {

                }
            }
        });

        pList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                System.out.printf("Test");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        pList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                return false;
            }
        });
    }


    /**
     * Holds every row view in itemViews, built in the constructor and in reloadData; getView
     * returns the stored view and ignores convertView, so views are never recycled. In the error
     * library an extra last row, tagged -1, offers clearing the library.
     */
    public class ListViewAdapter extends BaseAdapter {

        View[] itemViews;
        private int selectedItem = -1;            //选中项
        private View.OnClickListener mOnIconClickLitener;

        /**
         * 构造函数
         */
        public ListViewAdapter(View.OnClickListener lickLitener) {
            int len = hotCount;
            // The extra row exists only when there are errors: 5 errors give 6 views with the
            // clear row at position 5, and 0 errors give no views.
            if (curLib == ERROR_LIB && hotCount > 0) {
                len += 1;
            }
            itemViews = new View[len];
            for (int i = 0; i < hotCount; i++) {
                HOT_INFO hotInfo = hotList.get(i);
                itemViews[i] = makeItemView(i, hotInfo.english, hotInfo.chinese, hotInfo.yinbiao, hotInfo.mark, hotInfo.error);
            }

            if (curLib == ERROR_LIB && hotCount > 0) {
                itemViews[hotCount] = makeItemView(-1, "", "清空错题库", "", false, false);
            }
            mOnIconClickLitener = lickLitener;
        }

        public void reloadData() {
            // The old views are discarded, so the remembered highlight index no longer refers to
            // anything.
            selectedItem = -1;
            int len = hotCount;
            if (curLib == ERROR_LIB && hotCount > 0) {
                len += 1;
            }
            itemViews = new View[len];

            for (int i = 0; i < hotCount; i++) {
                HOT_INFO hotInfo = hotList.get(i);
                itemViews[i] = makeItemView(i, hotInfo.english, hotInfo.chinese, hotInfo.yinbiao, hotInfo.mark, hotInfo.error);
            }

            if (curLib == ERROR_LIB && hotCount > 0) {
                itemViews[hotCount] = makeItemView(-1,"", "清空错题库", "", false, false);
            }

        }

        /**
         * 获取item的个数
         */
        @Override
        public int getCount() {
            return itemViews.length;
        }

        /**
         * 获取item对象
         */
        @Override
        public View getItem(int position) {
            return itemViews[position];
        }

        /**
         * 获取item的id
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        private View makeItemView(int index, String en_text, String ch_text, String yinbiao, boolean isMark, boolean isError) {
            // 页面装载器
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent because getView returns these views directly.
            View itemView = inflater.inflate(R.layout.word_item, null);


            TextView t = itemView.findViewById(R.id.enText);
            if (wordMode == 2) {
                t.setText("");
            } else {
                t.setText(en_text);
            }

            if (!isChApp) {
                //英语用Bold字体
                t.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            t = itemView.findViewById(R.id.chText);
            if (wordMode == 1) {
                t.setText("");
            } else {
                t.setText(ch_text);
            }

            t = itemView.findViewById(R.id.ybText);
            if (wordMode == 2) {
                t.setText("");
            } else {
                t.setText(yinbiao);
            }
            ImageView imgWord = itemView.findViewById(R.id.imgMark);
            setImage(imgWord, isMark ? R.drawable.word_mark_p : R.drawable.word_mark_n);

            Button btn = (Button) itemView.findViewById(R.id.btnMark);
            // The row index travels on the tag so the shared click listener knows which row's mark
            // to toggle.
            btn.setTag(index);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnIconClickLitener != null) {
                        mOnIconClickLitener.onClick(v);
                    }
                }
            });

            return itemView;
        }

        /**
         * 获取item的View视图
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return itemViews[position];
        }

        //设置选中项
        public void setItemIndex(int selectedIndex) {
            try {
                // Removes the highlight from the previously selected view before highlighting the
                // new one.
                if (selectedItem >= 0) {
                    itemViews[selectedItem].setBackgroundColor(Color.TRANSPARENT);
                }
                itemViews[selectedIndex].setBackgroundColor(0x600000ff);
                // Counts the rows that fit on screen: a 1000 px list with 100 px rows gives 10, so
                // selecting row 7 (above 5) scrolls row 2 to the top and centres the selection. A
                // row height of 0 throws ArithmeticException, which the catch logs.
                int itemCount = WordListView.getHeight() / itemViews[selectedIndex].getHeight();

                if (selectedIndex > itemCount / 2) {
                    WordListView.smoothScrollToPositionFromTop(selectedIndex - itemCount / 2, 0, 500);
                    notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Assigned after the try block, so the selection is remembered even when scrolling
            // fails.
            selectedItem = selectedIndex;
        }

        public void setItemMark(int index, boolean isMark) {
            View item = getItem(index);
            ImageView imgWord = item.findViewById(R.id.imgMark);
            setImage(imgWord, isMark ? R.drawable.word_mark_p : R.drawable.word_mark_n);
        }
    }           //Class End


    //点项目
    void WordItemClick(int index) {
        try {

            //错题库清空
            if (curLib == ERROR_LIB && index >= hotCount) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setMessage("确定要清空错误库吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //确定
                        LocalDB.clearErrorLib();
                        // hotCount 0 makes reloadData build no rows at all, including no clear
                        // row; hotList itself is left unchanged.
                        hotCount = 0;
                        WordListAdapter.reloadData();
                        WordListAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //取消
                    }
                });
                builder.show();
                return;
            }


            // In CET4 books a tap opens the dictionary for that row instead of playing it.
            if (LocalDB.isCET4(LocalDB.getBookId())) {
                showActivity(DicActivity.class, 0, unitTitle, "aitranslate", "" + index);
                return;
            }

            // The play button reflects the read mode before it is reset to the configured click
            // mode. readStatus 1 lets the following onStartPlay calls go ahead.
            if (LocalDB.getReadMode() == LocalDB.continueRead) {
                setPlaying(true);
            } else {
                setPlaying(false);
            }
            LocalDB.setReadMode(LocalDB.setInfo.clickMode);
            hotIndex = index;
            curEnglish = true;
            playHot(true);
            LocalDB.readStatus = 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //播放整课点读
    void playLesson() {

        // Out-of-range values, e.g. -1 after switching library, restart from the first row.
        if (hotIndex >= hotCount || hotIndex < 0) {
            hotIndex = 0;
        }
        if (!hotList.get(hotIndex).hasWave(false)) {
            hotIndex = getNextHotIndex();
        }
        // No row from here on has English audio yet: nothing to play.
        if (hotIndex >= hotCount) return;

        curEnglish = true;
        playHot(true);
        LocalDB.readStatus = 1;
        // playRead mode makes onPlayFinish keep advancing for as long as isPlaying stays true.
        LocalDB.setReadMode(LocalDB.playRead);
        setPlaying(true);
    }

    void setPlaying(boolean isPlay) {
        isPlaying = isPlay;
        if (isPlaying) {
            btnPlay.setBackgroundResource(R.drawable.btn_pauseread);
        } else {
            btnPlay.setBackgroundResource(R.drawable.btn_playread);
        }
    }

    void stopLesson() {
        // readStatus 0 makes a pending START_PLAY return early in onStartPlay, so stopping also
        // cancels a queued next clip.
        LocalDB.readStatus = 0;
        LocalDB.setReadMode(LocalDB.setInfo.clickMode);
        aiAudio.stop();
        setPlaying(false);
    }

    View.OnClickListener onbtnPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing on an empty list; exceptions are swallowed.
            if (hotCount <= 0) return;

            try {
                if (!isPlaying) {
                    playLesson();
                } else {
                    stopLesson();
                }
            } catch (Exception e) {
            }
        }
    };

    //播放当前项，english为false时读中文
    void playHot(boolean english) {

        if (english) {
            // Only English clips move the highlight; the Chinese follow-up plays the same row, so
            // the highlight stays put.
            WordListAdapter.setItemIndex(hotIndex);
            LocalDB.getReadMode();
        }

        HOT_INFO hotInfo = hotList.get(hotIndex);
        if (!english)
        {
            // filterPOS result overwrites hotInfo.chinese in place, so later row rebuilds show the
            // filtered text.
            hotInfo.chinese = LocalDB.filterPOS(hotInfo.chinese);
        }
        // !english is passed as the Chinese flag, and mHandler is passed so playback messages come
        // back to this activity.
        aiAudio.playHot(LocalDB.getBookId(),hotInfo, !english, "Word", mHandler);
    }


    void onStartPlay() {
        Debug.ShowHint("onStartPlay");
        // readStatus is 0 once stopLesson has run.
        if (LocalDB.readStatus == 0) return;        //用户已停止
        if (!hotList.get(hotIndex).hasWave(false)) {
            hotIndex = getNextHotIndex();
        }
        playHot(curEnglish);
    }

    //启动播放（播放结束、播放间隔时间后  继续播放）
    void onPlayFinish() {

        // With readChinese 1 and a Chinese wave on the row, curEnglish flips: after English the
        // same row plays again in Chinese, and after Chinese the flag flips back so the next row
        // plays in English.
        Debug.ShowHint(String.format("OnPlayFinish:%d", hotIndex));
        //播放中文
        if (readChinese == 1 && hotList.get(hotIndex).hasWave(true)) {
            //播放中文
            curEnglish = !curEnglish;
            Debug.ShowHint("Change Language");
        }

        int readMode = LocalDB.getReadMode();
        // In click mode only the Chinese follow-up is scheduled; once the Chinese clip ends,
        // curEnglish is true again and nothing more plays.
        if (readMode == LocalDB.clickRead) {
            if (!curEnglish) {
                //在播放中文，播放结束时 恢复播放能力
                LocalDB.readStatus = 1;
                // playInterval is in seconds plus a 500 ms margin: a value of 2 gives 2500 ms
                // before START_PLAY.
                int playInterval = LocalDB.setInfo.playInterval * 1000 + 500;
                new fsTimer(playInterval, false, mHandler, START_PLAY);
            }
        } else if (readMode == LocalDB.continueRead) {
            // getNextHotIndex keeps the same row when its Chinese clip is next.
            hotIndex = getNextHotIndex();

            if (hotIndex >= hotCount) {        //句子读完了
                //停止播放
                setPlaying(false);
                Debug.ShowHint("play all finish");
                return;
            } else {
                LocalDB.readStatus = 1;
                int playInterval = LocalDB.setInfo.playInterval * 1000 + 500;
                new fsTimer(playInterval, false, mHandler, START_PLAY);
            }
        } else if (readMode == LocalDB.playRead) {
            Debug.ShowHint("1");
            // Stops advancing once the user has paused.
            if (!isPlaying) {
                return;
            }
            hotIndex = getNextHotIndex();
            Debug.ShowHint("hotIndex=" + hotIndex);
            // Reaching hotCount ends the lesson; stopLesson resets the read mode and the button.
            if (hotIndex >= hotCount) {
                //表示已经播放结束
                stopLesson();
            } else {
                LocalDB.readStatus = 1;
                int playInterval = LocalDB.setInfo.playInterval * 1000 + 500;
                new fsTimer(playInterval, false, mHandler, START_PLAY);
            }
        }

    }

    void onPlayLogic() {
        try {
            // Called on every wait-timer tick; errors are only logged.
            aiAudio.checkEnd("Word");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    int getNextHotIndex() {
        // Advances only when the next clip is English, i.e. curEnglish is true or the row has no
        // Chinese wave. It skips rows without an English wave and stops at a null entry: with
        // hotCount 4, hotIndex 1 and row 2 lacking a wave, it returns 3, and if no later row has
        // one it returns 4.
        if (curEnglish || !hotList.get(hotIndex).hasWave(true)) {
            while (hotIndex < hotCount) {
                hotIndex++;
                if (hotIndex >= hotCount || hotList.get(hotIndex) == null) {
                    break;
                }
                if (hotList.get(hotIndex).hasWave(false)) {
                    break;
                }
            }
        }
        return hotIndex;
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so the callbacks can update views. Exceptions are logged so a failed step does not
     * crash the activity.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_WAIT_TIMER) {
                    onPlayLogic();
                } else if (msg.what == anAudio.MSG_PLAY_FINISH) {
                    onPlayFinish();
                } else if (msg.what == START_PLAY) {
                    onStartPlay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
