/*
 * Parses one "id,text,speed" entry; speed is read with 1 passed as its fallback value.
 */
package com.elnelor.struct;

import com.elnelor.common.StrCls;

public class VoiceInfo {
    public String voiceId;
    public String text;
    // 语速，缺省为1
    public  float speed;
    VoiceInfo(String str)
    {
        String[] list = StrCls.splitString(str, ",", 3);
        voiceId = list[0];
        text = list[1];
        speed = StrCls.strToFloat(list[2], 1);
    }
}
