/*
 * Holds a text file as a list of lines in dataList and reads and edits it as INI-style sections: a
 * [name] header followed by key = value or plain lines. The constructor loads either from the app
 * resources or, when a file of the same name exists under the app path from anUtils.getAppPath,
 * from that copy. Later writes go only to that app-path copy, so on the next non-resource load the
 * edited copy is used instead of the resource. Edits change dataList first, then append one line
 * or rewrite the whole file through saveFile. After setPersistence(false), only memory changes.
 */
package com.elnelor.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheFile {
    /**
     * Joined directly with filename to build the writable path; no separator is inserted here.
     */
    private String cachePath = "";

    public String filename = "";
    /**
     * Size reported by the last load or save; clear sets it to 0, and setConfig and setList leave
     * it at -1 after saving.
     */
    public int fileSize = 0;
    /**
     * When false, writeTextFile, appendTextFile and saveFile skip disk writes, while dataList
     * still changes.
     */
    private boolean persistence = true;

    /**
     * Every parsing method reads this list; loadFile and saveFile replace it with a new list, so a
     * reference a caller kept goes stale after those calls.
     */
    public List<String> dataList = new ArrayList<String>();

    public CacheFile(String szTextFile, boolean resFlag){
        // cachePath must be set before loadFile runs, because loadFile builds the cache path from
        // it.
        cachePath = anUtils.getAppPath();
        loadFile(szTextFile, resFlag); //resFlag为false时，如果cache目录中存在相同文件名，则会找到cache目录下的文件进行加载
    }

    private boolean fileExists(String szCacheFile ){
        return FileCls.fileExists( szCacheFile );
    }

    private int getFileSize(String szCacheFile){
        File file = new File( szCacheFile );
        // File.length gives 0 when the file does not exist.
        return (int) file.length();
    }

    private boolean writeTextFile(String szCacheFile, String szData){
        if( !persistence ){ //不保存，直接返回
            return true;
        }
        FileCls.writeTextFile( szCacheFile, szData );
        return true;
    }

    private void appendTextFile(String szCacheFile, String lineData){
        if( !persistence ){ //不保存，直接返回
            return ;
        }
        FileCls.appendTextFile( szCacheFile, lineData );
    }

    private List<String> loadTextFile(String szCacheFile ){
        List<String> result = new ArrayList<String>();
        FileCls.loadTextFile( szCacheFile, result, true );
        return result;
    }

    public void clear(){
        // Only memory is reset; the file on disk keeps its content until the next save.
        dataList.clear();
        fileSize = 0;
    }

    public void loadFile( String szTextFile, boolean resFlag ){
        filename = szTextFile;
        // A fresh list is created before loading, so lines from an earlier load are dropped rather
        // than merged.
        dataList = new ArrayList<String>();
        if( resFlag ) { //从res中加载直接加载，不管cache目录
            anUtils.loadResTextFile( szTextFile, dataList );
            fileSize = anUtils.getResSize(szTextFile);
        }
        else{
            String szCacheTextFile = cachePath + szTextFile;
            // Checked at cachePath + name, so a copy written earlier by saveFile or addLine takes
            // precedence over the resource.
            if( fileExists(szCacheTextFile) ){
                FileCls.loadTextFile( szCacheTextFile, dataList, true );
                fileSize = getFileSize(szCacheTextFile);
            } else {    //尝试从res加载
                anUtils.loadResTextFile( szTextFile, dataList );
                fileSize = anUtils.getResSize(szTextFile);
            }
        }
    }

    public void addLine(String line){
        dataList.add( line );
        String szCacheTextFile = cachePath + filename;
        // Only the new line is appended to disk, with no full rewrite, and fileSize is not updated
        // here.
        appendTextFile( szCacheTextFile, line );
    }

    public void saveFile(List<String> lines){
        // The copy is made first; setConfig and setList pass dataList itself, and the loop below
        // then walks the caller's old list rather than the new copy.
        dataList = new ArrayList<>( lines );
        if( !persistence ){ //不保存，直接返回
            return ;
        }

        StringBuilder sbContent = new StringBuilder("");
        for(String str : lines){
            sbContent.append(str);
            // Every line, the last included, ends with CRLF; for example ["[a]", "k = 1"] becomes
            // "[a]\r\nk = 1\r\n".
            sbContent.append("\r\n");
        }

        String szCacheTextFile = cachePath + filename;
        writeTextFile(szCacheTextFile, sbContent.toString());
        fileSize = getFileSize( szCacheTextFile );

    }

    private boolean isFilterLine(String line){
        // Callers pass trimmed lines, so whitespace-only lines and comments indented before // are
        // filtered too.
        if( line.isEmpty() )
            return true;
        return line.indexOf("//") == 0;

    }

    /**
     * Returns the index of the first header whose bracketed name, trimmed, equals szSection
     * (case-sensitive), or -1; for example the line "  [ net ]  " matches section "net".
     */
    private int getSectionIndex(String szSection){
        for ( int n = 0; n < dataList.size(); n++){
            String sLine = dataList.get(n).trim();
            if( isFilterLine(sLine) ) continue;
            //找到找Section
            if( sLine.startsWith("[") && sLine.endsWith("]")
                    && szSection.equals(sLine.substring(1, sLine.length() - 1).trim()) ){
                return n;
            }
        }
        return -1;
    }

    /**
     * Scans from the line after the header up to the next line starting with [; the first matching
     * key wins, and the line is split at its first =, so "url = a=b" yields "a=b" for key url. A
     * missing section or key returns szDefaultValue, but a present key with nothing after =
     * returns "".
     */
    public String getConfig(String szSection, String szKey, String szDefaultValue){
        //找到要读取的key对应的项
        int sectionIdx = getSectionIndex(szSection);
        if (sectionIdx < 0) {
            return szDefaultValue;
        }
        //对找到的section项，往下读取
        for(int n = sectionIdx + 1; n < dataList.size(); n++){
            String sLine = dataList.get(n).trim();
            // 跳过注释行
            if (isFilterLine(sLine))   continue;
            //已经找到下一个Section项
            if (sLine.startsWith("[") )
                break;
            //规则为：键=值，必权要存在等号，否则跳过
            if( sLine.contains("=") ){
                //从左向右寻找[=]号位置，以便获取“键”及对应的“值”
                int equalSignPosition = sLine.indexOf("=");
                //等号左侧为“键”，等号右侧为“值”
                String key = sLine.substring(0, equalSignPosition);
                //判断“键”是否与入参一样
                if( StrCls.isEquals( szKey, key.trim() ) ){
                    sLine = sLine.substring(equalSignPosition + 1);//获取等号位置的下一位
                    return sLine.trim();
                }
            }
        }
        //直到结尾都没有找到对应的“键”
        return szDefaultValue;
    }

    /**
     * Replaces an existing key line, inserts the key before the next header when it is absent, or
     * appends it when the section runs to the end of the list. A missing section is added at the
     * end after a blank line. Every written line has the form key + " = " + value, and key
     * matching here is case-sensitive.
     */
    public void setConfig(String szSection, String szKey, String szValue){
        int sectionIdx = getSectionIndex(szSection);
        if (sectionIdx >= 0) {
            int n = sectionIdx;
            while (true) {
                n++;
                //如果到文件结尾，还是没有找到该Section对应项，则添加到末尾
                if( n >= dataList.size() ) {
                    dataList.add(szKey + " = " + szValue);
                    break;
                }
                String sLine = dataList.get(n).trim();
                if (isFilterLine(sLine))   continue;
                if (sLine.startsWith("[") ) {
                    // Inserting at the next header's index puts the new line directly above that
                    // header, so it stays in this section; comment or blank lines just before the
                    // header remain above it.
                    dataList.add(n, szKey + " = " + szValue);
                    break;
                }
                if( sLine.contains("=") ){
                    int equalSignPosition = sLine.indexOf("=");
                    String key = sLine.substring(0, equalSignPosition);
                    if( szKey.equals(key.trim()) ){
                        dataList.set(n, szKey + " = " + szValue);
                        break;
                    }
                }
            }
        } else { //未找到Section项，则新加
            dataList.add( "" );
            dataList.add("[" + szSection + "]");
            dataList.add( szKey + " = " + szValue );
        }

        //写入文件中
        saveFile(dataList);
        fileSize = -1; //保存后刷新文件大小
    }

    /**
     * Collects every non-blank, non-comment line under the section, trimmed, stopping at the next
     * header; a missing section gives an empty list.
     */
    public List<String> getList(String szSection){
        //找到Section项对应的数据集
        int sectionIdx = getSectionIndex(szSection);
        if (sectionIdx < 0) {
            return new ArrayList<String>();
        }

        List<String> result = new ArrayList<String>();
        for(int n = sectionIdx + 1; n < dataList.size(); n++){
            String sLine = dataList.get(n).trim();
            if (isFilterLine(sLine))   continue;
            //进入下一个Section项
            if (sLine.startsWith("[") )     break;
            result.add( sLine );
        }
        return result;
    }

    /**
     * Replaces the body of a section with lines, adding the section at the end after a blank line
     * when it is missing. Example: ["[a]", "x", "y", "[b]"] with setList("a", ["z"]) becomes
     * ["[a]", "z", "[b]"].
     */
    public void setList(String szSection, List<String> lines){
        //找到该Section项对应的数据集
        int pos_sect_idx = getSectionIndex(szSection);
        if (pos_sect_idx < 0) { //新加Section项
            dataList.add( "" );
            dataList.add("[" + szSection + "]");
            dataList.addAll(lines);

            // Pointing past the end turns the cleanup loop below into a no-op for a newly added
            // section.
            pos_sect_idx = dataList.size();
        } else {
            //下一行做为数据开始行
            pos_sect_idx++;
            int n = 0;
            for ( n = 0; n < lines.size(); n++) {
                // Existing lines under the header, comments and blanks included, are overwritten
                // in order; once the next header or the end is reached, the remaining new lines
                // are inserted there.
                if( pos_sect_idx < dataList.size() && !dataList.get(pos_sect_idx).startsWith("[") ){
                    //设置原有项
                    dataList.set(pos_sect_idx, lines.get(n));
                } else { //添加到结尾
                    dataList.add(pos_sect_idx, lines.get(n));
                }
                pos_sect_idx++;
            }
        }
        //删除多余数据集
        while( pos_sect_idx < dataList.size() &&
                !dataList.get(pos_sect_idx).startsWith("[") ){
            // Removing at the same index shifts the next line into it, so the loop keeps testing
            // pos_sect_idx until it reaches a header or the end.
            dataList.remove( pos_sect_idx );
        }
        deleteEmptyLine();//删除原有空行

        //写入文件中
        saveFile(dataList);
        fileSize = -1; //刷新文件大小
    }

    //如果有空行，则删除
    private void deleteEmptyLine(){
        // Walks backwards so removals don't shift lines still to be checked, and skips index 0 and
        // the last line. A blank line survives only when the next line starts with [, which keeps
        // the single blank line that setConfig and setList put before a new header.
        for (int n = dataList.size() - 2; n > 0; n--){
            if( dataList.get(n).isEmpty() && !dataList.get(n + 1).startsWith("[") ){
                dataList.remove( n );
            }
        }
    }

    public void setPersistence(boolean v){
        persistence = v;
    }

}
