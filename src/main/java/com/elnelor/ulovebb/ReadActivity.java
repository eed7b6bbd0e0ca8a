/*
 * Shows a book one page at a time and plays the audio of the page's touch regions ("hot" regions),
 * either on a tap or in sequence across regions and pages. Touches on the page view go to
 * OnTouchDown, OnTouchMove and OnTouchUp. These find a region with GetHotIndex, turn pages with
 * PrevPage and NextPage, or step repeatSet through choosing a repeat range. Playback goes from
 * playLesson through playHot to aiAudio. The single mHandler routes the timer tick, the
 * delayed-start message and the play-finished message to onPlayLogic, onStartPlay and
 * onPlayFinish, which pick the next region, language or page from the read mode kept in the shared
 * LocalDB. Every page change has to end in InitRead, which reloads hotList and hotCount, rebuilds
 * the overlays and explain buttons, and clears the page-turn guard.
 */
package com.elnelor.ulovebb;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnelor.ai.AISpeech;
import com.elnelor.ai.AppData;
import com.elnelor.common.BookDown;
import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.HttpDown;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.common.anUtils;
import com.elnelor.data.AIAudio;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.HOT_INFO;
import com.elnelor.struct.LESSON_INFO;
import com.elnelor.struct.REPEAT_MARK;
import com.elnelor.struct.REPEAT_SET;
import com.elnelor.struct.SETUI_INFO;
import com.elnelor.struct.TrackInfo;
import com.elnelor.uictrl.FSSwitch;
import com.elnelor.uictrl.HotView;
import com.elnelor.uictrl.PageTextView;
import com.elnelor.uictrl.SimpleAdapter;
import com.elnelor.ulovebb.databinding.ActivityReadBinding;

import java.util.ArrayList;
import java.util.List;

public class ReadActivity extends fsActivity {

    /**
     * View binding set by onCreate; every layout, list and bar below is reached through it, so
     * nothing may use it before setContentView has run.
     */
    ActivityReadBinding b;

    /**
     * Both references are copied from GlobalCache in onCreate. The current page, read status and
     * read mode live in LocalDB, so other screens see the same values.
     */
    DebugCls Debug;
    LocalDatabase LocalDB;   //整个系统共享的数据

    /**
     * Page image view added to backLayout below the top bar. Its onFinish callback runs
     * onTrunPageFinish once a turn animation ends, and that is where the new page is set up.
     */
    PageTextView turnView;

    //顶部状态区
    TextView textPage1, textPage2;
    /**
     * Set to null in onCreate; InitRead only brings it to the front when it is non-null.
     */
    Button btnBack;


    //底部按钮区
    Button btnPrev, btnNext, btnPlay;

    //页面区域
    int startX, trunX;
    /**
     * isPlaying mirrors the play button icon through setPlaying. trunPage blocks a second turn
     * until InitRead clears it. curEnglish picks which track of the current region plays next:
     * true for English, false for Chinese.
     */
    boolean isPlaying, trunPage, curEnglish;
    /**
     * readChinese is the setting copy; 1 means a region's Chinese track follows its English one
     * when it has one. winTop is the top bar height in pixels, and winHeight is the page height
     * that remains below it.
     */
    int readChinese, winTop, winHeight, winWidth;
    String lastWaveFile;
    /**
     * While this is false, taps near the top or bottom edge of the page bring back the hidden
     * bars.
     */
    boolean noTopBar;

    /**
     * Kept by both startPopsAnimTrans overloads, which start an X and a Y translation together.
     */
    ObjectAnimator animatorX, animatorY;


    /**
     * Set to true after an animated forward turn and to false after a backward one.
     */
    boolean turnFlag;

    /**
     * Message codes handled by mHandler. handleMessage takes the first branch whose code matches,
     * so each must differ from the other codes it tests.
     */
    static int MSG_CLICK_DELAY = 1;
    static int MSG_START_PLAY = 2;
    static int MSG_HIDE_TOPBAR = 3;

    /**
     * Pool of overlay views, one per region slot, built once by initHotIcon and reused on every
     * page. Regions at an index of HOT_MAX or more get no overlay.
     */
    HotView[] hotIcon = new HotView[HOT_MAX];

    /**
     * One highlight view is moved from region to region, with an animation during reading, rather
     * than one highlight being made per region.
     */
    HotView hotView;   //高亮区
    HotView txtView;   //翻译区
    /**
     * Plays each region's track and posts the play-finished message to mHandler, which drives
     * onPlayFinish.
     */
    AIAudio aiAudio = new AIAudio();

    /**
     * Regions of the current page, replaced by LocalDB.loadPageConfig in InitRead. Their order is
     * the reading order.
     */
    List<HOT_INFO> hotList = new ArrayList<>();
    /**
     * hotCount caches hotList.size(), and a hotIndex equal to hotCount means "past the last
     * region". clickHotFail counts taps that hit no region; the third one shows all overlays.
     */
    int hotIndex, hotCount, clickHotFail;
    /**
     * Tick value taken at touch down. Zero means no press is pending, which both onClickDelay and
     * OnTouchUp check.
     */
    long clickDownTime;

    /**
     * Chooses between the full progress bar (true) and its minimized strip (false);
     * onbtnShowTrackClick toggles it.
     */
    boolean showTrack = true;
    /**
     * Minimum track length in seconds before the progress bar appears; 0 turns the bar off.
     */
    int playTrackMin = 0;
    /**
     * Current position in seconds inside the playing track, as shown on the seek bar.
     */
    int trackTime = 0;
    /**
     * True while the seek bar thumb is held, so onPlayLogic stops moving it under the finger.
     */
    boolean trackDragging = false;

    /**
     * Touch-down position. It is used as the tap-versus-swipe reference and as the point
     * onClickDelay tests for a long press.
     */
    int clickX, clickY;

    //复读代码
    int repeatMarkIndex, repeatMode;
    /**
     * The repeat range runs from (startPage, startIndex) to (endPage, endIndex). Its status goes
     * REPEAT_NO, then SETSTART, then SETEND, then START as the user taps the repeat button and the
     * first and last regions. repeatMode 0 loops one range; any other value moves on through the
     * saved marks, and 2 stops after the last mark.
     */
    REPEAT_SET repeatSet = new REPEAT_SET();

    //前台设置界面
    List<FSSwitch> setSwitch = new ArrayList<>();
    /**
     * Setting rows from LocalDB. Entry i matches setSwitch entry i and the tag of that switch.
     */
    List<SETUI_INFO> swList;

    /**
     * Shown when a page has no regions; the default is used when the UI info has no value.
     */
    String noReadHint = "";

    //讲解按钮
    int explainIndex;
    // The page's explain buttons and logos, removed when the next page shows its own.
    List<View> explainButtons = new ArrayList<>();
    /**
     * Explain popup views, created on the first explain tap. Until then hideExplain returns
     * without doing anything.
     */
    EditText explainView;
    ImageView explainImage1, explainImage2;

    //分类列表
    SimpleAdapter categoryAdapter;
    /**
     * Both adapters stay null until their list is first opened; the click handlers use null to
     * decide whether to build the list or just toggle it.
     */
    SimpleAdapter markAdapter;

    /**
     * Size of the hotIcon pool.
     */
    static int HOT_MAX = 200;
    /**
     * States of repeatSet.status, in the order a range is chosen.
     */
    static int REPEAT_NO = 0, REPEAT_SETSTART = 1, REPEAT_SETEND = 2, REPEAT_START = 3;

    /**
     * Pool of video icons. Slots are created lazily by showVideoIcon, one per video region in page
     * order.
     */
    static int VIDEO_HOT_MAX = 10;
    HotView[] videoIcon = new HotView[VIDEO_HOT_MAX];

    /**
     * Blocks a second video download until the completion message clears it.
     */
    boolean downloading;

    /**
     * True between onPause and onResume. While it is set, NextPage changes the page directly
     * because no turn animation can run.
     */
    boolean backMode;

