/*
 * Models one clickable hot spot: English and Chinese text, each with a CGRect area and a TrackInfo
 * audio reference, plus image, border and font settings. The text constructor parses a
 * pipe-separated line and toString writes that layout back, packing the settings with KVCode using
 * '#' and ':'. hasWave, getWaveFile and the video helpers read the parsed tracks and text.
 */
package com.elnelor.struct;

import com.elnelor.common.CGRect;
import com.elnelor.common.FileCls;
import com.elnelor.common.KVCode;
import com.elnelor.common.StrCls;

public class HOT_INFO {
    public String english = "";
    public String chinese = "";
    public String yinbiao = "";
    public CGRect enRect = new CGRect(0,0,0,0);
    public CGRect chRect = new CGRect(0,0,0,0);
    public TrackInfo enTrack = new TrackInfo();
    public TrackInfo chTrack = new TrackInfo();
    public String image = "";
    public String border = "";
    public String font = "";
    public String icon = "";
    public boolean mark = false;
    public boolean error = false;

    public int index = -1;

    public HOT_INFO() {

    }

    public HOT_INFO(String text) {
        // Fields by index: English rect, track, text, Chinese rect, track, text, then the settings
        // string.
        String[] list = StrCls.splitString(text, "|", 10);
        enRect = new CGRect(list[0]);
        enTrack = new TrackInfo(list[1]);
        english = list[2];
        chRect = new CGRect(list[3]);
        chTrack = new TrackInfo(list[4]);
        chinese = list[5];

        KVCode code = new KVCode(false, "#", ":");
        code.decode(list[6]);
        image = code.getString("image");
        border = code.getString("border");
        font = code.getString("font");
    }

    public String toString() {
        // Pipes in the English text become spaces so the line still splits into the same fields on
        // reading back.
        String str = enRect.toString() + String.format("|%s|", enTrack.toString()) + StrCls.replace(english, "|", " ");
        String param = getParam();
        // The Chinese part is written only if Chinese text, a Chinese track or settings exist;
        // otherwise the line ends after the English text.
        if (!StrCls.isEmpty(chinese) || !chTrack.isEmpty() || !StrCls.isEmpty(param)) {
            str += "|" + chRect.toString() + String.format("|%s|", chTrack) + StrCls.replace(chinese, "|", " ");
            if (!StrCls.isEmpty(param)) str += "|" + param;
        }
        return str;
    }

    private String getParam() {
        KVCode code = new KVCode(false, "#", ":");
        code.setString("image", image);
        code.setString("border", border);
        code.setString("font", font);
        return code.encode();
    }

    public String getWaveFile(boolean bChinese) {
        return (bChinese ? chTrack : enTrack).file;
    }

    public boolean hasWave(boolean bChinese) {
        if (!bChinese) {
            return !enTrack.isEmpty() || !StrCls.isEmpty(english);
        }
        return !chTrack.isEmpty() || !StrCls.isEmpty(chinese);
    }

    /**
     * A video hot spot needs an mp4 English track and 'video' in the English text, which then
     * carries comma-separated descriptor fields.
     */
    public boolean isVideo() {
        return StrCls.isEquals(FileCls.extractFileExt(enTrack.file), "mp4") && StrCls.find(english, "video");
    }

    public String getVideoType()
    {
        if(!isVideo())return "";
        return StrCls.trim(StrCls.getParam(english,2,","));
    }

    public String getVideoIcon()
    {
        if(!isVideo())return "";
        return StrCls.trim(StrCls.getParam(english,1,","));
    }
}
