/*
 * Turns text into speech audio and plays it. playText sends the text to GlobalCache.aiPost with
 * mHandler as the reply target. onPostDataResp reads the reply's speechInfo, a
 * "voice#extension#key-size,key-size" string, and either plays at once or writes speech_down.ini
 * listing files to fetch, which HttpUpdate downloads after the reply's waitTime before playSpeech
 * runs. playSpeech builds a playlist of local files, and one MediaPlayer at a time plays them in
 * order, each completion calling playNext. The owner Handler gets MSG_SPEECH_COMPLETE when audio
 * is ready and MSG_PLAY_FINISH after the last track; owner, speechInfo, speechUrl and the player
 * are shared across these steps.
 */
package com.elnelor.ai;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;

import com.elnelor.common.CacheDB;
import com.elnelor.common.FileCls;
import com.elnelor.common.HttpUpdate;
import com.elnelor.common.KEY_VALUE;
import com.elnelor.common.KVCode;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;
import com.elnelor.data.GlobalCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

////////////////////////////////////////////////////////////////////////////////
// AI语音
////////////////////////////////////////////////////////////////////////////////

public class AISpeech {
    /**
     * Used only as a message code: the one-shot timer delivers it to mHandler, which routes it to
     * onTimeoutDownload.
     */
    static	int TIMEOUT_DOWNLOAD		= 100000;
    /**
     * Sent to owner when playNext runs past the last track, including at once for an empty
     * playlist.
     */
    public  static int MSG_PLAY_FINISH		= 2000;
    public  static int MSG_SPEECH_COMPLETE  = 20000;

    //external
    private Context context;
    /**
     * Replaced on every playSpeech or playText call, so replies and finish messages go to the most
     * recent caller.
     */
    private Handler owner = null;
    private MediaPlayer mediaPlayer;
    private List<String> mp3FilePaths;
    /**
     * Index into mp3FilePaths of the track being played; playNext resets it to 0 after the last
     * track.
     */
    private int currentTrackIndex;
    private List<KEY_VALUE> voiceList = new ArrayList<>();
    public  float playRate		= 1.0f;
    /**
     * Product of playRate and the voice's speed from voiceList, applied to each newly prepared
     * player.
     */
    private float realPlayRate	= 1.0f;
    public  int  status			= 0;		// 0空闲,1语音合成
    private String language	= "english";

    private HttpUpdate speechDown;
    /**
     * Last TextToSpeech reply, kept so the deferred download and onDownloadFinish can use it after
     * the timer fires.
     */
    private String speechInfo	= "";
    private String speechUrl	= "";

    public AISpeech(Context context, String language) {
        this.context = context;
        this.language = language;
        mp3FilePaths = new ArrayList<>();
        currentTrackIndex = 0;
    }

    // 更新播放列表
    public void updatePlaylist(List<String> filePaths) {
        mp3FilePaths.clear();
        mp3FilePaths.addAll(filePaths);
        currentTrackIndex = 0;
    }