    /**
     * Builds the screen in dependency order. The buttons, highlight views and hot overlays must
     * exist before InitRead, which hides btnNext, may call setPlaying, and positions overlays for
     * the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All later views are added to layouts taken from this binding.
        b = DataBindingUtil.setContentView(this, R.layout.activity_read);

        b.btnBack.setOnClickListener(onbtnBackClick);
        b.btnCategory.setOnClickListener(onbtnCategoryClick);
        b.btnRepeat.setOnClickListener(onbtnRepeatClick);
        b.btnMark.setOnClickListener(onbtnMarkClick);
        b.btnWord.setOnClickListener(onbtnWordClick);
        b.btnSet.setOnClickListener(onbtnSetClick);

        b.categoryList.setVisibility(View.INVISIBLE);
        b.markList.setVisibility(View.INVISIBLE);

        LocalDB = GlobalCache.LocalDB;
        Debug = GlobalCache.Debug;
        trunX = 0;
        isPlaying = false;
        trunPage = false;
        curEnglish = true;
        lastWaveFile = "";
        noTopBar = false;

        // The top bar is 60 dp. With pxRate 3 and a 2000 px window, winTop is 180 px and the page
        // gets 1820 px.
        winTop = (int) (anUtils.pxRate * 60);
        winHeight = anUtils.winHeight - winTop;
        btnBack = null;

        winWidth = anUtils.winWidth;
        // The page area size is stored on LocalDB before the page view is built, so the shared
        // data describes the area regions are drawn into.
        LocalDB.imgWidth = winWidth;
        LocalDB.imgHeight = winHeight;

        // The page view is given the window size without the top bar and the current book id.
        turnView = new PageTextView(this, winWidth, winHeight, LocalDB.getBookId());
        // Page setup after an animated turn happens in this callback, not in PrevPage or NextPage.
        turnView.onFinish = onTrunPageFinish;

        b.backLayout.addView(turnView);


        // The page view sits just below the top bar, which is why overlays later add winTop to
        // their y.
        setPosSize(turnView, 0, winTop, winWidth, winHeight, b.backLayout);//lesson图

        turnView.setOnTouchListener(onLessonTouchClick);

        String szPage;
        if (anUtils.chinese)
            szPage = String.format("第%s页", LocalDB.getPageName(LocalDB.curPage));
        else
            szPage = String.format("Page%s", LocalDB.getPageName(LocalDB.curPage));

        // Two identical page labels at one quarter and three quarters of the bottom bar width;
        // setPageNum keeps both up to date.
        textPage1 = showTextView(szPage, centerX() / 2 + 10, 30, 50, 30, b.bottomLayout, true);
        textPage2 = showTextView(szPage, centerX() * 3 / 2 - 10, 30, 50, 30, b.bottomLayout, true);

        // Shows the current page image before InitRead loads its regions.
        newPage(LocalDB.curPage);

        int btnFontSize = LocalDB.convertFontSize(12);
        // Highlight and translation views are children of backLayout, the same parent as the page
        // view and the overlays.
        hotView = new HotView(this, b.backLayout, R.id.backLayout, R.drawable.shape_rec_red, btnFontSize, null);
        txtView = new HotView(this, b.backLayout, R.id.backLayout, R.drawable.shape_rec_txt, btnFontSize, null);
        txtView.setPadding((int) anUtils.getPx(10), (int) anUtils.getPx(10), 0, 0);

        // Positions are in dp from the bottom bar; btnNext is placed 35 dp from the right edge.
        btnPrev = showButton("", 35, 25, 50, 50, R.drawable.prev_arrow, b.bottomLayout);   //此为底部按钮
        btnPrev.setOnClickListener(onbtnPrevClick);

        btnNext = showButton("", Right() - 35, 25, 50, 50, R.drawable.next_arrow, b.bottomLayout);
        btnNext.setOnClickListener(onbtnNextClick);

        btnPlay = showButton("", centerX(), 25, 50, 50, R.drawable.btn_playread, b.bottomLayout);
        btnPlay.setOnClickListener(onbtnPlayClick);

        noReadHint = LocalDB.getUIInfo("noReadHint", "当前页无点读");


        // aiAudio is set up before InitRead, which may schedule playback on its own.
        aiAudio.initData(this);


        // The overlay pool must exist before InitRead calls showHotIcon or showRepeatHot.
        initHotIcon();
        InitRead();

        // Keeps both bars above the page view and the overlays added after them.
        b.bottomLayout.bringToFront();
        b.topLayout.bringToFront();

        initSetView();

        // Fetches speech for the opening page; later pages trigger it after each page change.
        downloadSpeech();

        // Starts the 20 ms tick delivered as MSG_WAIT_TIMER, which mHandler passes to onPlayLogic
        // to keep the progress bar in step.
        setTimer(20, true, mHandler, MSG_WAIT_TIMER);
    }

    /**
     * Asks BookDown for the current page's synthesized speech. It passes the book id, the name
     * "Page" plus the page number (page 7 gives "Page7"), whether the book is Chinese, and the
     * readChinese setting as a boolean. It is called after each page change.
     */
    void downloadSpeech()
    {

        String roomId = LocalDB.getBookId();
        BookDown.downloadLessonSpeech(roomId, "lesson", String.format("Page%d", LocalDB.curPage), LocalDB.isChBook(), StrCls.intToBool(LocalDB.setInfo.readChinese));
    }

    /**
     * Builds one label and one FSSwitch per setting row, 50 dp apart. The switch tag is the row
     * index, which onbtnSwitchClick uses to find the switch again in setSwitch and its row in
     * swList.
     */
    void initSetView() {
        swList = LocalDB.getSetConfig();


        for (int i = 0; i < swList.size(); i++) {
            int index;
            SETUI_INFO sw = swList.get(i);

            String cmd;
            cmd = sw.text;
            showTextView(cmd, 20, 40 + i * 50, 100, 50, b.setLayout);//设置栏的位置，宽度，
            String[] sv = StrCls.splitString(sw.selItem, ",");
            // The switch art depends on the number of comma-separated options; counts other than 2
            // or 4 get an empty image list.
            FSSwitch btnSwitch = new FSSwitch(this, getSwitchImage(sv.length), sw.selItem, 100, 20 + i * 50, 200, 50, b.setLayout);
            btnSwitch.name = sw.name;
            btnSwitch.setTag(i);
            // The switch starts at the stored value of the setting.
            index = sw.val;
            btnSwitch.setIndex(index);
            btnSwitch.setOnSwitchClick(onbtnSwitchClick);

            setSwitch.add(btnSwitch);//按顺序加入，与swList一一对应，通过tag取回
        }

        // Four rows give 4 × 50 + 50 = 250 dp, one extra row of padding.
        int dlgHeight = swList.size() * 50 + 50;  //高度由swList的项数决定
        setSetViewSize(b.setLayout, 320, dlgHeight);

        setViewVisible(b.setLayout, false);   //设置栏默认隐藏
    }

    /**
     * Converts the dp size to pixels and anchors the panel just below the top bar at the right
     * edge of the page layout, with no margins.
     */
    public void setSetViewSize(View view, int width, int height)
    {
        width = (int) anUtils.getPx(width);
        height = (int) anUtils.getPx(height);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);

