/*
 * Shows the tracks of the current group held in LocalDB as a list or a cover grid, and acts on a
 * tap according to the group type: it plays audio in place, opens a video, enters a picture book
 * or opens a web page. onCreate turns the group type into funcMode, fills playList, applies the
 * lesson locks and builds the views; only the "wave" type creates the anAudio player and its
 * progress timer. Audio, video and picture-book taps go through downloadBook, whose HttpUpdate
 * replies arrive as messages on mHandler and are routed to CheckSuccess, DownloadSuccess and
 * DownloadFinish, which finally call playNow, enterPicBook or VideoActivity. playIndex, pausePos
 * and lastWaveFile are shared by the click handlers, the handler callbacks and the playback
 * methods. End-of-track messages go to onPlayFinish, which picks the next track by repeatMode and
 * schedules MSG_START_PLAY.
 */
package com.elnelor.ulovebb;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AppData;
import com.elnelor.common.CGPoint;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.HttpUpdate;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.common.anUtils;
import com.elnelor.data.BaseDB;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.PLAYFILE_INFO;
import com.elnelor.ulovebb.databinding.ActivityTrackBinding;

import java.util.ArrayList;
import java.util.List;

public class TrackActivity extends fsActivity {
    ActivityTrackBinding b;
    LocalDatabase LocalDB = null;
    DebugCls Debug = null;
    List<PLAYFILE_INFO> playList = new ArrayList<PLAYFILE_INFO>();
    int playCount ;                 //播放音频的文件个数
    int repeatMode ;          //重复播放的模式
    int playSpeed ;           //音频的播放速度
    int playIndex;                  //当前播放的序号
    boolean isPlaying ;             //是否在播放
    int trackTime = 0;
    /**
     * True while the user holds the seek bar thumb; onRefreshProgress skips its updates meanwhile
     * so the timer does not move the thumb under the finger.
     */
    boolean trackDragging = false;
    /**
     * Playback position in milliseconds saved on pause; a nonzero value together with an unchanged
     * lastWaveFile makes playAudioTrack resume there instead of starting over.
     */
    float pausePos ;
    String lastWaveFile;            //记录上一次播放的音频文件
    boolean markLib;
    String waitOperate;
    /**
     * Value of StrCls.time() when a download starts, subtracted in DownloadSuccess to get the time
     * reported for each file.
     */
    int startTime = 0;
    /**
     * When true, CheckSuccess returns without downloading or playing anything.
     */
    boolean checkOnly;
    /**
     * Message code posted by the timer after a track ends; mHandler answers it by starting
     * playIndex from the beginning.
     */
    static int MSG_START_PLAY = 1;
    anAudio readAudio;
    HttpUpdate httpUpdate;
    boolean downFlag;                   //正在下载
    String downType;                    //当前下载的类型
    String groupType;                   //当前的目录类型，wave video ...
    TrackListAdapter  playListAdapter ;
    TrackGrideAdapter trackGridAdapter;
    boolean showPic;                    //显示封面
    /**
     * funcMode values, chosen in onCreate from the group type, that decide what a tap on a track
     * does.
     */
    static int TRACK_FUNC_WAVE = 0;
    static int TRACK_FUNC_VIDEO = 1;
    static int TRACK_FUNC_PICBOOK = 2;
    static int TRACK_FUNC_URL = 3;
    int funcMode;

    static int TRACK_MAX = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b =  DataBindingUtil.setContentView(this, R.layout.activity_track);

        b.btnBack.setOnClickListener(onbtnBackHomeClick);
        b.btnShowList.setOnClickListener(onbtnShowListClick);
        b.btnPlay.setOnClickListener(onbtnPlayClick);
        b.btnSpeed.setOnClickListener(onbtnSpeedClick);
        b.btnMode.setOnClickListener(onbtnModeClick);

        LocalDB = GlobalCache.LocalDB;
        Debug = GlobalCache.Debug;


        pausePos = 0;
        lastWaveFile = "";
        markLib = false;
        downFlag = false;

        // The book id read here decides the group, its type and the free-lesson setting used
        // below.
        String bookId = LocalDB.getBookId();
        String groupId = LocalDB.getGroupId(bookId);
        String groupName = LocalDB.getGroupName(groupId);
        b.textGroup.setText(groupName);
        b.textBook.setText(LocalDB.getBookName());

