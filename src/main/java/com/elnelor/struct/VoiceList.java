/*
 * Groups the voices for one language, parsing a pipe-separated string into one VoiceInfo per
 * entry.
 */
package com.elnelor.struct;

import com.elnelor.common.StrCls;

import java.util.ArrayList;
import java.util.List;

public class VoiceList {
//语言类型
    public String language;
    List<VoiceInfo>list = new ArrayList<VoiceInfo>();
    VoiceList(String language,String str)
    {
        this.language = language;
        // Each piece must follow the comma layout VoiceInfo expects.
        String []list = StrCls.splitString(str, "|");
        for(int i=0;i<list.length;i++)
        {
            this.list.add(new VoiceInfo(list[i]));
        }
    }
}
