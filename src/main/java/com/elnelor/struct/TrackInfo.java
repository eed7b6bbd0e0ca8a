/*
 * Describes one audio reference as a file name plus either a numeric track id, a start-end time
 * range, or, for the file name aispeech, a speech text. The string constructor parses "file:rest"
 * and toString writes the same forms back.
 */
package com.elnelor.struct;

import com.elnelor.common.StrCls;

public class TrackInfo {
    public int id = -1;
    public String file = "";
    public String startTime = "";
    public String endTime = "";
    public String text = "";
    public boolean flag = false;
    public String speech = "";

    public TrackInfo() {

    }

    public TrackInfo(String str) {
        String[] list = StrCls.splitString(str, ":", 2);
        file = list[0];
        if (StrCls.isEquals(file, "aispeech")) speech = list[1];
        else {
            // A dash marks a time range, e.g. "a.mp3:1.5-3.2" sets startTime 1.5 and endTime 3.2;
            // otherwise the rest is read as a track id.
            if (StrCls.find(list[1], "-")) {
                String[] times = StrCls.splitString(list[1], "-");
                if (times.length >= 2) {
                    startTime = times[0];
                    endTime = times[1];
                } else {
                    System.out.println("TrackInfo:" + str);
                }
            } else {
                id = StrCls.strToInt(list[1]);//trkID
            }
        }
    }

    public String toString() {
        if (StrCls.isEmpty(file)) return "";
        if (StrCls.isEquals(file, "aispeech")) return file + ":" + speech;
        if (!StrCls.isEmpty(startTime)) return file + ":" + startTime + "-" + endTime;
        return file + ":" + id;//trkID
    }

    public int getStartTime() {
        // Times are kept as seconds in text; e.g. "1.5" gives 1500 milliseconds.
        return (int) (StrCls.strToFloat(this.startTime) * 1000);
    }

    public int getEndTime() {
        return (int) (StrCls.strToFloat(this.endTime) * 1000);
    }

    public boolean isEmpty() {
        return StrCls.isEmpty(this.file);
    }

    public boolean isSpeech() {
        // An empty file also counts as speech.
        return StrCls.isEquals(this.file, "aispeech") || StrCls.isEmpty(this.file);
    }
}