        // Any group type other than "wave", "video" or "paypic" falls through to URL mode, where
        // the track filename is opened in WebActivity.
        groupType = LocalDB.getGroupType(bookId);
        if (StrCls.isEquals(groupType,"wave"))
            funcMode = TRACK_FUNC_WAVE;
        else if (StrCls.isEquals(groupType,"video"))
            funcMode = TRACK_FUNC_VIDEO;
        else if (StrCls.isEquals(groupType,"paypic"))
            funcMode = TRACK_FUNC_PICBOOK;
        else
            funcMode = TRACK_FUNC_URL;

        // The returned count, not playList.size(), bounds every loop over playList in this class,
        // so the two must agree.
        if (StrCls.isEquals(groupType,"paypic"))
            playCount = LocalDB.getPayPicBookList(playList);
        else
            playCount = LocalDB.getPlayList(playList, groupType);

        // Must run after playList is filled, because the lock loops index playList up to
        // playCount.
        setTrackListLock();

        // The cover grid is used for every "paypic" group, but for "video" only when the book id
        // contains "videobook"; all other groups show the plain list.
        if ((StrCls.isEquals(groupType, "video") && StrCls.find(bookId,"videobook")) ||
                (StrCls.isEquals(groupType, "paypic")))
            showPic = true;
        else
            showPic = false;


        if (showPic) {
            showGridList(true);
            b.btnShowList.setBackgroundResource(R.drawable.btn_category);
            // The grid adapter reads each track's lock flag when it is built, so it has to be
            // created after setTrackListLock.
            initTrackGrid(b.trackGrid);
        }
        else {
            showGridList(false);
            b.btnShowList.setVisibility(View.INVISIBLE);
        }

        initTrackList();

        // These two calls settle the final visibility of the toggle button, the list and the grid,
        // after initTrackList has made the list visible and brought it to the front.
        setViewVisible(b.btnShowList,showPic);
        showGridList(showPic);

