/*
 * Builds and parses flat key/value messages: each pair is written as key, kvSplit, value, and
 * pairs are separated by listSplit, by default ':' and '|'. Entries stay in kvList in insertion
 * order and may repeat; getString and setString match keys through StrCls.compareCase and act on
 * the first match. encode can put a "KVCode" header pair in front. decode does not strip it, so a
 * decoded header becomes an ordinary pair with the key "KVCode".
 */
package com.elnelor.common;

import java.util.ArrayList;
import java.util.List;

public class KVCode {
    List<KeyVal> kvList = new ArrayList<>();
    /**
     * Chooses the header word in encode: Request when true, Response when false.
     */
    boolean request = true;
    boolean needHead = true;
    String listSplit = "|";
    String kvSplit = ":";

    public KVCode() {
        kvList.clear();
        listSplit = "|";
        kvSplit = ":";
    }

    /**
     * Leaves request at true, so a header, when enabled, reads Request.
     */
    public KVCode(boolean _addHead, String _listSplit, String _kvSplit) {
        listSplit = _listSplit;
        kvSplit = _kvSplit;
        needHead = _addHead;
    }

    public void clear() {
        kvList.clear();
    }

    public String encode() {
        List<String> sList = new ArrayList<>();
        String headInfo;
        if (needHead) {
            if (request) {
                headInfo = ("KVCode" + kvSplit + "Request" + listSplit);
            } else {
                headInfo = ("KVCode" + kvSplit + "Response" + listSplit);
            }
        } else {
            headInfo = "";
        }
        for (int i = 0; i < kvList.size(); i++) {
            String sLine = kvList.get(i).key + kvSplit + kvList.get(i).val;
            sList.add(sLine);
        }
        return headInfo + StrCls.combineList(sList, listSplit, 100);
    }

    /**
     * Replaces all entries with those parsed from sCode and returns their count. Example:
     * "cmd:login|t:12:30|flag" gives cmd=login, t="12:30" (split at the first kvSplit only) and
     * flag="". A piece starting with kvSplit becomes a key in full with an empty value, and empty
     * pieces are skipped.
     */
    public int decode(String sCode) {
        kvList.clear();
        String[] values = StrCls.splitString(sCode, listSplit);
        for (int i = 0; i < values.length; i++) {
            int iPos = values[i].indexOf(kvSplit);
            if (iPos > 0) {
                String key = StrCls.strCopy(values[i], 0, iPos);
                String val = StrCls.strCopy(values[i], iPos + 1, values[i].length() - iPos - 1);
                addVal(key, val);
            } else if (!StrCls.isEmpty(values[i])) {
                addVal(values[i], "");
            }
        }
        return kvList.size();
    }

    public void addVal(String key, String val) {
        KeyVal kv = new KeyVal();
        kv.key = key;
        kv.val = val;
        kvList.add(kv);
    }

    public void addVal(String key, int value) {
        addVal(key, StrCls.intToStr(value));
    }
    public void addVal(String key, boolean value) {
        addVal(key, StrCls.boolToStr(value));
    }

    public String getString(String key, String defaultVal) {
        for (int i = 0; i < kvList.size(); i++) {
            if (StrCls.compareCase(kvList.get(i).key, key) == 0) {
                return kvList.get(i).val;
            }
        }
        return defaultVal;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public int getInteger(String key, int defaultVal) {
        // A missing key returns the default as text, and parsing falls back to the default when
        // the stored text is not a number.
        return StrCls.strToInt(getString(key, StrCls.intToStr(defaultVal)), defaultVal);
    }

    public int getInteger(String key) {
        return getInteger(key, 0);
    }

    public boolean getBool(String key) {
        // A missing key reads as "0".
        return StrCls.strToBool(getString(key, "0"));
    }

    public float getFloat(String key, float defaultVal) {
        return StrCls.strToFloat(getString(key, ""), defaultVal);
    }

    /**
     * Updates the first matching entry; a missing key is added only when val is not empty.
     */
    public void setString(String key, String val) {
        for (int i = 0; i < kvList.size(); i++) {
            if (StrCls.compareCase(kvList.get(i).key, key) == 0) {
                kvList.get(i).val = val;
                return;
            }
        }
        if(!StrCls.isEmpty(val)){
            addVal(key, val);
        }
    }

    public void setInteger(String key, int val) {
        setString(key, "" + val);
    }

    /**
     * Clears earlier entries first and leaves info out when it is empty. Example with the default
     * constructor: codeResp("login","ok") gives "KVCode:Request|cmd:login|status:ok".
     */
    public String codeResp(String cmd, String status, String info) {
        kvList.clear();
        addVal("cmd", cmd);
        addVal("status", status);
        if (!StrCls.isEmpty(info)) {
            addVal("info", info);
        }
        return encode();
    }

    public String codeResp(String cmd, String status) {
        return codeResp(cmd, status, "");
    }


}
