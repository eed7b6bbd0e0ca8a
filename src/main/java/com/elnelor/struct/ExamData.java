/*
 * Holds one exam item; every field starts at a non-null default, so readers need no null checks
 * before use.
 */
package com.elnelor.struct;

import java.util.ArrayList;
import java.util.List;

public class ExamData {
    public int type = 0;
    public String word = "";
    public String quest = "";
    public TrackInfo wavePos=new TrackInfo();

    public List<String> ansList = new ArrayList();

    public String answer = "";
    public int result = 0;
    public boolean mark = false;
    public boolean error = false;
}