        layoutParams.topToBottom = R.id.topLayout;
        layoutParams.endToEnd = R.id.backLayout;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }

    /**
     * Settings are read again each time the activity comes to the front, so changes made on other
     * screens take effect. backMode is cleared so page turns animate again.
     */
    @Override
    protected void onResume() {
        backMode = false;
        // Speed setting 0, 1 and 2 map to 0.5, 0.75 and 1.0; any other value gives 1.5.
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


        // Overlays are shown or cleared to match the showHot setting, then video icons are placed,
        // because they show whatever that setting is.
        if (LocalDB.setInfo.showHot == 1) {
            showHotIcon();
        } else {
            clearHotIcon();
        }

        showVideoIcon();

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Marks the screen as in the background so continuous reading can still turn pages without
        // an animation.
        backMode = true;
        super.onPause();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Playback is stopped before the activity goes away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {     //返回键
            stopLesson();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts repeat reading of the saved mark at the given list index. The mark's range is copied
     * into repeatSet with status REPEAT_START, and repeatMarkIndex records which mark is playing
     * so onPlayFinish can move to the next one.
     */
    void RepeatMarkListItemClick(int index) {
        repeatMarkIndex = index;
        REPEAT_MARK mi = LocalDB.getRepeatMarkInfo(index);
        if (mi == null) {
            Debug.ShowError("getRepeatMarkInfo error");
            return;
        }

        // The current playback is stopped before the mark is loaded. If the mark starts on another
        // page, enterPage runs the page setup for that page, and the mark plays once it is shown.
        stopLesson();
        // The repeat mode setting decides whether playback loops this mark, moves through all
        // marks, or stops after the last one.
        repeatMode = LocalDB.getRepeatMode();
        repeatSet.startPage = mi.startPage;
        repeatSet.startIndex = mi.startIndex;
        repeatSet.endPage = mi.endPage;
        repeatSet.endIndex = mi.endIndex;
        repeatSet.status = REPEAT_START;
        // If enterPage is refused by the page lock, curPage stays where it was, the next check
        // fails and nothing plays.
        if (LocalDB.curPage != repeatSet.startPage)
            enterPage(repeatSet.startPage);
        if (LocalDB.curPage == repeatSet.startPage) {
            showRepeatHot();
            hotIndex = repeatSet.startIndex;
            playLesson();
            b.btnRepeat.setBackgroundResource(R.drawable.btn_repeat_p);
            setViewHidden(b.markList, true);
        }
    }

    //显示或隐藏顶部按钮
    void HideTopButton(boolean hidden) {
        // The bar is brought to the front again so it stays above views added since it was last
        // shown.
        setViewHidden(b.topLayout, hidden);
        b.topLayout.bringToFront();
    }

    /**
     * 显示顶部按钮
     *
     * @param delay 为true时3秒后自动隐藏
     */
    void showTopButton(boolean delay) {

        // A bar that is already visible is left alone, so repeated taps do not queue more hide
        // timers.
        int s = b.topLayout.getVisibility();
        if (s == View.VISIBLE)
            return;

        HideTopButton(false);
        // After 3 s MSG_HIDE_TOPBAR hides the bar, unless the autoHideBtn setting is 0.
        if (delay)
            setTimer(3000, false, mHandler, MSG_HIDE_TOPBAR);
    }

    //显示或隐藏底部按钮
    void HideBottomButton(boolean hidden) {
        // Shows or hides the bottom bar with the prev, play and next buttons.
        setViewHidden(b.bottomLayout, hidden);
    }

    /**
     * Same as showTopButton, but the delayed hide runs the onHideBottomButton listener rather than
     * sending a handler message.
     */
    void showBottomButton(boolean delay) {

        int s = b.bottomLayout.getVisibility();
        if (s == View.VISIBLE) return;

        HideBottomButton(false);

        // onHideBottomButton also leaves the bar shown when autoHideBtn is 0.
        if (delay)
            setTimer(3000, false, onHideBottomButton);
    }

    /**
     * Picks the region to play next. If the Chinese pass is due and the current region has a
     * Chinese track (hasWave(true)), the index stays the same so that track plays. Otherwise it
     * scans forward for the next region with an English track and skips video regions. Example:
     * from index 2, with index 3 silent, 4 a video and 5 voiced, it returns 5.
     */
    int getNextHotIndex()
    {
        int idx;
        // hotIndex must lie in 0..hotCount-1 here, because hotList.get is called with it.
        if (curEnglish == false)                       //0-1 中文 英文 切换
        {
            if (hotList.get(hotIndex).hasWave(true)) return hotIndex;
        }

        for (idx = hotIndex + 1; idx < hotCount; idx++) {
            HOT_INFO hi = hotList.get(idx);
            if (hi.hasWave(false)) {
                if (hi.isVideo()) continue; //跳过视频按钮
                return idx;
            }
        }
        // hotCount means no later region can be read; callers treat it as the end of the page.
        return hotCount;
    }

    /**
     * Converts a touch on the page view into book coordinates and returns the first region whose
     * English rect contains it, edges included. With overlapping regions the lower index wins, and
     * -1 means no region was hit.
     */
    int GetHotIndex(int x, int y)
    {
        int index;

        for (index = 0; index < hotCount; index++)
        {
            HOT_INFO hi = hotList.get(index);

            // Touches come from the page view, whose origin is already below the top bar, so no
            // winTop offset is subtracted.
            CGPoint pt = LocalDB.screenToCoord(x, y);
            if (pt.x < hi.enRect.x ||
                    pt.x > hi.enRect.x + hi.enRect.width ||
                    pt.y < hi.enRect.y ||
                    pt.y > hi.enRect.y + hi.enRect.height)
                continue;

            return index;
        }

        return -1;
    }


    /**
     * Places an icon on each video region in page order. The icon comes from the second comma
     * field of the region's English text, split on "#": "play.png#48" gives the resource named
     * "play_png" at 48 dp square. Slots after the last video region are hidden.
     */
    void showVideoIcon() {
        int cnt = 0;
        int idx = 0;

        for (int i = 0; i < hotList.size(); i++) {
            HOT_INFO hi = hotList.get(i);
            if (!hi.isVideo()) continue;

            // Slots are created the first time a page needs them and reused on later pages.
            if (videoIcon[cnt] == null)
                videoIcon[cnt] = new HotView(this, b.backLayout, R.id.backLayout, R.drawable.shape_rec_gray, 10, null);


            // The icon's top-left corner is the region's screen position, and its size comes from
            // the text rather than the region.
            CGRect rect = LocalDB.coordToScreen(hi.enRect);
            String szVideo = StrCls.getParam(hi.english, 1, ",");
            String[] sv = StrCls.splitString(szVideo, "#", 3);
            idx = anUtils.getImageId(StrCls.replace(sv[0], ".", "_"));

            float szLogo = (int) anUtils.getPx(StrCls.strToInt(sv[1]));
            // A slot is only shown when the resource exists (id not 0) and the size is positive;
            // the slot is still used up either way.
            if (idx != 0 && szLogo > 0) {
                setHotPosSize(videoIcon[cnt], rect.x, rect.y, szLogo, szLogo);
                videoIcon[cnt].setBackgroundResource(idx);
                videoIcon[cnt].setVisibility(View.VISIBLE);
            }

            cnt++;

        }
        // Slots left over from a page with more videos are hidden, not removed.
        for (int i = cnt; i < VIDEO_HOT_MAX; i++) {
            if (videoIcon[i] == null) continue;
            videoIcon[i].setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Creates the whole pool once; other methods only move, restyle and show or hide these views.
     */
    void initHotIcon()
    {
        for (int i = 0; i < HOT_MAX; i++) {
            hotIcon[i] = new HotView(this, b.backLayout, R.id.backLayout, R.drawable.shape_rec_gray, 10, null);
        }
    }

    /**
     * Hides every overlay, including blue repeat overlays, whatever page set them.
     */
    void clearHotIcon() {
        for (int i = 0; i < HOT_MAX; i++) {
            hotIcon[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a gray overlay on each non-video region. Video regions have their own icons from
     * showVideoIcon.
     */
    void showHotIcon() {
        // When the page has no image resource, the overlays show the region's English text so the
        // page can still be read.
        boolean showText = !anUtils.resExists(LocalDB.getPageImage(LocalDB.curPage));
        for (int i = 0; i < HOT_MAX; i++) {
            if (i >= hotCount) {
                hotIcon[i].setVisibility(View.INVISIBLE);
                continue;
            }

            HOT_INFO hi = hotList.get(i);
            // Video regions keep their slot index hidden so slot i keeps matching region i.
            if (hi.isVideo()) {
                hotIcon[i].setVisibility(View.INVISIBLE);
                continue;
            }
            CGRect rect = LocalDB.coordToScreen(hi.enRect);
            setHotPosSize(hotIcon[i], rect.x, rect.y, rect.width, rect.height);
            hotIcon[i].setBackgroundResource(R.drawable.shape_rec_gray);

            if (showText)
                hotIcon[i].setText(hi.english);  //页面没有图片时显示文字

            hotIcon[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the regions inside the active repeat range in blue. Pages strictly between the start
     * and end pages show every region. On the start page regions before startIndex are hidden, and
     * on the end page regions after endIndex are hidden. Example: a range from page 3 index 2 to
     * page 4 index 1 shows regions 2 onward on page 3 and 0–1 on page 4.
     */
    void showRepeatHot()  //标出复读范围内的点读区
    {
        // Does nothing unless a range is being played and the current page is within it.
        if (repeatSet.status != REPEAT_START) return;
        if (LocalDB.curPage < repeatSet.startPage) return;
        if (LocalDB.curPage > repeatSet.endPage) return;


        for (int i = 0; i < HOT_MAX; i++) {
            if (i >= hotCount) {
                hotIcon[i].setHidden(true);
                continue;
            }

            // Both tests apply on a one-page range, which leaves startIndex to endIndex.
            if (LocalDB.curPage == repeatSet.startPage && i < repeatSet.startIndex) {
                hotIcon[i].setHidden(true);
                continue;
            }

            if (LocalDB.curPage == repeatSet.endPage && i > repeatSet.endIndex) {
                hotIcon[i].setHidden(true);
                continue;
            }

            HOT_INFO hi = hotList.get(i);
            CGRect rect = LocalDB.coordToScreen(hi.enRect);
            setHotPosSize(hotIcon[i], rect.x, rect.y, rect.width, rect.height);
            hotIcon[i].setBackgroundResource(R.drawable.shape_rec_blue);
            hotIcon[i].setHidden(false);
        }

        // Keeps the highlight and translation above the blue overlays.
        hotView.bringToFront();
        txtView.bringToFront();

    }

    /**
     * Sets up the page in LocalDB.curPage. It is called after every page change: by the
     * turn-finish callback, by enterPage, and by NextPage in the background. It resets the
     * per-page state, clears the turn guard and, in continuous page reading, schedules playback or
     * skips an empty page.
     */
    void InitRead() //按curPage初始化当前页
    {
        trunPage = false;  //翻页
        hotIndex = 0;
        clickHotFail = 0;
        clickDownTime = 0;

        // Reading the threshold on each page lets a change to the showTrack setting apply to the
        // next page.
        if (LocalDB.setInfo.showTrack == 1) {
            playTrackMin = AppData.getMainConfig("System", "playTrackMin", 20);
        } else {
            playTrackMin = 0;
        }

        // The region list is replaced, so indexes kept from the last page no longer apply;
        // hotIndex was reset above.
        hotList = LocalDB.loadPageConfig();
        hotCount = hotList.size();

        // A page with no regions shows the no-reading hint; otherwise the hint is hidden.
        if (hotCount <= 0) showTipHint(noReadHint);
        else b.hintLabel.setVisibility(View.INVISIBLE);

        if (LocalDB.setInfo.showHot == 1)  showHotIcon();
        showVideoIcon();

        // readStatus 1 in playRead mode means reading was running when the page changed, so it
        // goes on here.
        if (LocalDB.getReadMode() == LocalDatabase.playRead && LocalDB.readStatus == 1) {
            // An empty page turns at once and returns before the page number, explain buttons and
            // next-button state below are updated.
            if (hotCount <= 0)  //本页无点读，直接翻页
            {
                Debug.ShowHint("NextPage");  //持续朗读
                NextPage(300);
                return;
            }

            setPlaying(true);//播放
            // Start delay is 1000 + playInterval × 500 ms; an interval of 2 waits 2000 ms before
            // MSG_START_PLAY reaches onStartPlay.
            setTimer(1000 + LocalDB.setInfo.playInterval * 500, false, mHandler, MSG_START_PLAY);

        }

        setPageNum(LocalDB.curPage);

        showExplain();
        // The next button is hidden when getNextPage returns this value or lower: -100 for books
        // where isChBook is true, 0 otherwise. playRead later uses the hidden button as the end of
        // the book.
        int endPage = LocalDB.isChBook() ? -100 : 0;

        if (LocalDB.getNextPage(LocalDB.curPage) <= endPage) {
            setViewHidden(btnNext, true);
        } else setViewHidden(btnNext, false);


        showRepeatHot();

        // The progress bar stays hidden until playHot finds a long enough track.
        setTrackBarStatus(false);
        if (btnBack != null)
            btnBack.bringToFront();
    }


    /**
     * Rebuilds the explain buttons from "<bookId>_explain<NN>.txt", section "Script": book "b1" on
     * page 5 reads "b1_explain05.txt". Lines whose first '|' field is "Button" give a name, a logo
     * image and a rect "x,y,w,h" in book coordinates. Each gives a logo image with a transparent
     * button over it.
     */
    void showExplain() {
        explainIndex = -1;
        // The previous page's buttons and logos are removed before the new ones are added.
        for (View old : explainButtons) b.backLayout.removeView(old);
        explainButtons.clear();
        List<String> lines = new ArrayList<>();
        String fn = String.format("%s_explain%02d.txt", LocalDB.getBookId(), LocalDB.curPage);
        // readIniList fills lines and returns the count; a missing file or section leaves cnt at 0
        // and adds no buttons.
        int cnt = FileCls.readIniList(LocalDatabase.DataPath + fn, "Script", lines);

        for (int i = 0; i < cnt; i++) {
            String txt = lines.get(i);
            if (StrCls.isEmpty(txt)) continue;
            // Any line containing "//", anywhere in it, is treated as a comment.
            if (StrCls.find(txt, "//")) continue;
            String[] sv = StrCls.splitString(txt, "|", 100);
            if (StrCls.compareCase(sv[0], "Button") != 0) continue;

            String szName = sv[1];
            String szLogo = sv[2];

            String[] bounds = StrCls.splitString(sv[3], ",", 4);
            int x = StrCls.strToInt(bounds[0]);
            int y = StrCls.strToInt(bounds[1]);
            int w = StrCls.strToInt(bounds[2]);
            int h = StrCls.strToInt(bounds[3]);
            CGRect rc = explainRect(x, y, w, h);

            // The logo and the button share the rect, and the button goes on top so it takes the
            // tap.
            explainButtons.add(showImageWithCenter(szLogo, rc.Left(), rc.Top(), rc.Width(), rc.Height(), b.backLayout));

            Button btnExplain = showButton(szName, rc.Left(), rc.Top(), rc.Width(), rc.Height(), R.drawable.transport_icon, b.backLayout);
            explainButtons.add(btnExplain);

            // The tag is the line's index in the section, counting skipped lines too, so
            // onbtnExplainClick can read the same line again with lines.get.
            btnExplain.setTag(i);
            btnExplain.setOnClickListener(onbtnExplainClick);
        }
        // A new page always starts with the explain popup closed.
        hideExplain(true);
    }

    // A rect in the book's coordinates as dp on the screen, where the page sits below the top bar.
    CGRect explainRect(int x, int y, int w, int h) {
        // Example: pxRate 2, winTop 120 px, screen rect (100, 50, 200, 80) px gives (50, 85, 100,
        // 40) dp, since y is (50 + 120) / 2.
        CGRect rc = LocalDB.coordToScreen(new CGRect(x, y, w, h));
        return new CGRect(rc.x / anUtils.pxRate, (rc.y + winTop) / anUtils.pxRate, rc.width / anUtils.pxRate, rc.height / anUtils.pxRate);
    }

    void hideExplain(boolean hidden)
    {
        // Before the first explain tap the popup views are null, so there is nothing to hide or
        // show.
        if (explainView == null) return;
        setViewHidden(explainImage1, hidden);
        setViewHidden(explainImage2, hidden);
        setViewHidden(explainView, hidden);
        if (!hidden)
        {
            explainImage1.bringToFront();
            explainImage2.bringToFront();
            explainView.bringToFront();
        }
    }


    /**
     * Page name "12" shows as "第12页" in Chinese UI and "Page12" otherwise, on both bottom labels.
     */
    void setPageNum(int page) {
        String szPage = LocalDB.getPageName(page);
        String szText;
        if (anUtils.chinese)
            szText = String.format("第%s页", szPage);
        else
            szText = String.format("Page%s", szPage);

        textPage1.setText(szText);
        textPage2.setText(szText);
    }

    void showTipHint(String text) {
        // An empty string hides the hint label; any other text shows it in front.
        if (text.equals("")) setViewHidden(b.hintLabel, true);
        else setViewHidden(b.hintLabel, false);
        b.hintLabel.setText(text);
        b.hintLabel.bringToFront();
    }

    //复读按钮的字体颜色
    void setUIRepeatStatus(int status) {
        // Any repeat state other than REPEAT_NO turns the button text red.
        if (status != REPEAT_NO) {
            b.btnRepeat.setTextColor(0xFFFF3B30);
        } else {
            // Leaving repeat mode also stops playback and clears the blue range overlays.
            stopLesson();
            clearHotIcon();
            b.btnRepeat.setTextColor(0xFF007AFF);
        }
    }

    /**
     * Starts reading from hotIndex in playRead mode. In a repeat range the index is first clamped
     * to the range on its boundary pages. If the chosen region has no English track,
     * getNextHotIndex moves forward, and playHot turns the page when nothing is left.
     */
    void playLesson() {
        // On the start page an index before startIndex moves up to it; on the end page an index
        // past endIndex goes back to startIndex.
        if (repeatSet.status == REPEAT_START) {
            if (LocalDB.curPage == repeatSet.startPage && hotIndex < repeatSet.startIndex)
                hotIndex = repeatSet.startIndex;

            if (LocalDB.curPage == repeatSet.endPage && hotIndex > repeatSet.endIndex) {
                hotIndex = repeatSet.startIndex;
            }
        }

        // An index outside the page, including hotCount after a finished page, starts again at
        // region 0.
        if (hotIndex >= hotCount || hotIndex < 0) {
            hotIndex = 0;
        }

        // This needs at least one region, because hotList.get(0) is used when the page is empty.
        HOT_INFO hi = hotList.get(hotIndex);
        if (hi.hasWave(false) == false)
            hotIndex = getNextHotIndex();
        curEnglish = true;
        // Each playLesson starts with the English track of the region.
        playHot(hotIndex, true);

        // readStatus 1 with playRead is what lets InitRead and onPlayFinish go on reading across
        // pages.
        LocalDB.readStatus = 1;
        LocalDB.setReadMode(LocalDatabase.playRead);

        setPlaying(true);
    }

    /**
     * Keeps isPlaying and the play/pause icon together, so onbtnPlayClick toggles correctly.
     */
    void setPlaying(boolean status) {
        isPlaying = status;
        if (status)
            btnPlay.setBackgroundResource(R.drawable.btn_pauseread);
        else
            btnPlay.setBackgroundResource(R.drawable.btn_playread);
    }

    /**
     * Stops audio and leaves continuous reading.
     */
    void stopLesson()   //停止播放
    {
        // readStatus 0 makes a pending MSG_START_PLAY do nothing in onStartPlay.
        LocalDB.readStatus = 0;
        // The read mode goes back to the user's click-mode setting.
        LocalDB.setReadMode(LocalDB.setInfo.clickMode);
        aiAudio.stop();
        setPlaying(false);
    }


    /**
     * Moves the highlight onto a region without playing anything; used for silent regions and for
     * the first region of a repeat range.
     */
    void showHot(int hotIndex)
    {
        HOT_INFO hi = hotList.get(hotIndex);
        CGRect rect = LocalDB.coordToScreen(hi.enRect);

        Debug.ShowHint(String.format("hot:%.1f,%.1f,%.1f,%.1f", hi.enRect.x, hi.enRect.y, hi.enRect.width, hi.enRect.height));
        // setHotPosSize adds winTop because the highlight is laid out in backLayout, not in the
        // page view.
        setHotPosSize(hotView, rect.x, rect.y, rect.width, rect.height);
        hotView.setVisibility(View.VISIBLE);//显示高亮区域
    }

    /**
     * Puts the region's Chinese text in the translation box. Modes 2 and 3 center it horizontally
     * at the top or bottom of the book page; with bookWidth 1000 and a width of 400, x becomes
     * 300.
     */
    void showHotText(int hotIndex, int pos) {
        //pos: 2 上 3 下，其他按chRect原位置
        HOT_INFO hi = hotList.get(hotIndex);
        CGRect rect = new CGRect(hi.chRect.x, hi.chRect.y, hi.chRect.width, hi.chRect.height);

        // Sizes always come from chRect; only its position changes.
        if (pos == 2) {
            rect.y = 0;
            rect.x = LocalDB.uiInfo.bookWidth / 2 - rect.width / 2;  //水平居中
        } else if (pos == 3) {
            rect.y = LocalDB.uiInfo.bookHeight - rect.height;
            rect.x = LocalDB.uiInfo.bookWidth / 2 - rect.width / 2;
        }


        // The rect is in book coordinates until this conversion.
        CGRect rc = LocalDB.coordToScreen(rect);

        setHotPosSize(txtView, rc.x, rc.y, rc.width, rc.height);

        txtView.setText(hi.chinese);
        txtView.setVisibility(View.VISIBLE);
        txtView.bringToFront();
    }

    /**
     * Plays the region at hotIndex; idx is only logged, so callers set hotIndex first. flag true
     * plays the English track and false the Chinese one.
     */
    void playHot(int idx, boolean flag)//flag为英文
    {
        // This local hides the field of the same name. It starts each call as "no progress bar"
        // and is passed to setTrackBarStatus below.
        boolean showTrack = false;


        // When global audio is off, nothing moves or plays.
        if (GlobalCache.noWave) return;
        Debug.ShowHint(String.format("playHot(%d,%s)", idx, Boolean.toString(flag)));
        // Past the last region the page turns forward, which in playRead leads to InitRead going
        // on with the next page.
        if (hotIndex >= hotCount) {
            NextPage(300);
            return;
        }

        // The previous track is stopped before the next one starts, so two never overlap.
        aiAudio.stop();

        HOT_INFO hi = hotList.get(hotIndex);

        // Video regions play through OnTouchDown, not through the audio path.
        if (hi.isVideo()) return;

        CGRect rect = LocalDB.coordToScreen(hi.enRect);

        // The first time, the highlight is placed at once. After that an English pass slides it to
        // the new region over 200 ms, and a Chinese pass leaves it on the same region.
        if (hotView.isVisible() == false)   //显示位置
        {
            Debug.ShowHint(String.format("hot:%.1f,%.1f,%.1f,%.1f", hi.enRect.x, hi.enRect.y, hi.enRect.width, hi.enRect.height));
            setHotPosSize(hotView, rect.x, rect.y, rect.width, rect.height);
            hotView.setVisibility(View.VISIBLE);
            hotView.bringToFront();

        } else if (flag)
        {
            // setAnimation takes a rect in backLayout pixels, so winTop is added here directly.
            hotView.setAnimation(200, new CGRect(rect.x, rect.y + winTop, rect.width, rect.height));//高亮框移动到新位置
        }

        // The translation box shows only when the region has Chinese text and the showChinese
        // setting, used as the position mode, is above 0.
        if ((!StrCls.isEmpty(hi.chinese)) && LocalDB.setInfo.showChinese > 0)
            showHotText(hotIndex, LocalDB.setInfo.showChinese);
        else
            txtView.setHidden(true);


        // Shown only on the English pass, for file tracks whose length is over playTrackMin
        // seconds.
        if (playTrackMin > 0 && flag && !hi.enTrack.isSpeech()) //音轨较长时显示进度条
        {
            // Track times are in ms: start 5000 and end 95000 give t = 90 s, which passes the
            // default threshold of 20 and makes the seek bar range 0–90.
            int t = (hi.enTrack.getEndTime() - hi.enTrack.getStartTime()) / 1000;
            if (t > playTrackMin) {
                trackTime = 0;
                showTrack = true;
                b.seekBar.setMax(t);
                String curTime = StrCls.secToTimeStr(trackTime);
                String totalTime = StrCls.secToTimeStr(t);
                b.textTime.setText(String.format("%s/%s", curTime, totalTime));
            }
        }

        // Called for every region, so a short track hides the bar left by a long one.
        setTrackBarStatus(showTrack);


        // The third argument is true for the Chinese pass; mHandler receives the finish message
        // for the "Lesson" channel.
        aiAudio.playHot(LocalDB.getBookId(), hi, !flag, "Lesson", mHandler);
    }

    //进度条视窗的显示与隐藏
    void setTrackBarStatus(boolean show)
    {
        // The listeners are attached again each time the bar is shown. Whether the full bar or the
        // minimized strip appears depends on the showTrack field.
        if (show) {
            setRoundedRectangleBackground(b.trackLayout, 0xAA007AFF, 0xFF007AFF, 25, 2);//显示进度条
            setRoundedRectangleBackground(b.trackMinLayout, 0xAA007AFF, 0xFF007AFF, 25, 2);//最小化栏

            // The close button and the minimized strip share one toggle listener.
            b.btnClose.setOnClickListener(onbtnShowTrackClick);
            b.trackMinLayout.setOnClickListener(onbtnShowTrackClick);

            // Dragging stops the audio; releasing starts it again from the chosen second up to the
            // track's end.
            b.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only changes made by the user update the time label here; onPlayLogic
                    // updates it during playback.
                    if (b) {
                        String curTime = StrCls.secToTimeStr(trackTime);
                        String totalTime = StrCls.secToTimeStr(ReadActivity.this.b.seekBar.getMax());
                        ReadActivity.this.b.textTime.setText(String.format("%s/%s", curTime, totalTime));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Dragging pauses the progress updates in onPlayLogic and stops the audio.
                    trackDragging = true;
                    aiAudio.stop();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int pos, sec;

                    // The region is read at release time, so it must still be the one whose track
                    // the bar shows.
                    pos = seekBar.getProgress();
                    HOT_INFO hi = hotList.get(hotIndex);
                    TrackInfo track = hi.enTrack;
                    AppData.showLog(String.format("progress:%d", pos));
                    // Progress 30 on a track starting at 5000 ms resumes at 35000 ms.
                    sec = track.getStartTime() + pos * 1000;  //进度以秒计，音轨时间以毫秒计
                    aiAudio.playWithPos(sec, track.getEndTime());
                    trackDragging = false;
                }
            });


            // Full bar or minimized strip, chosen by the field the toggle flips.
            setViewVisible(b.trackLayout, showTrack);
            setViewVisible(b.trackMinLayout, !showTrack);
            b.trackLayout.bringToFront();
            b.trackMinLayout.bringToFront();
        } else {
            // Hidden for short tracks, speech tracks and the Chinese pass.
            setViewVisible(b.trackLayout, false);
            setViewVisible(b.trackMinLayout, false);
        }
    }

    /**
     * Handles MSG_START_PLAY after the pause between regions.
     */
    void onStartPlay()  //开始play
    {
        showDebug("onStartPlay");
        // Playback stopped while the delay ran, so the scheduled start is dropped.
        if (LocalDB.readStatus == 0) return;

        // If the current region is silent, the index moves on first; the result may be hotCount,
        // which makes playHot turn the page.
        if (!hotList.get(hotIndex).hasWave(false)) {
            hotIndex = getNextHotIndex();
        }

        // Plays the language chosen by onPlayFinish.
        playHot(hotIndex, curEnglish);
    }

    /**
     * Decides what follows a finished track. A finished repeat range is restarted or replaced by
     * the next saved mark. Otherwise the language may switch, and the read mode decides whether to
     * stop, play the next region, or turn the page.
     */
    void onPlayFinish()
    {
        Debug.ShowHint("OnPlayFinish");
        int mode = LocalDB.getReadMode();
        // The end of a repeat range is the end index on the end page during playRead.
        if (mode == LocalDatabase.playRead && repeatSet.status == REPEAT_START &&
                LocalDB.curPage == repeatSet.endPage && hotIndex == repeatSet.endIndex) {
            // The range counts as done when its last track has played: the Chinese pass when
            // readChinese is 1, the English pass when readChinese is 0, or the English pass of a
            // region that has no Chinese track.
            if ((readChinese == 1 && !curEnglish) || (readChinese == 0) ||
                    (!hotList.get(hotIndex).hasWave(true) && curEnglish)) {
                // Mode 0 loops the same range; other modes load the next saved mark.
                if (repeatMode == 0)
                {
                    // enterPage runs InitRead, which resets hotIndex to 0 and schedules playback,
                    // so the start index and English must be set after it returns.
                    if (LocalDB.curPage != repeatSet.startPage) {
                        enterPage(repeatSet.startPage);
                        curEnglish = true;
                        hotIndex = repeatSet.startIndex;
                    } else {
                        startRepeatRead();
                    }
                } else {
                    REPEAT_MARK mi;
                    // Moves to the next saved mark. Past the last one, mode 2 ends playback and
                    // other modes go back to mark 0.
                    repeatMarkIndex++;
                    mi = LocalDB.getRepeatMarkInfo(repeatMarkIndex);
                    // A null mark means the end of the saved list.
                    if (mi == null) {
                        if (repeatMode == 2) {//复读一遍
                            Debug.ShowError("play finish");
                            return;
                        }
                        repeatMarkIndex = 0;
                        mi = LocalDB.getRepeatMarkInfo(repeatMarkIndex);
                    }
                    if (mi == null)
                    {
                        Debug.ShowError("getRepeatMarkInfo error");
                        return;
                    }
                    repeatSet.startPage = mi.startPage;
                    repeatSet.startIndex = mi.startIndex;
                    repeatSet.endPage = mi.endPage;
                    repeatSet.endIndex = mi.endIndex;
                    if (LocalDB.curPage != repeatSet.startPage) {
                        enterPage(repeatSet.startPage);
                        curEnglish = true;
                        hotIndex = repeatSet.startIndex;
                    } else {
                        startRepeatRead();
                    }
                }
                return;
            }
        }
        // With Chinese reading on, each region plays English then Chinese: the first finish sets
        // curEnglish false and getNextHotIndex keeps the same region; the second sets it true
        // again.
        if (readChinese == 1 && hotList.get(hotIndex).hasWave(true))//如果readChinese为1、同时有Wave，则curEnglish取反
        {

            curEnglish = !curEnglish;
            Debug.ShowHint("Change Language");
        }

        // Tap reading goes on only to play the Chinese track of the same region, then stops after
        // it.
        if (mode == LocalDatabase.clickRead) {
            if (!curEnglish) {

                LocalDB.readStatus = 1;
                // The pause is 300 + playInterval × 500 ms; an interval of 1 waits 800 ms.
                setTimer(300 + LocalDB.setInfo.playInterval * 500, false, mHandler, MSG_START_PLAY);
                showDebug("timerStartPlay create 2");
            }
        } else if (mode == LocalDatabase.continueRead)

        {

            // Continuous reading stays on this page and stops after its last region.
            hotIndex = getNextHotIndex();

            if (hotIndex >= hotCount) {

                setPlaying(false);
                Debug.ShowHint("play all finish");
                return;
            }
            LocalDB.readStatus = 1;
            setTimer(300 + LocalDB.setInfo.playInterval * 500, false, mHandler, MSG_START_PLAY);
            showDebug("timerStartPlay create 3");

        } else if (mode == LocalDatabase.playRead) {
            // Pausing during page reading ends the chain here.
            if (!isPlaying)
                return;

            // At the end of the page it turns to the next one; with the next button hidden (end of
            // the book) it stops.
            hotIndex = getNextHotIndex();
            if (hotIndex >= hotCount) {

                if (btnNext.getVisibility() != View.VISIBLE) {
                    stopLesson();
                    return;
                }
                Debug.ShowHint("NextPage");
                NextPage(300);
                return;
            }
            LocalDB.readStatus = 1;
            setTimer(300 + LocalDB.setInfo.playInterval * 500, false, mHandler, MSG_START_PLAY);//startplay 4
            showDebug("timerStartPlay create 4");
        }
    }

    /**
     * Runs on each tick. It lets aiAudio detect the end of the "Lesson" track, then keeps the
     * progress bar in step with the playback position. Exceptions are caught so the tick keeps
     * running.
     */
    void onPlayLogic()   //播放逻辑，进度条同步
    {
        try {
            // checkEnd drives the finish notice that reaches onPlayFinish.
            aiAudio.checkEnd("Lesson");
            if (LocalDB.setInfo.showTrack == 1) {
                if (hotList.size() > 0 && hotIndex >= 0 && hotIndex < hotList.size()) {
                    HOT_INFO hi = hotList.get(hotIndex);

                    String curTime, totalTime;
                    int tsec;

                    // The thumb is not moved while the user holds it.
                    if (trackDragging) {
                        return;
                    }

                    TrackInfo track = hi.enTrack;
                    // Synthesized speech tracks have no start and end times to measure against.
                    if (track.isSpeech()) return;

                    // The position inside the track is the current time minus the track start, in
                    // ms; a negative value means playback has not reached the track yet.
                    tsec = aiAudio.getCurTime() - track.getStartTime();
                    if (tsec < 0)
                        return;

                    // Example: current time 47000 ms and start 5000 ms give 42 s.
                    trackTime = tsec / 1000;
                    curTime = StrCls.secToTimeStr(trackTime);
                    totalTime = StrCls.secToTimeStr(b.seekBar.getMax());

                    // The full bar gets the thumb and the label; the minimized strip only shows
                    // the time text.
                    if (showTrack) {
                        b.seekBar.setProgress(trackTime);
                        b.textTime.setText(String.format("%s/%s", curTime, totalTime));
                    } else {
                        b.textTime2.setText(String.format("%s/%s", curTime, totalTime));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a finished speech synthesis whose payload is "id:file". The id is matched against
     * the ids of the current region's English and Chinese text, and the matching track is switched
     * to the synthesized file. Results for any other region are ignored.
     */
    void onSpeechComplete(String sz)  //语音合成完成，参数为 id:文件
    {
        String enId, chId;

        // Split into at most two parts: the text id and the file.
        String[] sv = StrCls.splitString(sz, ":", 2);
        String id = sv[0];
        String file = sv[1];

        // Only the region at hotIndex is checked.
        HOT_INFO hi = hotList.get(hotIndex);

        enId = StrCls.getStringId(hi.english);
        chId = StrCls.getStringId(hi.chinese);

        // Setting file to "aispeech" marks the track as synthesized speech, and speech holds its
        // file.
        if (StrCls.isEquals(id, enId)) {
            hi.enTrack.file = "aispeech";
            hi.enTrack.speech = file;
        } else if (StrCls.isEquals(id, chId)) {
            hi.chTrack.file = "aispeech";
            hi.chTrack.speech = file;
        }

    }


    /**
     * Starts the backward turn. LocalDB moves back first; on the first page there is no previous
     * page and the activity closes. The new page is set up by the turn-finish callback.
     */
    void PrevPage(int x) {
        // A turn in progress ignores further turns until InitRead clears the flag.
        if (trunPage) return;
        trunPage = true;

        // A false return means the first page, so playback stops and the screen closes.
        if (!LocalDB.prevPage()) { //已是第一页，退出
            isPlaying = false;
            stopLesson();
            finish();
            return;
        }

        // Starts the animation to the page LocalDB has just made current.
        turnView.prevPage(LocalDB.curPage);
        turnFlag = false;
        trunX = x;
        LocalDB.readStatus = 0;

        // Overlays from the old page are hidden before the animation shows the new one.
        hotView.setHidden(true);//高亮隐藏
        txtView.setHidden(true);
        clearHotIcon();
    }

    /**
     * Starts the forward turn after checking the page lock. In the foreground it animates and
     * leaves setup to the turn-finish callback; in the background it sets up the new page at once,
     * so reading can go on while the screen is not shown.
     */
    void NextPage(int x) {
        // The turn starts 20 px from the right edge.
        int off = winWidth - 20;
        if (trunPage) return;
        trunPage = true;

        // A locked page clears the guard at once so later turns are not blocked.
        if (checkPageLock(LocalDB.curPage + 1)) {
            trunPage = false;
            return;
        }

        // A false return means there is no next page; the guard is cleared and nothing changes.
        if (!LocalDB.nextPage()) {
            trunPage = false;
            return;
        }


        hotView.setHidden(true);
        txtView.setHidden(true);
        clearHotIcon();

        // The background path does what onTrunPageFinish would do after an animation.
        if (!backMode) { //前台时播放翻页动画，后台时直接换页
            turnView.nextPage(LocalDB.curPage);
            turnFlag = true;
            trunX = off;
        } else {
            newPage(LocalDB.curPage);
            InitRead();
            downloadSpeech();
        }

    }

    /**
     * Jumps straight to a page without animation, then runs the same setup as after a turn. The
     * page lock can refuse the jump, in which case nothing changes.
     */
    void enterPage(int page)
    {
        // A locked page shows the purchase prompt and leaves curPage as it was.
        if (checkPageLock(page)) {
            trunPage = false;
            return;
        }

        LocalDB.getPageImage(page);
        LocalDB.setPage(page);

        newPage(LocalDB.curPage);
        hotView.setHidden(true);
        clearHotIcon();

        InitRead();
        downloadSpeech();
    }

    /**
     * Returns true, stops playback and asks to buy when the page is locked. A negative lockPage
     * means no lock; pages before lockPage are open, and review mode skips the lock. Example: with
     * lockPage 10, page 9 opens and page 10 is refused.
     */
    boolean checkPageLock(int page) {
        if (LocalDB.lockPage < 0) return false;
        if (page < LocalDB.lockPage) return false;//锁定页之前的页面允许跳转

        if (AppData.review) return false;
        stopLesson();
        // Confirming uses the back handler, so the user leaves this screen.
        confirmDlg("提示", "后面的课程需要付费，您确定现在去购买吗？", onbtnBackClick, null);
        return true;
    }

    /**
     * Shows the page image and updates both page labels; the regions are loaded separately by
     * InitRead.
     */
    void newPage(int page)
    {
        turnView.setPage(page);
        turnView.invalidate();
        setPageNum(page);
    }

    /**
     * Runs one second after a press on a voiced region outside repeat mode. If the finger is still
     * down (clickDownTime not reset), it starts continuous reading from that region.
     */
    void onClickDelay()  //按下超过一秒后的处理
    {
        // OnTouchUp resets clickDownTime to 0, so a short tap cancels this long press.
        if (clickDownTime == 0) return;
        CGPoint pt = logicPoint(clickX, clickY);

        // Uses the touch-down point, not any later finger position.
        int idx = GetHotIndex(pt.x, pt.y);

        // Silent regions and misses do nothing here.
        if (idx >= 0) {
            if (hotList.get(idx).hasWave(false)) {
                hotIndex = idx;
                playLesson();
            }
            return;
        }
    }

    /**
     * Touch coordinates are used as they are, as a CGPoint.
     */
    public CGPoint logicPoint(float x, float y) {
        CGPoint p;
        p = new CGPoint(x, y);
        return p;
    }

    /**
     * Downloads a video file into the app path and reports to mHandler. The URL comes from
     * LocalDB, or is built as bookRoot/groupId/bookId/down/file when none is found. The
     * downloading flag drops a second request until the first finishes.
     */
    public void downloadVideoFile(String szFile) {
        String szUrl;
        if (downloading) return;

        szUrl = LocalDB.getVideoUrl(szFile);
        if (StrCls.isEmpty(szUrl))
            szUrl = LocalDB.bookRoot + String.format("/%s/%s/down/%s", LocalDB.groupId, LocalDB.getBookId(), szFile);

        // Cleared by onDownloadVideoComplete on either the success or the failure message.
        downloading = true;
        new HttpDown().downloadFile(szUrl, AppData.appPath + szFile, mHandler);

    }

    /**
     * The player opens whenever the file exists, whatever success says.
     */
    void onDownloadVideoComplete(String fn, boolean success)
    {
        downloading = false;
        if (FileCls.fileExists(fn)) {
            showActivity(VideoActivity.class, 0, "1", fn);// 视频界面
        }
    }

    /**
     * Records the press and acts on the region under it. Video regions open a browser, an in-app
     * web page or the local video, downloading it first if needed. Silent regions only get the
     * highlight. Voiced regions start the long-press timer. A miss closes the explain popup and
     * returns false.
     */
    public boolean OnTouchDown(int x, int y) {
        CGPoint pt;
        startX = x;
        clickX = x;
        clickY = y;
        // Tap length and long press are measured from this tick.
        clickDownTime = StrCls.getTickSecond();
        pt = logicPoint(x, y);
        Debug.ShowHint(String.format("%d,%d", x, y));
        if (Math.abs(x - clickX) > 20)
            return false;

        // The hit test uses the point where the finger went down.
        int idx = GetHotIndex(pt.x, pt.y);
        if (idx >= 0) {
            HOT_INFO hi = hotList.get(idx);
            // Any video tap stops reading before leaving for the video.
            if (hi.isVideo()) {
                stopLesson();
                // "outUrl" opens the link outside the app, "inUrl" opens it in WebActivity, and
                // any other type is a downloadable file.
                String szType = hi.getVideoType();
                if (StrCls.isEquals(szType, "outUrl")) {
                    String szUrl = LocalDB.getVideoUrl(hi.enTrack.file);
                    openURL(szUrl);
                } else if (StrCls.isEquals(szType, "inUrl")) {
                    String szUrl = LocalDB.getVideoUrl(hi.enTrack.file);
                    if (!StrCls.isEmpty(szUrl))
                        showActivity(WebActivity.class, 0, "", szUrl);
                } else {
                    String fn = LocalDB.getBookId() + "_" + hi.enTrack.file;

                    if (FileCls.fileExists(fn)) {
                        fn = anUtils.AppPath + fn;
                        showActivity(VideoActivity.class, 0, "1", fn);
                    } else {
                        downloadVideoFile(fn);
                    }
                }
                return true;
            }


            // A silent region can only be highlighted.
            if (!hi.hasWave(false)) {
                showHot(idx);
                return true;
            } else {
                // The long press is skipped while choosing or playing a repeat range, so the tap
                // goes to the range selection.
                if (repeatSet.status == REPEAT_NO)//不是复读状态，1秒后处理长按
                {
                    setTimer(1000, false, mHandler, MSG_CLICK_DELAY);
                }
            }


            return true;
        }

        // A tap outside all regions closes any open explanation.
        hideExplain(true);
        return false;
    }

    /**
     * A horizontal drag of more than 50 px turns the page: rightward, measured from the touch-down
     * point, goes back, and leftward, measured from startX, goes forward. Either way reading stops
     * and an active repeat range is cancelled.
     */
    public boolean OnTouchMove(int x, int y)  //滑动翻页
    {
        // startX is moved to the current point after each turn.
        if (x - clickX > 50)
        {
            startX = x;
            Debug.ShowHint(String.format("prev page,startX=%d", startX));
            LocalDB.readStatus = 0;
            stopLesson();
            PrevPage(40);

            if (repeatSet.status == REPEAT_START) {
                repeatSet.status = REPEAT_NO;
                setUIRepeatStatus(repeatSet.status);
            }
        } else if (x - startX < -50)
        {
            // A new start point is set so one long drag is counted step by step.
            startX = x;
            Debug.ShowHint(String.format("next page,startX=%d", startX));  //日志的信息
            // On the last page (next hidden) a left swipe does nothing, unless the previous button
            // is hidden too.
            if (btnNext.getVisibility() != View.VISIBLE && btnPrev.getVisibility() == View.VISIBLE)
                return true;

            LocalDB.readStatus = 0;
            stopLesson();

            // An active repeat range ends once the page changes.
            NextPage(280);
            if (repeatSet.status == REPEAT_START) {
                repeatSet.status = REPEAT_NO;
                setUIRepeatStatus(repeatSet.status);
            }
        }

        return true;
    }

    //点读和复读选句
    public boolean OnTouchUp(int x, int y)
    {
        // An up event more than 20 px sideways from the touch-down point counts as a swipe that
        // OnTouchMove has already handled.
        if (Math.abs(x - clickX) > 20)
            return false;

        CGPoint pt = logicPoint(x, y);

        // Any tap on the page closes the settings panel.
        if (isVisible(b.setLayout))
            setViewVisible(b.setLayout, false);

        // The release point is hit-tested again, so letting go on another region plays that one.
        int idx = GetHotIndex(pt.x, pt.y);

        if (idx >= 0) {
            hotIndex = idx;
            // First tap after the repeat button sets the start region and asks for the end one;
            // the second sets the end, shows the range in blue and asks whether to save it.
            if (repeatSet.status == REPEAT_SETSTART) {
                repeatSet.status = REPEAT_SETEND;
                repeatSet.startPage = LocalDB.curPage;
                repeatSet.startIndex = idx;
                showHot(idx);
                showTipHint("请选择结束句");
                return true;
            } else if (repeatSet.status == REPEAT_SETEND) {
                // A range chosen by hand always loops itself.
                repeatMode = 0;
                repeatSet.status = REPEAT_START;
                repeatSet.endPage = LocalDB.curPage;
                repeatSet.endIndex = idx;
                showRepeatHot();
                showTipHint("");

                // Both answers start the range; only Yes saves it as a mark.
                confirmDlg("提示", "是否确定要把这段复读语句标记为重点句？",
                        onbtnMarkYesClick, onbtnMarkNoClick);

                return true;
            }

            // clickDownTime 0 (long press already handled) or a difference of at most 1000 ticks
            // counts as a tap; longer holds play nothing here.
            long sec = StrCls.getTickSecond();
            // A tap plays only the region, in the user's click mode; the play icon shows playing
            // only in continueRead mode.
            if (clickDownTime == 0 || sec - clickDownTime <= 1000) {
                if (LocalDB.getReadMode() == LocalDatabase.continueRead) //连续播放模式
                    setPlaying(true); //播放
                else
                    setPlaying(false); //暂停

                LocalDB.setReadMode(LocalDB.setInfo.clickMode);
                curEnglish = true;
                playHot(idx, true);

                LocalDB.readStatus = 1;
            }

            // A hit resets the miss counter and the press.
            clickHotFail = 0;
            clickDownTime = 0;
            return true;
        }

        // On a miss: open lists close first. Otherwise taps within 200 px of the top or bottom
        // bring back that bar. A third miss in the middle area shows every region.
        if (isVisible(b.markList) || isVisible(b.categoryList)) {
            setViewHidden(b.markList, true);
            setViewHidden(b.categoryList, true);
        } else if (pt.y < 200 && noTopBar == false) {
            showTopButton(true);
        } else if (pt.y > anUtils.winHeight - 200 && noTopBar == false) {
            showBottomButton(true);
        } else if (pt.y > 100 && pt.y < anUtils.winHeight - 100 && ++clickHotFail >= 3) { //多次点空后显示点读区
            showHotIcon();
        }

        clickDownTime = 0;
        return false;
    }

    /**
     * Plays the repeat range from its first region, going to its start page first. enterPage
     * resets hotIndex, so the start index is set after it.
     */
    void startRepeatRead() {
        if (LocalDB.curPage != repeatSet.startPage) {
            enterPage(repeatSet.startPage);
        }

        hotIndex = repeatSet.startIndex;
        playLesson();
    }


    /**
     * Built on first open; later clicks only toggle it. Each row's tag is the lesson's start page.
     */
    private void initCategoryList() {

        // Row clicks go to onCategoryListItemClick.
        categoryAdapter = new SimpleAdapter(this, onCategoryListItemClick);
        b.categoryList.setAdapter(categoryAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        b.categoryList.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        b.categoryList.addItemDecoration(decoration);
        getCategoryList();
        b.categoryList.setVisibility(View.VISIBLE);
        b.categoryList.bringToFront();
    }

    /**
     * One row per lesson in LocalDB order. The title is "title subject" trimmed, so an empty
     * subject leaves no trailing space; the page label is "[" + page name + "]".
     */
    public void getCategoryList() {
        for (int i = 0; i < LocalDB.lessonList.size(); i++) {
            LESSON_INFO li = LocalDB.lessonList.get(i);

            String title = li.title + " " + li.subject;
            String szPage;
            szPage = LocalDB.getPageName(li.startPage);
            String page = "[" + szPage + "]";
            // The start page is the row value and is read back from the tag on click.
            categoryAdapter.addItem(title.trim(), page, li.startPage);
        }
    }


    /**
     * Built on first open, filled from the database, then shown in front.
     */
    private void initMarkList() {

        markAdapter = new SimpleAdapter(this, onMarkListItemClick);
        b.markList.setAdapter(markAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        b.markList.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        b.markList.addItemDecoration(decoration);
        getRepeatMarkList();
        b.markList.setVisibility(View.VISIBLE);
        b.markList.bringToFront();
    }

    /**
     * Fills the mark list from LocalDB. Row i carries i, the same index getRepeatMarkInfo accepts,
     * so list order and mark index must agree.
     */
    public void getRepeatMarkList() {
        int cnt;
        List<String> list = new ArrayList<>();
        list.clear();
        // The count from LocalDB, not list.size(), bounds the loop.
        cnt = LocalDB.getRepeatMarkList(list);

        for (int i = 0; i < cnt; i++) {
            String markTag = list.get(i);
            markAdapter.addItem(markTag, i);
        }

    }

    //平移动画 四点
    private void startPopsAnimTrans(View targetView, float startX, float startY, float endX, float endY, int time) {
        // Moves the view from (startX, startY) to (endX, endY) in translation units over time ms,
        // X and Y at the same time.
        animatorX = ObjectAnimator.ofFloat(targetView, "translationX", startX, endX);
        animatorX.setDuration(time);
        animatorY = ObjectAnimator.ofFloat(targetView, "translationY", startY, endY);
        animatorY.setDuration(time);
        animatorX.start();
        animatorY.start();
    }

    //平移动画，从0开始
    private void startPopsAnimTrans(View targetView, float endX, float endY, int time) {
        // Same move, but from translation 0 on both axes.
        float[] dtX = new float[]{0, endX};
        float[] dtY = new float[]{0, endY};
        animatorX = ObjectAnimator.ofFloat(targetView, "translationX", dtX);
        animatorX.setDuration(time);
        animatorY = ObjectAnimator.ofFloat(targetView, "translationY", dtY);
        animatorY.setDuration(time);
        animatorX.start();
        animatorY.start();
    }

    /**
     * Region rects are relative to the page view, while HotViews are laid out in backLayout where
     * the page starts winTop pixels down.
     */
    void setHotPosSize(HotView v, float x, float y, float width, float height) {
        v.setPosSize(x, y + winTop, width, height);
    }

    /**
     * Created as a field initializer, so it exists before onCreate schedules the first timer.
     * Every delayed or asynchronous event passes through it.
     */
    public Handler mHandler = new Handler() {
        //处理相应的消息
        @Override
        public void handleMessage(Message msg) {
            // Any exception is caught and printed so a failing handler does not stop the tick or
            // close the screen.
            try {
                if (msg.what == MSG_WAIT_TIMER)  //定时刷新
                    onPlayLogic();
                else if (msg.what == MSG_CLICK_DELAY)
                    onClickDelay();
                else if (msg.what == MSG_START_PLAY)
                    onStartPlay();
                else if (msg.what == anAudio.MSG_PLAY_FINISH)
                    onPlayFinish();
                else if (msg.what == MSG_HIDE_TOPBAR) {
                    // The top bar stays when auto-hide is off.
                    if (LocalDB.setInfo.autoHideBtn == 0) return;
                    HideTopButton(true);
                } else if (msg.what == AISpeech.MSG_SPEECH_COMPLETE) {
                    // The payload is "id:file"; both download messages carry the file path and go
                    // to onDownloadVideoComplete.
                    onSpeechComplete((String) msg.obj);
                } else if (msg.what == HttpDown.DOWNLOAD_SUCCESS ||
                        msg.what == HttpDown.DOWNLOAD_FAIL) {
                    //视频下载结束
                    onDownloadVideoComplete((String) msg.obj, msg.what == HttpDown.DOWNLOAD_SUCCESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the text to the debug hint output.
     */
    void showDebug(String sz) {
        Debug.ShowHint(sz);
        return;
    }

    void ScreenRefresh() {
    }

    /**
     * Image list for a switch, one image per position, comma-separated.
     */
    String getSwitchImage(int count) {
        if (count == 2) {
            return "switch2_0.png,switch2_1.png";
        } else if (count == 4) {
            return "switch4_0.png,switch4_1.png,switch4_2.png,switch4_3.png";
        }
        return "";
    }


    //设置界面中的开关
    View.OnClickListener onbtnSwitchClick = new View.OnClickListener() {
        // Saves the switch's new position under "UserSet", reloads the settings into setInfo, then
        // applies the threshold, speed, Chinese reading and overlay settings, as onResume does.
        @Override
        public void onClick(View v) {
            try {
                FSSwitch btn;
                // The tag is the row index given in initSetView.
                int idx = StrCls.strToInt(v.getTag().toString());
                btn = setSwitch.get(idx);
                System.out.println(idx);
                LocalDB.setConfig.SetInteger("UserSet", btn.name, btn.getIndex()); //存储于UserSet
                LocalDB.setConfig.save();
                // getPRMSet must run after the save so setInfo holds the new value used below.
                LocalDB.getPRMSet();

                // Changing showTrack applies the threshold at once, not only on the next page.
                playTrackMin = LocalDB.setInfo.showTrack == 1 ? AppData.getMainConfig("System", "playTrackMin", 20) : 0;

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

                if (LocalDB.setInfo.showHot == 1) {
                    showHotIcon();
                } else {
                    clearHotIcon();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnCategoryClick = new View.OnClickListener() {
        // Closes the mark list if open, then builds or toggles the category list, so at most one
        // list is shown.
        @Override
        public void onClick(View v) {
            try {
                if (markAdapter != null && isVisible(b.markList)) {
                    setViewHidden(b.markList, true);
                }

                if (categoryAdapter == null) {
                    initCategoryList();
                } else {
                    switchHidden(b.categoryList);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Jumps to the start page of the chosen lesson; choosing the current page only closes the
     * list.
     */
    View.OnClickListener onCategoryListItemClick = new View.OnClickListener() { //跳转到所选课程的起始页
        @Override
        public void onClick(View v) {
            try {
                // The tag holds the lesson's start page.
                int page = StrCls.strToInt(v.getTag().toString());

                setViewHidden(b.categoryList, true);
                if (LocalDB.curPage == page) {
                    return;
                }

                enterPage(page);
            } catch (Exception e) {
            }
        }
    };


    View.OnClickListener onbtnMarkClick = new View.OnClickListener() {
        // Mirror of the category button: closes the category list, then builds or toggles the mark
        // list.
        @Override
        public void onClick(View v) {
            try {
                if (categoryAdapter != null && isVisible(b.categoryList)) {
                    setViewHidden(b.categoryList, true);
                }

                if (markAdapter == null) {
                    initMarkList();
                } else {
                    switchHidden(b.markList);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * The tag is the mark index, which RepeatMarkListItemClick loads and starts.
     */
    View.OnClickListener onMarkListItemClick = new View.OnClickListener() { //点击开始复读
        @Override
        public void onClick(View v) {
            try {
                int mark = StrCls.strToInt(v.getTag().toString());
                RepeatMarkListItemClick(mark);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Stops reading and opens the word screen only when the current unit has words; otherwise it
     * shows a message.
     */
    View.OnClickListener onbtnWordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                stopLesson();
                if (LocalDB.getWordList(LocalDB.curUnit).size() <= 0) {
                    msgDlg("本单元没有单词");
                    return;
                }
                showActivity(WordActivity.class, 0);
            } catch (Exception e) {
            }
        }
    };

    View.OnClickListener onHideMarkButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Called by the delayed hide set in showBottomButton.
     */
    View.OnClickListener onHideBottomButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (LocalDB.setInfo.autoHideBtn == 0)
                    return;
                HideBottomButton(true);
            } catch (Exception e) {
            }
        }
    };

//讲解
    View.OnClickListener onbtnExplainClick = new View.OnClickListener() {
        // Opens or closes the explanation of one explain button. The text comes from the script
        // line at the button's tag index: field 4 names the section holding the text, and field 5
        // gives the popup rect "x,y,w,h" in book coordinates.
        @Override
        public void onClick(View v) {


            try {
                List<String> lines = new ArrayList<>();
                String[] sv, bounds;
                int clickedIndex;
                CGRect rc;
                String szText;
                int x, y, w, h;

                // Tag is the script line index given in showExplain.
                clickedIndex = StrCls.strToInt(v.getTag().toString());

                // Two background images and a read-only text box are created on first use and
                // reused after that.
                if (explainView == null) {
                    explainImage1 = showImage("rect_back.png", 100, 100, 100, 100, b.backLayout);
                    explainImage2 = showImage("rect_back.png", 100, 100, 100, 100, b.backLayout);
                    explainView = showEdit("", 100, 100, 80, 80, b.backLayout);
                    explainView.setTextSize(14);
                    explainView.setFocusable(false);
                }

                // Tapping the same button again while its popup is shown closes it.
                if (explainIndex == clickedIndex && isVisible(explainView)) {
                    hideExplain(true);
                    return;
                }
                explainIndex = clickedIndex;

                String fn = String.format("%s_explain%02d.txt", LocalDB.getBookId(), LocalDB.curPage);

                FileCls.readIniList(LocalDatabase.DataPath + fn, "Script", lines);

                // The same file and section are read again, so the line index matches the one used
                // to build the button.
                String txt = lines.get(explainIndex);
                sv = StrCls.splitString(txt, "|", 100);
                // lines is cleared so it can be reused for the text section named in field 4,
                // whose lines are joined with CRLF.
                lines.clear();

                // readIniList runs before combineList, which joins the number of lines it returns.
                szText = StrCls.combineList(lines, "\r\n", FileCls.readIniList(LocalDatabase.DataPath + fn, sv[4], lines));

                bounds = StrCls.splitString(sv[5], ",", 4);
                x = StrCls.strToInt(bounds[0]);
                y = StrCls.strToInt(bounds[1]);
                w = StrCls.strToInt(bounds[2]);
                h = StrCls.strToInt(bounds[3]);

                rc = explainRect(x, y, w, h);
                setCenterSize(explainImage1, rc.Left(), rc.Top(), rc.Width(), rc.Height(), b.backLayout, true);
                setCenterSize(explainImage2, rc.Left(), rc.Top(), rc.Width(), rc.Height(), b.backLayout, true);
                // The text box is 20 dp smaller than the backgrounds, centered on the same point,
                // which leaves a margin.
                setCenterSize(explainView, rc.Left(), rc.Top(), rc.Width() - 20, rc.Height() - 20, b.backLayout, true);

                explainView.setText(szText);
                // Shows the popup and brings it to the front.
                hideExplain(false);
            } catch (Exception e) {
            }
        }
    };


//单击back键
    View.OnClickListener onbtnBackClick = new View.OnClickListener() {
        // Stops playback before leaving; also used as the confirm action of the page-lock prompt.
        @Override
        public void onClick(View v) {
            isPlaying = false;
            stopLesson();
            finish();

        }
    };

//复读
    View.OnClickListener onbtnRepeatClick = new View.OnClickListener() {
        // Toggles between choosing a range (REPEAT_SETSTART) and no repeat; any other state,
        // including playing a range, goes back to REPEAT_NO.
        @Override
        public void onClick(View v) {
            try {
                if (repeatSet.status == REPEAT_NO) {
                    repeatSet.status = REPEAT_SETSTART;
                    showTipHint("请选择起始句");
                } else {
                    repeatSet.status = REPEAT_NO;
                    showTipHint("");
                }

                // REPEAT_NO also stops playback and clears the range overlays.
                setUIRepeatStatus(repeatSet.status);

                hideExplain(true);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Stops reading and toggles the settings panel, bringing it above the page.
     */
    View.OnClickListener onbtnSetClick = new View.OnClickListener() {//设置操作
        @Override
        public void onClick(View v) {
            try {
                stopLesson();
                boolean show = isVisible(b.setLayout);
                setViewVisible(b.setLayout, !show);
                b.setLayout.bringToFront();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //播放或暂停
    View.OnClickListener onbtnPlayClick = new View.OnClickListener() {
        // Toggles reading from the current region, then closes any explanation.
        @Override
        public void onClick(View v) {
            try {
                if (!isPlaying)
                    playLesson();
                else
                    stopLesson();

                hideExplain(true);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Switches between the full progress bar and its minimized strip.
     */
    View.OnClickListener onbtnShowTrackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                showTrack = !showTrack;   //切换进度条的完整/最小化显示
                setViewVisible(b.trackLayout, showTrack);
                setViewVisible(b.trackMinLayout, !showTrack);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Set as the page view's onFinish, so the new page is set up and its speech fetched once a
     * turn animation ends.
     */
    View.OnClickListener onTrunPageFinish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                InitRead();
                downloadSpeech();
            } catch (Exception e) {
            }
        }
    };

//上一页
    View.OnClickListener onbtnPrevClick = new View.OnClickListener() {
        // Stops reading and turns back; an active repeat range ends because the page changes.
        @Override
        public void onClick(View v) {
            try {
                LocalDB.readStatus = 0;
                stopLesson();
                hideExplain(true);
                PrevPage(40);

                if (repeatSet.status == REPEAT_START) {
                    repeatSet.status = REPEAT_NO;
                    setUIRepeatStatus(repeatSet.status);
                }
            } catch (Exception e) {
            }
        }
    };

//下一页
    View.OnClickListener onbtnNextClick = new View.OnClickListener() {
        // Ignored while the button is hidden; otherwise turns forward like a left swipe.
        @Override
        public void onClick(View v) {
            try {
                if (btnNext.getVisibility() != View.VISIBLE) return;
                LocalDB.readStatus = 0;

                stopLesson();
                hideExplain(true);
                NextPage(280);

                if (repeatSet.status == REPEAT_START) {
                    repeatSet.status = REPEAT_NO;
                    setUIRepeatStatus(repeatSet.status);
                }
            } catch (Exception e) {
            }

        }
    };

    //DOWN、MOVE、UP 分别处理点读与翻页
    View.OnTouchListener onLessonTouchClick = new View.OnTouchListener() {
        // Passes down, up and move to the touch handlers with view coordinates. Other actions are
        // ignored. Returning true keeps the gesture coming to this listener.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                OnTouchDown(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                OnTouchUp(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                OnTouchMove(x, y);
            }
            return true;
        }
    };

    //复读段标记为重点句
    View.OnClickListener onbtnMarkYesClick = new View.OnClickListener() {
        @Override

        public void onClick(View v) {
            try {
                // Saves the chosen range as a mark in LocalDB.
                LocalDB.addRepeatMark(repeatSet.startPage, repeatSet.startIndex, repeatSet.endPage, repeatSet.endIndex);

                // The mark list view exists only after it has been opened once. Otherwise it is
                // filled from the database when first shown. The new mark takes its sorted place,
                // so the list is filled again and each row keeps its mark's index.
                if (markAdapter != null) {
                    markAdapter = new SimpleAdapter(ReadActivity.this, onMarkListItemClick);
                    getRepeatMarkList();
                    b.markList.setAdapter(markAdapter);
                }

                // Playback of the range begins whether or not the list was refreshed.
                startRepeatRead();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnMarkNoClick = new View.OnClickListener() {
        // Declining to save still plays the chosen range.
        @Override
        public void onClick(View view) {
            try {
                startRepeatRead();
            } catch (Exception e) {
            }
        }
    };

}