        // Only wave groups get a player; readAudio stays null in the other modes, which is why the
        // back button checks it before stopping.
        if (StrCls.isEquals(groupType, "wave")) {
            showPlayBar();
            createPlayer();
        }
        else {
            b.playLayout.setVisibility(View.GONE);
        }

    }
    //显示工具栏
    void showPlayBar(){
        b.playLayout.setVisibility(View.VISIBLE);

        //设置播放模式
        repeatMode = LocalDB.getRepeatMode();
        // The button image name is built from the mode number, e.g. mode 2 gives "repeatmode2".
        String name = String.format("repeatmode%d",repeatMode);
        setBackImage(R.id.btnMode,name);
    }

    void createPlayer(){
        // The player gets mHandler so that its anAudio.MSG_PLAY_FINISH message reaches
        // onPlayFinish.
        readAudio = new anAudio(this,mHandler);
        //设置播放速度, 0正常, 1:90%, 2:80%, 3:70%
        playSpeed = LocalDB.getPlaySpeed();
        // setPlaySpeed writes readAudio.playRate, so it must come after the player is created.
        setPlaySpeed();

        // Timer messages with MSG_WAIT_TIMER arrive on mHandler and drive onRefreshProgress.
        setTimer(100, true, mHandler, MSG_WAIT_TIMER);
        b.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled here; while playing, onRefreshProgress writes the
                // time text. Progress and max are in seconds, e.g. progress 75 of max 185 shows
                // the two as time strings.
                if (fromUser) {
                    String curTime = StrCls.secToTimeStr(progress);
                    String totalTime = StrCls.secToTimeStr(b.seekBar.getMax());
                    b.textTime.setText(String.format("%s/%s", curTime,totalTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                trackDragging = true;
                // Playback stops for the whole drag so the position can be set again on release.
                readAudio.stop();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int dragPos = seekBar.getProgress();
                // The seek bar works in seconds and the player in milliseconds, so 75 becomes
                // 75000.
                int pos = dragPos * 1000;
                if (readAudio.isReady())
                    readAudio.playWithPos(pos,seekBar.getMax());
                else {   // the end released the player: the file opens again, at the dropped position
                    readAudio.startPos = pos;
                    readAudio.playResOrFile(anUtils.AppPath, lastWaveFile);
                }
                // The play button follows whether the player actually became ready after the seek.
                setPlaying(readAudio.isReady());
                trackDragging = false;
            }
        });

    }

    //显示图像列表按键
    void showGridList(boolean show){
        // The list and the grid are never shown together; one is hidden whenever the other is
        // shown.
        setViewVisible(b.trackList,!show);
        setViewVisible(b.trackGrid,show);
    }

    //设置播放音频的锁定
    void setTrackListLock() {
        // Number of free lessons taken from the main config for this book's group, with 1 when
        // none is set.
        int lessonCount = AppData.getMainConfig("FreeLesson",
                LocalDB.getGroupId(LocalDB.getBookId()), 1);

        setLessonLock(lessonCount);
    }

    void setLessonLock(int lessonCount) {
        // A paid book unlocks every track, clears both LocalDB lock markers and adds the book to
        // the user's books, skipping the free-lesson rules below.
        if (LocalDB.isBookPay(LocalDB.getBookId())) {
            for (int i = 0; i < playCount; i++)
                playList.get(i).lock = false;

            LocalDB.lockPage = -1;
            LocalDB.lockLesson = -1;
            //会员直接加入书籍列表
            LocalDB.addMyBook(LocalDB.getBookId(), true,true);
            return;
        }
        //设置所有的锁定
        for (int i = 0; i < playCount; i++)
            playList.get(i).lock = true;

        //免费的模式需要进行设置
        if (!LocalDB.isFreePlay(LocalDB.getBookId()))
            return;

        // The first lessonCount tracks are unlocked, e.g. lessonCount 3 unlocks indices 0, 1 and
        // 2. The special case for the first track only matters when lessonCount is 0 or less,
        // since index 0 is otherwise already covered.
        for (int i = 0; i < playCount; i++) {
            if (i < lessonCount)
                playList.get(i).lock = false;
                //特殊处理
            else if (i == 0 && StrCls.find(playList.get(i).filename, "dora1_01.mp4"))
                playList.get(i).lock = false;
        }

        LocalDB.lockLesson = 1;
        LocalDB.lockPage = 1;
    }

    //更新播放的速度
    void setPlaySpeed(){
        // Speed setting 0 maps to rate 1, 1 to 0.9, 2 to 0.8 and any other value to 0.7.
        if (playSpeed == 0)
            readAudio.playRate = 1;
        else if (playSpeed == 1)
            readAudio.playRate = 0.9f;
        else if (playSpeed == 2)
            readAudio.playRate = 0.8f;
        else
            readAudio.playRate = 0.7f;

        String speeds = playSpeed==0?" X1":(playSpeed==1?"X0.9":(playSpeed==2?"X0.8":"X0.7"));
        b.btnSpeed.setText(speeds);
    }

    /**
     * Records the playing state and shows the pause image while playing and the play image
     * otherwise.
     */
    void setPlaying(boolean count){
        isPlaying = count;
        if (count==true)
            b.btnPlay.setBackgroundResource(R.drawable.btn_trackpause);
        else
            b.btnPlay.setBackgroundResource(R.drawable.btn_trackplay);
    }

    //检测当前是否被锁定
    boolean checkLessonLock(int index){
        // index must be within 0 to playCount - 1, otherwise playList.get throws.
        if (!playList.get(index).lock)
            return false;

        return true;
    }

    void DragThumb(int xpos) {
        // Maps a touch x to a time in milliseconds after a 10-pixel offset, e.g. xpos 110, a
        // finish time of 200000 and Right() of 1000 give 100 × 200000 / 1000 = 20000. The resume
        // only happens if the current track is still lastWaveFile.
        pausePos = (xpos - 10) * readAudio.getFinishTime() / Right();
        playAudioTrack();
        setPlaying(true);
    }

    //播放指定的音频文件，先检测文件是否存在，如果不在则先进行下载
    void playAudioTrack(){
        // Highlights the track in the list before anything else, so the row shows even when
        // playback has to wait for a download.
        playListAdapter.setItemIndex(playIndex);
        PLAYFILE_INFO inf = playList.get(playIndex);
        String sName = inf.filename;
        if (StrCls.isEmpty(sName)){
            Debug.ShowError("playAudioTrack has not track");
            return;
        }
        // The player is stopped before either branch so that a resume or a new start never
        // overlaps the old sound.
        readAudio.stop();
        //如果是同一文件，从上次暂停的位置继续播放
        if (StrCls.isEquals(lastWaveFile,sName) && pausePos!=0 )
            readAudio.playWithPos((int)pausePos,-1);
        else{
            // For a new file, the name is written into play_down.ini and the download check
            // starts; playback begins later from CheckSuccess when nothing has to be fetched, or
            // from DownloadFinish once the files have arrived.
            readAudio.startPos = 0;
            waitOperate = "play";
            LocalDB.setPlayFileDown("play_down.ini",sName, true);
            String path = LocalDatabase.DataPath+"play_down.ini";
            // The size of the config file is passed to downloadBook as its count argument.
            int count = FileCls.getFileSize(path);
            downloadBook("play_down.ini",count);
        }

    }

    /**
     * Starts a file from its beginning and records it in lastWaveFile so that a later play can
     * resume it.
     */
    void playNow(String fileName){
        //直接播放
        pausePos = 0;
        readAudio.startPos = 0;
        readAudio.playResOrFile(anUtils.AppPath, fileName);
        lastWaveFile = fileName;

        // The finish time in milliseconds sets the seek bar maximum in seconds, e.g. 185400 gives
        // 185.
        int second = (int)readAudio.getFinishTime()/1000;
        b.seekBar.setMax(second);

    }

    void playVideoTrack(){
        PLAYFILE_INFO playItem = playList.get(playIndex);
        // The video is looked for under AppPath by its bare file name; if it is present it opens
        // at once, otherwise it is downloaded and DownloadFinish opens it.
        String saveName = FileCls.extractFileName(playItem.filename);

        String toPath = anUtils.AppPath + saveName;
        LocalDB.getPlayFileUrl(playItem.filename);
        if (FileCls.fileExists(toPath)) {
            showActivity(VideoActivity.class,0,
                    playList.get(playIndex).title,toPath);
        }
        else{

            downVideoFile();

        }

        //将当前的目录加入我的图书馆中
        LocalDB.addMyBook(LocalDB.getBookId(),LocalDB.isBookPay(LocalDB.getBookId()));
        //设置当前为最新打开的目录
        LocalDB.setRecentBook(LocalDB.getBookId());
    }
    //播放结束后继续播放下一曲
    void onPlayFinish(){
        // Mode 0 replays the same track from the start by clearing the pause position.
        if (repeatMode==0)
            pausePos = 0;
        else if (repeatMode==1) {
            //检测是否播放最后一曲以及是否收费
            if (playIndex < playCount-1 && checkLessonLock(playIndex + 1)) {
                readAudio.stop();
                setPlaying(false);
                return;
            }
            playIndex = (playIndex+1)%playCount;
            playListAdapter.setItemIndex(playIndex);
        }
        else if (repeatMode==2){
            //顺序播放，遇到锁定或最后一曲时停止
            if (playIndex + 1 < playCount && checkLessonLock(playIndex + 1)) {
                readAudio.stop();
                setPlaying(false);
                return;
            }
            playIndex++;
            if (playIndex>=playCount)
            {
                setPlaying(false);
                return;
            }
            playListAdapter.setItemIndex(playIndex);
        }

        //播放下一曲
        LocalDB.readStatus = 1;
        setTimer(500, false, mHandler, MSG_START_PLAY);
    }


    void downVideoFile() {
        PLAYFILE_INFO playItem = playList.get(playIndex);

        // The video file is always listed with true; the subtitle is listed with false, and only
        // when it names a file not yet present under DataPath.
        LocalDB.setPlayFileDown("video_down.ini",playItem.filename, true);
        if (!StrCls.isEmpty(playItem.subtitle)
                && !FileCls.fileExists(LocalDatabase.DataPath+playItem.subtitle))
            LocalDB.setPlayFileDown("video_down.ini",playItem.subtitle, false);
        String path = LocalDatabase.DataPath+"video_down.ini";
        int count = FileCls.getFileSize(path);
        downloadBook("video_down.ini",count);
    }
    //检测并下载配置文件中列出的文件，无需下载时返回true
    boolean downloadBook(String confName,int count){

        //取得下载的类型
        downType = StrCls.splitString(confName,".",2)[0];
        // Video groups download from videoRoot and all other groups from bookRoot.
        String netRoot;
        if (StrCls.isEquals(groupType,"video")) {
            netRoot = LocalDB.videoRoot;
        }
        else
            netRoot = LocalDB.bookRoot;
        //保存的路径和下载的配置文件
        if (httpUpdate==null) {
            httpUpdate = new HttpUpdate(netRoot, BaseDB.DataPath, confName, LocalDB.updateRes, mHandler);
        }
        // A positive checkUpdate result returns false at once; the library and recent-book updates
        // below run only otherwise.
        if (httpUpdate.checkUpdate(netRoot,BaseDB.DataPath, confName,count)>0) {
            return false;
        }

        //将当前的目录加入我的图书馆中
        LocalDB.addMyBook(LocalDB.getBookId(),LocalDB.isBookPay(LocalDB.getBookId()));
        //设置当前为最新打开的目录
        LocalDB.setRecentBook(LocalDB.getBookId());

        return true;
    }

    //进入封面图的书籍
    void enterPicBook(){
        // In picture-book lists the subtitle field carries the book id, copied into LocalDB
        // together with the title, tag and config details before the book is opened.
        PLAYFILE_INFO playItem = playList.get(playIndex);

        LocalDB.setBookId(playItem.subtitle);    //书籍的编号
        LocalDB.setBookName(playItem.title);    //书籍的名称
        LocalDB.bookTag = playItem.tag;            //书籍的标注
        LocalDB.bookConfig = playItem.bookConfig;//书籍的配置文件
        LocalDB.configSize = playItem.configSize;//配置文件的大小

        // Both opens read the book id set just above; either failure shows a message and leaves
        // the user on this screen.
        if (!LocalDB.openBookConfig(LocalDB.getBookId())){
            msgDlg("openBookConfig failed");
            return;
        }

        if (!LocalDB.openReadConfig(LocalDB.getBookId())){
            msgDlg("openReadConfig failed");
            return;
        }
        LocalDB.readStatus = 0;
        //从数据库中读入图书参数
        LocalDB.getUIInfo();
        //读取首页
        int pageIndex = LocalDB.getFirstPage();
        //设置阅读格式
        LocalDB.setPage(pageIndex);


        // Both lock markers are cleared before the reader opens.
        LocalDB.lockPage = -1;
        LocalDB.lockLesson = -1;
        showActivity(ReadActivity.class, 0);
    }
    //返回按钮的单击事件处理
    View.OnClickListener onbtnBackHomeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // readAudio is null outside wave mode, hence the check.
                if (readAudio!=null)
                    readAudio.stop();
                finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private void initTrackList(){
        // Tapped rows are handed to onTrackItemClick, which reads the row position from the view's
        // tag.
        playListAdapter = new TrackListAdapter(this,onTrackItemClick);
        b.trackList.setAdapter(playListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        b.trackList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        b.trackList.addItemDecoration(dividerItemDecoration);
        // The adapter holds the same PLAYFILE_INFO objects as playList, so lock and download flags
        // set on either appear after the next refresh.
        getPlayList();

        b.trackList.setVisibility(View.VISIBLE);
        b.trackList.bringToFront();

    }
    //取得播放列表
    public void getPlayList(){
        // Appends to the adapter without clearing it, so calling this twice would list every track
        // twice.
        for(int i =0; i<playCount;i++){
            playListAdapter.addItem(playList.get(i));
        }
    }
    //切换列表与封面图的显示
    View.OnClickListener onbtnShowListClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // Shows the list if the grid is visible and the grid otherwise.
                showGridList(!isVisible(b.trackGrid));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    //播放按钮的单击事件
    View.OnClickListener onbtnPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pausing saves the current position in milliseconds; the next play then resumes it
            // through playAudioTrack when the same file is still selected.
            if (isPlaying){
                pausePos = readAudio.getCurTime();
                readAudio.stop();
                setPlaying(false);
            }
            else{
                playListAdapter.setItemIndex(playIndex);
                playAudioTrack();
                // The button shows pause right away, even when playback still waits for a
                // download.
                setPlaying(true);
            }
        }
    };
    //播放速度设置按钮的单击事件
    View.OnClickListener onbtnSpeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // Speed changes are ignored while a download runs.
                if (downFlag)
                    return;
                // Cycles 0, 1, 2, 3 and back to 0.
                playSpeed = (playSpeed + 1) % 4;
                setPlaySpeed();
                //保存播放速度
                LocalDB.setPlaySpeed(playSpeed);
                // A playing track is restarted at its current position so that the new rate takes
                // effect.
                if (isPlaying){
                    pausePos = readAudio.getCurTime();
                    readAudio.stop();
                    readAudio.startPos = (int)pausePos;
                    // Played again from where it was, at the new speed.
                    readAudio.playResOrFile(anUtils.AppPath, playList.get(playIndex).filename);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    //播放模式按钮的单击事件
    View.OnClickListener onbtnModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //播放模式 0:重复当前曲目，1：列表循环,2:顺序播放到最后一曲
            repeatMode = (++repeatMode)%3;
            //保存重复播放的模式
            LocalDB.setRepeatMode(repeatMode);
            //格式化设置模式
            String name = String.format("repeatmode%d",repeatMode);
            setBackImage(R.id.btnMode,name);
        }
    };
    //播放列表的单击事件
    View.OnClickListener onTrackItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the row position in onBindViewHolder, and rows are in playList
            // order, so it is also the playList index.
            int index = StrCls.strToInt( v.getTag().toString());

            // A locked track shows a message that the content must be bought before it can be
            // played.
            if (checkLessonLock(index)) {
                msgDlg("当前内容需要付费，购买后才能播放。");
                return;
            }
            playIndex = index;
            playListAdapter.setItemIndex(playIndex);
            // Audio always starts from the beginning when a row is tapped, even if the same track
            // was paused.
            if (funcMode == TRACK_FUNC_WAVE) {
                pausePos = 0;
                readAudio.startPos = 0;
                playAudioTrack();
                setPlaying(true);
            }
            else if (funcMode == TRACK_FUNC_VIDEO)
                playVideoTrack();
            else if (funcMode == TRACK_FUNC_PICBOOK)
                downloadBook(playList.get(playIndex).bookConfig, playList.get(playIndex).configSize);
            else {
                PLAYFILE_INFO playItem = playList.get(playIndex);
                // In URL mode the track's filename is passed to WebActivity as what to open.
                showActivity(WebActivity.class,0,playItem.title,playItem.filename);
            }
        }
    };


    /**
     * Receives messages from HttpUpdate, anAudio and the timers; each exception is caught and
     * printed so one failing callback does not stop later messages.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == HttpUpdate.CHECK_SUCCESS) {
                    CheckSuccess();
                } else if (msg.what == HttpUpdate.DOWNLOAD_FINISH) {
                    DownloadFinish();
                } else if (msg.what == HttpUpdate.DOWNLOAD_SUCCESS) {
                    DownloadSuccess(((String)msg.obj));
                } else if (msg.what == MSG_START_PLAY) {
                    pausePos = 0;
                    playAudioTrack();
                } else if (msg.what == anAudio.MSG_PLAY_FINISH) {
                    onPlayFinish();
                } else if (msg.what == MSG_WAIT_TIMER) {
                    onRefreshProgress();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };


    void onRefreshProgress(){
        //拖动进度条时不刷新
        if (trackDragging) return;

        // The current time in milliseconds is shown and set on the seek bar in seconds, e.g.
        // 125000 ms becomes 125 and reads 02:05; the seek bar's max comes from playNow in the same
        // unit.
        readAudio.checkEndPos("Track");
        int curTime = readAudio.getCurTime()/1000;

        int curMinute = curTime/60;
        int curSecond = curTime%60;
        int finishTime = (int)readAudio.getFinishTime();
        finishTime = finishTime/1000;
        int totalMinute = finishTime/60;
        int totalSecond = finishTime%60;

        b.textTime.setText(String.format("%02d:%02d/%02d:%02d", curMinute, curSecond,totalMinute,totalSecond));
        b.seekBar.setProgress(curTime);

    }

    void CheckSuccess(){
        try {
            // Results for files to fetch show the wait info with totalSize/1024/30 as its second
            // argument, e.g. 3072000 bytes gives 100.
            if (checkOnly)
                return;
            Debug.ShowLog( String.format("fileCount:%d,totalSize:%d",httpUpdate.totalCount,httpUpdate.totalSize));
            if (httpUpdate.totalCount > 0 && httpUpdate.totalSize>0) {

                //开始检测文件，并下载
                showWaitInfo("正在下载...", httpUpdate.totalSize/1024/30);
                // downFlag blocks speed changes and lets DownloadSuccess report progress until
                // DownloadFinish clears it.
                downFlag = true;
                httpUpdate.start();
                startTime = StrCls.time();
            }
            else{
                // With nothing to download, a picture book opens and a play_down check plays the
                // track at once; other types do nothing here.
                if (StrCls.isEquals(groupType, "paypic")) {
                    enterPicBook();
                }
                else if (StrCls.isEquals(downType,"play_down")) {
                    clearWaitInfo();
                    //直接播放
                    playNow(playList.get(playIndex).filename);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void DownloadSuccess(String downFile){
        // Messages arriving when no download is running are ignored.
        if (!downFlag)
            return;
        if (httpUpdate != null) {
            int percent = httpUpdate.getProgress();
            Debug.ShowHint(String.format("Download:%d%%", percent));
            setWaitInfo(String.format("正在下载[%d%%]...", percent));

            //上报下载信息
            int downTime = StrCls.time()-startTime;
            String onlyName = FileCls.extractFileName(downFile);
            int fileSize = FileCls.getFileSize(onlyName);
            GlobalCache.vipPost.totalDownFile("video", onlyName,fileSize, downTime,mHandler);

        }
    }

    void DownloadFinish(){
        try {
            // Cleared first, so speed changes are allowed again even if a later step throws.
            downFlag = false;
            Debug.ShowHint("onDownloadFinish");
            clearWaitInfo();

            if (StrCls.isEquals(groupType, "paypic")) {
                enterPicBook();
            }
            else if (StrCls.isEquals(groupType, "video")) {
                // Video groups mark the track as downloaded and open it from AppPath plus its
                // filename.
                playList.get(playIndex).localDown = true;
                b.trackList.invalidate();

                String playTitle = playList.get(playIndex).title;
                String playFile = anUtils.AppPath+playList.get(playIndex).filename;

                showActivity(VideoActivity.class, 0, playTitle, playFile);

                LocalDB.isBookPay(LocalDB.getBookId());
            }
            else {
                //直接播放
                playNow(playList.get(playIndex).filename);
                //刷新最新的状态
                LocalDB.addMyBook(LocalDB.getBookId(),LocalDB.isBookPay(LocalDB.getBookId()));
                LocalDB.setRecentBook(LocalDB.getBookId());
                //刷新列表
                playListAdapter.setLocalDown(playIndex);

                LocalDB.isBookPay(LocalDB.getBookId());

            }

        }catch (Exception e){
            e.printStackTrace();
            // The wait info is cleared on failure as well, so it does not stay on screen.
            clearWaitInfo();
        }

    }

    //拖动起始事件
    float dragX;
    float dragPos;
    float startX;
    float trumbX;
    /**
     * Touches within 60 of either side are ignored. Above y 30 the touch jumps playback to x
     * through DragThumb; below it a drag start is recorded, e.g. Right() 1000 at 30000 of 120000
     * ms gives trumbX 10 + 250 = 260. y equal to 30 does nothing. It always returns false.
     */
    public boolean OnTouchDown(int x ,int y){
        startX = x;
        CGPoint p = DP(x, y);
        if (p.x <= 60 || p.x >= Right()-60)
            return false;
        if (p.y < 30)
            DragThumb(p.x);
        else if (p.y>30) {
            if (p.x <=60 || p.x >= Right()-120)
                return false;
            dragX = p.x;
            dragPos = readAudio.getCurTime();
            float timePos = readAudio.getFinishTime();
            trumbX = 10+Right() * dragPos/timePos;
        }
        return false;
    }

    /**
     * Adapter for the track list: keeps its own list of track objects, highlights one selected row
     * and forwards row taps to the listener passed in.
     */
    class TrackListAdapter extends RecyclerView.Adapter<TrackViewHolder> {
        private LayoutInflater inflater;
        private List<PLAYFILE_INFO> itemList = new ArrayList<PLAYFILE_INFO>();
        /**
         * -1 means no row is highlighted.
         */
        private int selectedItem = -1;
        private View.OnClickListener mOnItemClickLitener;
        public TrackListAdapter(Context context,View.OnClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            this.mOnItemClickLitener = clickListener;
        }

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.track_item, parent, false);
            return new TrackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, int position) {
            PLAYFILE_INFO playItem = itemList.get(position);
            holder.textTitle.setText(playItem.title);
            holder.textTime.setText(playItem.duration);
            setViewVisible(holder.imgLock,playItem.lock);
            setViewVisible(holder.imgDown,playItem.localDown);

            // The position stored here is what onTrackItemClick parses back into the track index.
            holder.itemView.setTag(position);
            //选中文件
            if(position == selectedItem){
                holder.itemView.setBackgroundColor(0x600000ff);
                holder.itemView.setSelected(true);
            }
            else{
                holder.itemView.setBackgroundColor(0x00000000);
                holder.itemView.setSelected(false);
            }

            if(mOnItemClickLitener!=null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickLitener!=null)
                            mOnItemClickLitener.onClick(v);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        //添加一项
        public void addItem(PLAYFILE_INFO item) {
            itemList.add(item);
        }

        //设置项目的索引
        public void setItemIndex(int index){
            try{
                // notifyDataSetChanged re-binds every row so the old highlight is cleared and the
                // new one drawn.
                selectedItem = index;
                notifyDataSetChanged();    //需要刷新

            }catch (Exception e){
                e.printStackTrace();
            }
            selectedItem = index;
        }

        void setLocalDown(int index){
            // Sets the flag on the shared track object and re-binds rows so the downloaded icon
            // shows.
            itemList.get(index).localDown = true;
            notifyDataSetChanged();
        }
    }
    /**
     * Grid adapter that builds one view per track in its constructor and always returns those
     * views, ignoring convertView; lock icons show the lock state at construction time.
     */
    public class TrackGrideAdapter extends BaseAdapter {
        boolean itemChecked[];
        View[] itemViews ;
        public TrackGrideAdapter()
        {
            itemViews = new View[playCount];
            itemChecked = new boolean[playCount];
            for( int i=0; i<itemViews.length; i++ ){
                PLAYFILE_INFO playItem = playList.get(i);
                // The cover image name is the value StrCls.getParam returns for the file name at
                // index 0 with "." as separator, followed by ".jpg".
                String name = StrCls.getParam(playItem.filename,0,".");
                itemViews[i] = makeItemView(
                        playItem.title,name+".jpg",playItem.lock,i);
                itemChecked[i] = false;
            }
        }
        @Override
        public int getCount() {
            return itemViews.length;
        }

        @Override
        public View getItem(int position) {
            return itemViews[position];
        }

        private View makeItemView(String strTitle, String strPicFile,boolean lock,int index) {
            // Inflated without a parent because the view is kept in itemViews and handed out later
            // by getView.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.book_cell, null );

            ImageView imgLock = (ImageView)itemView.findViewById(R.id.imgLock);
            setViewVisible(imgLock,lock);

            // 加入封面
            Bitmap bmpPic = anUtils.getImageFileOrRes(strPicFile);
            ImageView itemImage = (ImageView)itemView.findViewById(R.id.imgBook);
            itemImage.setImageBitmap(bmpPic);
            // 加入题目
            TextView itemTitle = (TextView)itemView.findViewById(R.id.textView);
            itemTitle.setText(strTitle);
            //视频不需要显示页索引
            TextView itemValue = (TextView)itemView.findViewById(R.id.textView2);
            // The page text and the selection mark of the cell layout stay hidden here.
            itemValue.setVisibility(View.INVISIBLE);
            //隐藏选择框
            ImageView itemCheck = (ImageView)itemView.findViewById(R.id.imgCheck);

            itemCheck.setVisibility( View.INVISIBLE );

            return itemView ;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return itemViews[position];
        }

        //设置指定项是否需要锁定
        public void setItemLock(int index,boolean lock){
            // Changes only the cached view; the track's own lock flag is left as it is.
            View item = getItem(index);
            ImageView imgLock = (ImageView)item.findViewById(R.id.imgLock);
            if (lock)
                imgLock.setVisibility(View.VISIBLE);
            else
                imgLock.setVisibility(View.INVISIBLE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Same action as onTrackItemClick, but without setting the list highlight first; in wave mode
     * playAudioTrack still sets it.
     */
    void onTrackCellClick(int index){
        if (checkLessonLock(index)) {
            msgDlg("当前内容需要付费，购买后才能播放。");
            return;
        }

        //记录当前的播放索引
        playIndex = index;

        if (funcMode == TRACK_FUNC_WAVE) {
            pausePos = 0;
            readAudio.startPos = 0;
            playAudioTrack();
            setPlaying(true);
        }
        else if (funcMode == TRACK_FUNC_VIDEO)
            playVideoTrack();
        else if (funcMode == TRACK_FUNC_PICBOOK)
            downloadBook(playList.get(playIndex).bookConfig,playList.get(playIndex).configSize);
        else {
            PLAYFILE_INFO playItem = playList.get(playIndex);
            showActivity(WebActivity.class,0,playItem.title,playItem.filename);
        }

    }

    void initTrackGrid(GridView gridView){
        // Tablets get 4 grid columns and other devices 3.
        if (anUtils.isPad())
            gridView.setNumColumns(4);
        else
            gridView.setNumColumns(3);
        trackGridAdapter = new TrackGrideAdapter();
        gridView.setAdapter(trackGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from the tap is swallowed, so a failed action leaves the grid as
                // it was.
                try{
                    onTrackCellClick(position);

                }catch (Exception e){

                }
            }
        });
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.printf("Test");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }


    /**
     * Holds a track row's title, time, lock icon and downloaded icon, found once when the holder
     * is created.
     */
    class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        TextView textTime;
        ImageView imgLock;
        ImageView imgDown;
        public TrackViewHolder(View itemView) {
            super(itemView);
            textTitle = (TextView)itemView.findViewById(R.id.textTitle);
            textTime = (TextView)itemView.findViewById(R.id.textTime);
            imgLock = (ImageView)itemView.findViewById(R.id.imgLock);
            imgDown = (ImageView)itemView.findViewById(R.id.imgDown);
        }
    }
}
