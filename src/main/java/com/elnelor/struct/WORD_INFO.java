/*
 * Plain holder for one vocabulary word: English and Chinese text, each with a track string,
 * position and list, plus marking flags.
 */
package com.elnelor.struct;

public class WORD_INFO {
    public String waveFile;
    public int index;
    public boolean error;
    public boolean mark;
    public String english;
    public String enTrack;
    public int enPos;
    public String enList;
    public String yinbiao;
    public String chinese;
    public String chTrack;
    public int chPos;
    public String chList;
    public String chFill;
}
