/*
 * String dictionary filled from '|'-separated lines of a text file or from key=value lines of an
 * ini section, with keys and values trimmed and later duplicates overwriting earlier ones.
 * loadFile also remembers the file name, and from then on addVal and setVal append each new pair
 * to that file as a "key|val" line. Loading adds to the map and never clears it.
 */
package com.elnelor.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KVDic {
    private final Map<String, String> keyMap = new HashMap<>();
    String filename;

    public boolean isEmpty(){
        return keyMap.isEmpty();
    }

    public void loadFile(String _filename) {
        filename = _filename;
        List<String> sList = new ArrayList<>();
        FileCls.loadTextFile(filename, sList);
        for (int i = 0; i < sList.size(); i++) {
            String sLine = sList.get(i);
            String[] tmpArr = StrCls.splitString(sLine, "|");
            if (tmpArr.length < 2) continue;
            keyMap.put(tmpArr[0].trim(), tmpArr[1].trim());
        }
    }

    /**
     * Splits each line at its first '=': "a=" gives a="", a line starting with '=' is skipped, and
     * filename is left unchanged.
     */
    public void readIniList(String filename, String section) {
        List<String> sList = CacheDB.readIniList(filename, section);
        for (int i = 0; i < sList.size(); i++) {
            String sLine = sList.get(i);
            int iPos = StrCls.indexOf(sLine, "=");
            if (iPos > 0) {
                String key = StrCls.strCopy(sLine, 0, iPos);
                String val = iPos < sLine.length() - 1 ? StrCls.strCopy(sLine, iPos + 1, sLine.length() - iPos - 1) : "";
                keyMap.put(key.trim(), val.trim());
            }
        }
    }

    public String getVal(String key) {
        String s = keyMap.get(key);
        // A missing key and an empty value both give "", so addVal and setVal treat a key with an
        // empty value as absent.
        if (StrCls.isEmpty(s)) return "";
        return s;
    }

    /**
     * Adds only when the key has no value yet; an existing value is kept.
     */
    public void addVal(String key, String val) {
        if (StrCls.isEmpty(getVal(key))) {
            keyMap.put(key.trim(), val.trim());
            if (!StrCls.isEmpty(filename)) {
                FileCls.appendTextFile(filename, key + "|" + val);
            }
        }
    }

    /**
     * Replacing an existing value changes only the map; a line is appended to the file only when
     * the key was absent.
     */
    public void setVal(String key, String val) {
        if (StrCls.isEmpty(getVal(key))) {
            keyMap.put(key.trim(), val.trim());
            if (!StrCls.isEmpty(filename)) {
                FileCls.appendTextFile(filename, key + "|" + val);
            }
        } else {
            keyMap.remove(key);
            keyMap.put(key.trim(), val.trim());
        }
    }
}