    // 准备 MediaPlayer
    private void prepareMediaPlayer(Context context) {
        // Each track gets a fresh player, so the previous one is released first to free its native
        // resources.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mp3FilePaths.get(currentTrackIndex));
            mediaPlayer.prepare();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 检查API版本
                // Playback speed can only be set from API 23 (M) onward; older devices play at
                // normal speed.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(realPlayRate));
            }
            // Completion chains the tracks: each finished file triggers playNext, which prepares
            // and starts the next one or ends the list.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playNext(); // 播放下一首
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 播放
    public void play() {
        // An empty playlist ends at once, so the owner still gets MSG_PLAY_FINISH.
        if (mp3FilePaths.isEmpty()) {
            playNext();
            return;
        }
        // A player is prepared only when none exists or the index is out of range; otherwise a
        // paused player is resumed.
        if (mediaPlayer == null || currentTrackIndex >= mp3FilePaths.size()) {
            prepareMediaPlayer(context);
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    // 暂停
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    // 播放下一首
    public void playNext() {
        // Also true for an empty list (0 >= -1), so playback ends and MSG_PLAY_FINISH is still
        // sent.
        if (currentTrackIndex >= mp3FilePaths.size() - 1) {
            currentTrackIndex = 0;
            stop();
            anUtils.sendMessage(owner, MSG_PLAY_FINISH, "");
        } else {
            if (currentTrackIndex < 0) {
                currentTrackIndex = 0;
            } else {
                currentTrackIndex++;
            }
            // After this, mediaPlayer is non-null and the index is in range, so play() just starts
            // the new track.
            prepareMediaPlayer(context);
            play();
        }
    }

    // 停止
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    // 播放语音
    public void playSpeech(String info, Handler owner) {
        this.owner = owner;
        // Splits info into at most three parts: voice name, file extension and the comma-separated
        // queue, for example "v1#mp3#a1-2048,b2-0".
        String[] ss = StrCls.splitString(info, "#", 3);

        String voiceName = ss[0];
        String wavEx = ss[1];
        String queueText = ss[2];
        float speed = getSpeechSpeed(voiceName);
        // For example, playRate 1.0 and a voice speed of 1.2 give 1.2.
        realPlayRate = playRate * speed;
        AppData.showLog(String.format("playSpeech[%.1f]:%s", realPlayRate, info));

        List<String> fileList = getSpeechFileList(voiceName, wavEx, queueText);
        updatePlaylist(fileList);
        // A player left from the previous speech, playing or paused, is released so the new list
        // is prepared.
        stop();
        play();
    }

    // 播文本
    public void playText(String text, String voiceName, boolean isScript, Handler owner ) {
        this.owner = owner;
        // 取默认音色
        if (StrCls.isEmpty(voiceName) && voiceList.size()>0) {
            voiceName = voiceList.get(0).key;
        }
        // The reply comes back to mHandler as PostData.POST_KVCODE and is handled in
        // onPostDataResp.
        GlobalCache.aiPost.textToSpeech( text, voiceName, language, isScript, mHandler );
        status = 1;
    }

    // 获取语音文件列表
    List<String> getSpeechFileList(String key, String wavEx, String queueText) {
        List<String> fileList = new ArrayList<>();
        // Each entry is "key-size"; only the key is used here, so "a1-2048" with voice v1 and
        // extension mp3 maps to appPath + "v1_a1.mp3".
        String[] ss = StrCls.splitString(queueText, ",");
        for ( int i=0; i < ss.length; i++ ) {
            if (!StrCls.isEmpty(ss[i])) {
                String[] entry = StrCls.splitString(ss[i], "-", 2);
                String speechFile = String.format("%s_%s.%s", key, entry[0], wavEx);
                // Files of 1024 bytes or less are left out of the playlist, so missing or partial
                // downloads are skipped rather than played.
                if (FileCls.getFileSize(AppData.appPath+speechFile) > 1024) {
                    fileList.add(AppData.appPath+speechFile);
                }
            }
        }
        return fileList;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 音色列表
    public void clearVoiceList() {
        voiceList.clear();
    }

    public void setVoiceList(String voices) {
        // Voices are separated by "|" and each holds three comma fields; the first becomes the key
        // and the third the speed value. Entries are appended, so clearVoiceList must run first to
        // replace the list.
        String[] ss = StrCls.splitString(voices, "|");
        for (int i = 0; i < ss.length; i++) {
            String[] fields = StrCls.splitString(ss[i], ",", 3);
            voiceList.add(new KEY_VALUE(fields[0], fields[2]));
        }
    }

    /**
     * Returns the speed of the first voice whose key matches, or 1.0 when none matches, with 1.0
     * also passed as the fallback for an unparsable value.
     */
    float getSpeechSpeed(String key) {
        float speed = 1.0f;
        for (int i = 0; i < voiceList.size(); i++) {
            if (StrCls.isEquals(key, voiceList.get(i).key)) {
                speed = StrCls.strToFloat(voiceList.get(i).val, 1.0f); //获取语速
                break;
            }
        }
        return speed;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 语音文件
    String getSpeechFile(String voiceName, String key, String wavEx) {
        String dir = "word";
        // Keys of exactly eight hex characters are grouped by their first two characters, e.g.
        // "3fa01b2c" with voice v1 gives "/english/v1/3f/v1_3fa01b2c.mp3"; any other key goes
        // under "word".
        if (StrCls.isHex(key) && key.length()==8) {
            dir = StrCls.strCopy(key, 0, 2);
        }
        return String.format("/%s/%s/%s/%s_%s.mp3", language, voiceName, dir, voiceName, key );
    }

    // 书本语音下载文件
    void setBookSpeechDownFile( String fn, String speechInfo) {
        String[] ss = StrCls.splitString(speechInfo, "#");
        // A speechInfo without all three parts writes no list at all.
        if (ss.length < 3) return;
        String voiceName = ss[0];
        String queueText = ss[2];
        List<String> downFiles = new ArrayList<>();
        String[] entries = StrCls.splitString(queueText, ",");

        for (int i = 0; i < entries.length; i++) {
            if (!StrCls.isEmpty(entries[i])) {
                String[] entry = StrCls.splitString(entries[i], "-", 2);
                String fileKey = entry[0];
                int fileSize = StrCls.strToInt(entry[1]);
                String speechFile = String.format("/%s_%s.mp3", voiceName, fileKey);
                // An entry is listed for download when the local file's size differs from the
                // expected size, so a missing file is listed too unless the expected size equals
                // what getFileSize returns for it.
                if ( FileCls.getFileSize(FileCls.extractFileName(speechFile)) != fileSize) {
                    downFiles.add(String.format("%s|%d", speechFile, fileSize));
                }
            }
        }
        // Each line has the form "path|size", the list format HttpUpdate is given in
        // downBookSpeech.
        CacheDB.saveTextFile(fn, downFiles);
    }

    // 生成语音下载文件
    boolean setSpeechDownFile(String fn, String speechInfo) {
        String[] ss = StrCls.splitString(speechInfo, "#");
        if (ss.length < 3) return false;
        String voiceName = ss[0];
        String wavEx = ss[1];
        String queueText = ss[2];
        List<String> downFiles = new ArrayList<>();
        List<String> retryKeys = new ArrayList<>();

        String[] entries = StrCls.splitString(queueText, ",");
        for ( int i=0; i < entries.length; i++ ) {
            if (!StrCls.isEmpty(entries[i])) {
                String[] entry = StrCls.splitString(entries[i], "-", 2);
                String fileKey = entry[0];
                int fileSize = StrCls.strToInt(entry[1]);
                // A size of 0 in the reply defers the key to the retry loop below instead of
                // comparing sizes.
                if ( fileSize == 0 ) {
                    retryKeys.add( fileKey );
                } else {
                    String speechFile = getSpeechFile( voiceName, fileKey, wavEx );
                    if ( FileCls.getFileSize(FileCls.extractFileName(speechFile)) != fileSize) {
                        downFiles.add(String.format("%s|%d", speechFile, fileSize));
                    }
                }
            }
        }

        // 重试,永久下载
        for ( int i=0; i<retryKeys.size(); i++ ) {
            String speechFile = getSpeechFile( voiceName, retryKeys.get(i), wavEx );
            if ( FileCls.getFileSize(FileCls.extractFileName(speechFile)) < 1024 ) {
                // Deferred keys are written with size 1 and only when the local file is under 1024
                // bytes.
                downFiles.add(String.format("%s|1", speechFile));
            }
        }

        // A false return tells onPostDataResp that every file is already in place, so it can play
        // without downloading.
        if ( downFiles.size()>0 ) {
            CacheDB.saveTextFile( fn, downFiles );
            return true;
        }
        return false;
    }

    // 0:全部文件存在,1:部份不存在,2:全部不存
    public int speechExists(String speechInfo) {
        String[] ss = StrCls.splitString(speechInfo, "#");
        // Returns 2 for a malformed string, an empty voice or extension, or the first entry with
        // size 0, which stops the scan; returns 1 when any file's size differs, and 0 when all
        // match.
        if (ss.length < 3) return 2;
        String voiceName = ss[0];   // key
        String wavEx = ss[1];
        if ( StrCls.isEmpty(voiceName) || StrCls.isEmpty(wavEx) ) {
            return 2;
        }
        String queueText = ss[2];
        int ret = 0;

        String[] entries = StrCls.splitString(queueText, ",");
        for ( int i=0; i < entries.length; i++ ) {
            if (!StrCls.isEmpty(entries[i])) {
                String[] entry = StrCls.splitString(entries[i], "-", 2);
                String fileKey = entry[0];
                int fileSize = StrCls.strToInt(entry[1]);
                if ( fileSize == 0 ) { //全部不存在 ( 2 )
                    ret = 2;
                    break;
                }
                String speechFile = String.format("%s_%s.%s", voiceName, fileKey, wavEx );
                if ( FileCls.getFileSize(speechFile) != fileSize) {
                    ret = 1; //( 1 )部份存在
                }
            }
        }
        return ret;
    }

    // 下载语音文件集合
    public void downBookSpeech( String downUrl, String speechInfo ) {
        // 生成下载文件
        setBookSpeechDownFile( "speech_down.ini", speechInfo );
        // HttpUpdate reports to mHandler: CHECK_SUCCESS starts the download in onCheckSuccess and
        // DOWNLOAD_FINISH leads to onDownloadFinish.
        speechDown = new HttpUpdate(downUrl, AppData.appPath, "speech_down.ini", true, mHandler);
        speechDown.checkUpdate(-1);
    }

    public void setTimer( int delay, boolean repeat, Handler owner, int what ) {
        new fsTimer( delay, repeat, owner, what );
    }

    ///////////////////////////////////////////////////////////////////////////
    // 数据应答
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Exceptions from any handler step are caught and printed, so a bad reply does not
            // propagate out of the message loop.
            try {
                if (msg.what == HttpUpdate.CHECK_SUCCESS) {
                    onCheckSuccess();
                } else if (msg.what == HttpUpdate.DOWNLOAD_FINISH) {
                    String fileName = (String) msg.obj;
                    onDownloadFinish(fileName);
                } else if (msg.what == HttpUpdate.DOWNLOAD_SUCCESS) {
                } else if (msg.what == PostData.POST_KVCODE) {
                    onPostDataResp((String) msg.obj);
                } else if (msg.what == TIMEOUT_DOWNLOAD) {
                    onTimeoutDownload();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    void onPostDataResp( String response ) {
        KVCode kvCode = new KVCode();
        kvCode.decode(response);
        if (StrCls.isEquals(kvCode.getString("cmd"), "TextToSpeech")) {
            String sessionId = kvCode.getString("sessionId");
            speechInfo = kvCode.getString("speechInfo");
            speechUrl = kvCode.getString("speechUrl");
            // waitTime is in seconds, defaulting to 3; for example 2.5 becomes a 2500 ms delay
            // before the download starts.
            float delay = kvCode.getFloat("waitTime", 3.0f) * 1000;
            if (setSpeechDownFile("speech_down.ini", speechInfo)) {
                AppData.showLog(String.format("[AISpeech] down delay:%.1f", delay));
                setTimer((int) delay, false, mHandler, TIMEOUT_DOWNLOAD);
            } else {
                // On this direct path the owner receives "sessionId:speechInfo", while
                // onDownloadFinish sends speechInfo alone.
                anUtils.sendMessage(owner, MSG_SPEECH_COMPLETE, sessionId + ":" + speechInfo);
                playSpeech(speechInfo, owner);
            }
        }
    }

    // 超及下载超时
    void onTimeoutDownload() {
        // Downloads the list that onPostDataResp wrote, from the speechUrl of that same reply.
        speechDown = new HttpUpdate(speechUrl, AppData.appPath, "speech_down.ini", true, mHandler);
        speechDown.checkUpdate(-1);
    }

    void onCheckSuccess() {
        try {
            AppData.showLog(String.format("fileCount:%d,totalSize:%d",
                    speechDown.totalCount, speechDown.totalSize));
            // When the check finds nothing to fetch, no download is started.
            if (speechDown.totalCount > 0) {
                speechDown.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    void onDownloadFinish(String fileName) {
        AppData.showLog("AISpeech downFinish");
        // The owner is told the audio is ready before playback starts, and the download list is
        // rebuilt from the files now on disk.
        anUtils.sendMessage(owner, MSG_SPEECH_COMPLETE, speechInfo);
        setSpeechDownFile("speech_down.ini", speechInfo);
        playSpeech(speechInfo, owner);
    }

    public static KeyGenParameterSpec.Builder newBuilder(String str, int i) {
        // Thin static wrapper that returns a new KeyGenParameterSpec.Builder for the given alias
        // string and purpose flags.
        return new KeyGenParameterSpec.Builder(str, i);
    }

    public static void noop() {
    }
}
