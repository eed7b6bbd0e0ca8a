/*
 * Reads a UTF-8 INI-style file into m_data, a flat list of entries that each carry a section name,
 * key and value, and writes it back with save. Lookups and updates scan the list in order and
 * compare section and key names ignoring case. A value of (del) marks an entry as deleted: the
 * getters skip it and save leaves it out, so deletion reaches disk only after save. open sets the
 * file name that save writes to.
 */
package com.elnelor.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

public class ConfigFile {

    String filename;
    Vector<CONFIG_KV> m_data = new Vector<CONFIG_KV>();
    /**
     * When true, blank and // lines are dropped at load; when false, each is kept as an entry with
     * empty key and value, which save writes back as an empty line, so comment text is not kept.
     */
    public boolean maskEmptyLine=true;//屏蔽空行

    public boolean open(String filename_val) {
        filename = filename_val;

        // The list is cleared and filename set before the existence check, so a false return still
        // leaves an empty table bound to that name.
        m_data.removeAllElements();

        if( !FileCls.fileExists(filename) ) return false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            String tempString = null;
            m_data.removeAllElements();
            String sectionName = "";

            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                //去除两侧空格，如果为空行，跳过
                String szLine = tempString.trim();
                if (szLine.length() == 0 || szLine.indexOf("//") == 0) {
                    if (!maskEmptyLine) {
                        CONFIG_KV kv = new CONFIG_KV(); //直接加到队列，保存时写回文件
                        kv.ident = "";
                        kv.section = sectionName;
                        kv.val = "";	//值为空
                        m_data.add(kv);
                    }
                    continue;
                }
                if (szLine.charAt(0) == '[') { //如果是以'['起始，说明该串是段
                    // The name is the text between the first and last characters, untrimmed, so "[
                    // net ]" gives section " net "; lines before any header get section "".
                    sectionName = szLine.substring(1, szLine.length() - 1);
                    continue;
                }

                //寻找[=]号位置
                int position = szLine.indexOf("=");
                if (position < 0) { //如果没有[=]号，也直接加到队列中
                    CONFIG_KV kv = new CONFIG_KV();
                    kv.ident = "";
                    kv.section = sectionName;
                    kv.val = szLine;
                    m_data.add(kv);

                    continue;
                }
                // Split at the first =, so "a = b = c" gives key a and value "b = c".
                CONFIG_KV kv = new CONFIG_KV();
                kv.ident = szLine.substring(0, position).trim(); //取[=]之前的部分
                kv.val = szLine.substring(position + 1, szLine.length()).trim(); //取[=]之后的部分
                kv.section = sectionName;
                m_data.add(kv);
            }
            // One trailing empty entry, which occurs only when empty lines are kept, is dropped so
            // the file does not grow an extra blank line on each save.
            if( m_data.size() > 0 ){
                CONFIG_KV kv = m_data.get(m_data.size() - 1);
                if (kv.ident.equals("") && kv.val.equals(""))
                    m_data.remove( m_data.size() - 1 );
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Overwrites the whole file in UTF-8 and returns false on any exception.
     */
    public boolean writeTextFile(String path_val, String content){
        try {
            FileOutputStream fos = new FileOutputStream(path_val);
            OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
            //写入文本内容
            writer.write(content);
            writer.flush();//写完后，把缓冲区中存在的内容写入到文件中
            writer.close();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A header is written whenever the section differs from the previous one, ignoring case, so
     * entries for a, b, a give [a], [b], [a]. Entries with an empty section print no header and
     * fall under the last one written. Keyed entries are written as key = value, each line ending
     * in CRLF.
     */
    public boolean save() {
        String staff = "", sectionName = "";
        for (int i = 0; i < m_data.size(); i++) {
            CONFIG_KV kv = m_data.get(i);
            if (!kv.section.equals("")) {
                if (!sectionName.equalsIgnoreCase(kv.section)) {
                    sectionName = kv.section;
                    staff += "[" + sectionName + "]\r\n";
                }
            }
            if (!kv.val.equals("(del)")) { //值为(del)，则为删除
                if (kv.ident.equals(""))
                    staff += kv.val + "\r\n"; //没有键，直接写入值
                else
                    staff += kv.ident + " = " + kv.val + "\r\n";
            }
        }
        return writeTextFile(filename, staff);
    }

    /**
     * Counts every live entry of the section anywhere in the list, plain value lines and kept
     * empty lines included.
     */
    public int GetSectionCount(String section) {
        int count = 0;
        for (int i = 0; i < m_data.size(); i++) {
            CONFIG_KV kv = m_data.get(i);
            if (kv.val.equals("(del)")) continue; //值为(del)表示已删除，跳过
            if (kv.section.equalsIgnoreCase(section)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Starts at the first live entry of the section and appends to sect until an entry from
     * another section appears. Keyed entries are added as key=value without spaces. The return is
     * sect.size(), so it includes anything already in sect.
     */
    public int GetSection(String sectName, List<String> sect) {
        int pos = -1;
        for (int i = 0; i < m_data.size(); i++) {
            CONFIG_KV kv = m_data.get(i);
            if (kv.val.equals("(del)")) continue; //值为(del)表示已删除，跳过
            if (kv.section.equalsIgnoreCase(sectName)) {
                pos = i;
                break;
            }
        }
        if (pos < 0)  return 0;

        for (int i = pos; i < m_data.size(); i++) {
            CONFIG_KV kv = m_data.get(i);
            if (kv.val.equals("(del)")) continue; //值为(del)表示已删除，跳过
            if (kv.section.equalsIgnoreCase(sectName)) {
                if (kv.ident.equals(""))
                    sect.add(kv.val);
                else
                    sect.add(kv.ident + "=" + kv.val);
            } else break;
        }
        return sect.size();
    }

    /**
     * The first live match wins, and a value that StrCls.isEmpty accepts yields defaultval.
     */
    public String GetString(String section, String key, String defaultval) {
        for (int i = 0; i < m_data.size(); i++) {
            CONFIG_KV kv = m_data.get(i);
            if (kv.val.equals("(del)")) continue; //值为(del)表示已删除，跳过
            if (kv.section.equalsIgnoreCase(section) &&
                    kv.ident.equalsIgnoreCase(key)) {
                if( StrCls.isEmpty(kv.val) )
                    return defaultval;
                return kv.val;
            }
        }
        return defaultval;
    }

    public int GetInteger(String section, String key, int defval) {
        // The default is passed as text, so a missing key parses back to defval.
        String staff = GetString(section, key, Integer.toString(defval));
        return StrCls.strToInt(staff, defval);
    }

    /**
     * From the section's first entry onward, the new key is inserted before the first entry that
     * has an empty key or belongs to another section; a matching key is updated in place instead,
     * (del) entries included. Example: entries (a,x), (a,"",note), (b,y) with
     * SetString("a","z","1") become (a,x), (a,z), (a,"",note), (b,y). A section not found is
     * appended at the end, and save then writes its header.
     */
    public boolean SetString(String section, String key, String val) {
        boolean fsect = false;
        for (int i = 0; i < m_data.size(); i++) {
            CONFIG_KV kv = m_data.get(i);
            if (kv.section.equalsIgnoreCase(section)) {
                fsect = true;
            }
            if (fsect) {
                if (!kv.section.equalsIgnoreCase(section) || kv.ident.equals("")) {
                    CONFIG_KV item = new CONFIG_KV();
                    item.section = section;
                    item.ident = key;
                    item.val = val;
                    m_data.insertElementAt(item, i);
                    return true;
                }
                if (kv.ident.equalsIgnoreCase(key)) {
                    kv.val = val;
                    m_data.set(i, kv);
                    return true;
                }
            }
        }
        CONFIG_KV item = new CONFIG_KV();
        item.section = section;
        item.ident = key;
        item.val = val;
        m_data.add(item); //----若所查找的段落名不存在，则在文件尾增加该段落
        return true;
    }

    public boolean SetInteger(String section, String key, int value) {
        return SetString(section, key, Integer.toString(value));
    }

    /**
     * Returns the value of the pos-th live entry of the section, counting from 0 across the whole
     * list and ignoring keys; with entries k1=v1, k2=v2, pos 1 gives v2, and a position out of
     * range gives "".
     */
    String GetString(String sectName, int pos) {
        int count = 0;
        for (int i = 0; i < m_data.size(); i++) {
            CONFIG_KV kv = m_data.get(i);
            if (kv.val.equals("(del)")) continue; //值为(del)表示已删除，跳过
            if (!kv.section.equalsIgnoreCase(sectName)) continue;
            if (count == pos) {
                if (kv.section.equalsIgnoreCase(sectName))
                    return kv.val;
                else
                    return "";
            }
            count++;
        }
        return "";
    }

}
