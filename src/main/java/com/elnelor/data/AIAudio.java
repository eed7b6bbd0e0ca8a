/*
 * Plays the audio for a text item in English or Chinese. It either cuts a clip from a wave file,
 * or falls back to stored or synthesized speech through AISpeech when the track names no file or
 * the file is absent. initData must run before any play or stop call, because it creates the two
 * speech engines and the shared anAudio player. playRate scales English playback only.
 */
package com.elnelor.data;

import android.content.Context;
import android.os.Handler;

import com.elnelor.ai.AISpeech;
import com.elnelor.ai.AppData;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.common.anUtils;
import com.elnelor.struct.FLOAT_POINT;
import com.elnelor.struct.HOT_INFO;
import com.elnelor.struct.TrackInfo;

public class AIAudio {
    public float playRate= 1.0F;
    /**
     * Read once when the class initializes, so GlobalCache.LocalDB must already be set by then.
     */
    static LocalDatabase LocalDB = GlobalCache.LocalDB;
    private anAudio readAudio;
    private AISpeech enSpeech;
    private AISpeech chSpeech;
    public  void initData(Context context) {
        enSpeech = new AISpeech(context,"english");
        enSpeech.setVoiceList(AppData.enVoiceIdList);
        chSpeech = new AISpeech(context,"chinese");
        chSpeech.setVoiceList(AppData.chVoiceIdList);
        readAudio = new anAudio(context,null);
    }
    public int getCurTime() {
        return readAudio.getCurTime();
    }
    public boolean checkEnd(String event) {return readAudio.checkEndPos(event);}
    public void stop() {
        readAudio.stop();
        enSpeech.stop();
        chSpeech.stop();
    }
    public void playHot(String eventId, HOT_INFO hot, boolean isChinese, String owner,Handler msgHandler) {
        TrackInfo track = isChinese ? hot.chTrack: hot.enTrack;
        String text  = isChinese? hot.chinese:hot.english;
        playTrack(eventId,text,isChinese,track,owner,msgHandler);
    }
    public void playTrack(String eventId,String text,boolean isChinese,TrackInfo track,String owner,Handler msgHandler) {
        // Nothing plays when both the track and the text are empty.
        if( track.isEmpty() && StrCls.isEmpty(text)) return;
        // A track file of "aispeech", or no file at all, goes straight to speech.
        if( StrCls.isEquals(track.file,"aispeech") || StrCls.isEmpty(track.file) ) {
            playAISpeech(track.speech,text,isChinese,msgHandler); return;
        }
        int startPos,endPos;
        // A negative id means the track holds its own times. Otherwise the database gives seconds,
        // x for the start and y for the end, which are turned into milliseconds: x = 1.25 gives
        // 1250.
        if (track.id < 0  ) {
            startPos = track.getStartTime();
            endPos = track.getEndTime();
        }else {
            FLOAT_POINT point = LocalDB.getTrackPos(track.file, track.id);
            startPos = (int) (point.x * 1000F);
            endPos = (int) (point.y * 1000F);
        }
        String fileName = LocalDB.getWaveFile(track.file);
        readAudio.owner = owner;
        // Playback is stopped before the owner, rate and handler are swapped for the new clip.
        readAudio.stop();
        // Chinese plays at rate 1.0; playRate applies only to English.
        readAudio.playRate = isChinese ? 1.0F:playRate;
        readAudio.setHandler(msgHandler);
        // If the same file is already loaded, it only seeks. A new file gets its start and end set
        // before it loads. If the file is not found, playback falls back to speech.
        if( StrCls.isEquals(fileName,readAudio.curFile) ) {
            readAudio.playWithPos(startPos,endPos);
        }else if( anUtils.resExists(fileName) ) {
            readAudio.startPos = startPos;
            readAudio.endPos = endPos;
            readAudio.playResOrFile(anUtils.AppPath, fileName);
        } else {
            playAISpeech(track.speech, text, isChinese, msgHandler);
        }
    }
    public void playAISpeech(String speechId,String text,boolean isChinese,Handler msgHandler) {
        String voice;
        AISpeech speech;
        LocalDB.getBookId();
        // speechId is split on '#': field 0 is the voice and field 3 the repeat mode. A "pin"
        // voice uses the Chinese engine even for English text.
        voice = StrCls.getParam(speechId,0,"#");
        if( !isChinese && !StrCls.isEquals(voice,"pin")) {
            speech = enSpeech;
        }else {
            speech = chSpeech;
        }
        speech.playRate = isChinese ? 1.0F:playRate;
        // A result of 0 plays the stored speech. Any other result synthesizes the text, with the
        // third argument false only when the repeat mode is "whole".
        if( speech.speechExists(speechId)==0) {
            speech.playSpeech(speechId,msgHandler);
        }else {
            String repeat= StrCls.getParam(speechId,3,"#");
            speech.playText(text, voice, !StrCls.isEquals(repeat,"whole"),msgHandler);
        }
    }
    public  void playWithPos(int start,int end) {
        readAudio.playWithPos(start,end);
    }
}
