/*
 * Plain holder of the user's reading, playback and exam preferences, each stored as an int value.
 */
package com.elnelor.struct;

public class USERSET_INFO {
    public int clickMode;
    public int readChinese;
    public int showChinese;
    public int playInterval;
    public int showAnswer;
    public int autoNext;
    public int autoVideo;//自动显示视频
    public int showHot;
    public int playSpeed;
    public int autoHideBtn;
    public int showTrack;
    public int examTime;
    public int examCount;
}
