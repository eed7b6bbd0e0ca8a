/*
 * Plain holder for one exam question with its audio reference, font size, answer choices and
 * marking state.
 */
package com.elnelor.struct;

import java.util.ArrayList;
import java.util.List;

public class EXAM_QUEST_INFO {
    public int index;
    public String word;
    public int error;
    public String quest;
    public String answer;
    public int wavePos;
    public String waveFile;
    public int fontSize;
    public String content;
    public int type;
    public int ansCount;
    /**
     * Starts empty, so choices can be added without a null check.
     */
    public List<String> ansList = new ArrayList();
    public boolean mark;
}
