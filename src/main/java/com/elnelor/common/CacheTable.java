/*
 * Keeps an in-memory table of text records, each a string of fields separated by |, named by
 * position from the comma-separated list given to open. A cursor, recIndex, is moved with first,
 * next and fetch, and each fetch splits the current record into fieldList for getField to read.
 * Field values starting with BigVal are rebuilt from numbered pieces loaded with setBigValList.
 * Fields flagged "1" in the encryption list are decrypted on read, and query compares them in
 * encrypted form.
 */
package com.elnelor.common;

import java.util.ArrayList;
import java.util.List;

//缓存表
public class CacheTable {

    //表分隔符
    private static final String TEXTDB_SPLIT_CHAR = "|";

    public String filename;
    public String tableName;
    private List<String> fields = new ArrayList<String>();
    /**
     * Parallel to fields by index: "1" marks the field at the same position as encrypted, and a
     * field past the end of this list counts as not encrypted.
     */
    private List<String> fieldEnc = new ArrayList<String>();
    //key格式为：名称-序号
    private List<KeyVal> bigList = new ArrayList<KeyVal>();

    /**
     * Raw record strings in insertion order; recIndex indexes this list.
     */
    private List<String> dataList = new ArrayList<String>();
    /**
     * Fields of the last fetched record; getField writes expanded BigVal text back here, so later
     * reads of that field see the expanded value.
     */
    private List<String> fieldList = new ArrayList<String>();
    private int recIndex = 0;

    //打开内存表
    public void open(String filename_val, String tablename_val, String fields_val, String fieldEnc_val){
        filename = filename_val;
        tableName = tablename_val;
        StrCls.splitToList(fields_val, ",", fields);
        StrCls.splitToList(fieldEnc_val, ",", fieldEnc);
    }

    //一次性设置大数据列表，每行格式为：键=值
    public void setBigValList(List<String> li){
        // Each entry is expected as key=value, split at the first "=" so the value may hold more.
        // Both parts are kept trimmed; an entry without "=" has an empty value.
        for( String S : li ){
            String[] lis = StrCls.splitString(S, "=");
            String key = StrCls.trim( lis[0] );
            String val = StrCls.trim( StrCls.strCopy(S, lis[0].length() + 1, S.length()) );
            KeyVal k = new KeyVal(key, val);
            bigList.add(k);
        }
    }

    //插入数据项
    public void insert(String szSource){
        dataList.add(szSource);
    }

    //获取数据表，并拆分数据
    public void getRecord( int record_index ){
        // An out-of-range index leaves fieldList as it was.
        if( record_index >= 0 && record_index < dataList.size()){
            StrCls.splitToList(dataList.get(record_index), TEXTDB_SPLIT_CHAR, fieldList);

            //如果第一个字段含有“=”，则只保留等号后面的部分
            String[] lis = StrCls.splitString( fieldList.get(0), "=" );
            // For example, a record "id=7|bob" leaves fields [7, bob].
            if( lis.length > 1 )
                fieldList.set(0, StrCls.trim(lis[1]) );
        }
    }

    //提取某行记录
    public boolean fetch(int index){
        int n;
        if (index < 0)      n = recIndex;
        else                n = index;
        if (index >= dataList.size())
            return false;

        recIndex = n;
        getRecord(recIndex);
        return true;
    }

    //定位到第一条记录
    public void first(){
        fetch(0);
    }

    //查看是否已经到表尾
    public boolean eof(){
        // Each call also refetches the record at recIndex, so the loop in query sees fieldList
        // filled for the current row; eof turns true once next moves recIndex past the last
        // record.
        return !fetch(recIndex);
    }

    //获取字段索引
    public int getFieldIndex( String szField ){
        for ( int n = 0; n < fields.size(); n++ ){
            if( StrCls.isEquals(  StrCls.trim( fields.get(n) ),
                    StrCls.trim( szField ) ))
                return n;
        }
        return -1;
    }

    //获取大数据字段
    public String getBigVal( String bigField, int n ){
        for (KeyVal i : bigList) {
            if (StrCls.isEquals(i.key, bigField + "-" + StrCls.intToStr(n))) {
                return i.val;
            }
        }
        return "";
    }
    //获取大数据字段
    public String getBigVal( String bigField ){
        //格式为“名称-数量”，把各部分依次拼接
        String[] parts = StrCls.splitString(bigField, "-", 2);
        // For a value such as BigValA-3, pieces BigValA-0, BigValA-1 and BigValA-2 are joined in
        // order; a missing piece adds "".
        String bigName = parts[0];
        int n = StrCls.strToInt( parts[1] );

        StringBuilder sb = new StringBuilder("");
        for ( int i = 0; i < n; i++ ){
            sb.append( getBigVal(bigName, i) );
        }
        return sb.toString();
    }

    //获取数据表字段的值
    public String getField(String szField){
        //获得字段索引
        int n = getFieldIndex(szField);
        // An unknown field name gives "".
        if (n < 0)  return "";

        //如果是从big list中获取，则获取实际的大数据
        if( StrCls.indexOfCase(fieldList.get(n), "BigVal") == 0 ){
            String bigValue = getBigVal( fieldList.get(n) );
            fieldList.set(n, bigValue);
        }

        //如果在字段列表查到，并且是加密的字段，则解密后返回
        if( n < fieldEnc.size() &&
                StrCls.isEquals(fieldEnc.get(n), "1") ){
            return StrCls.DecryptString(fieldList.get(n), "");
        }
        //默认，则继续执行
        return fieldList.get(n);
    }

    //获取数据表内的整数型字段的值
    public int getIntField(String szField){
        return StrCls.strToInt( getField(szField) );
    }

    //查找是否存在该记录
    public boolean query(String szField, String szValue){
        int n = getFieldIndex(szField);
        if (n < 0)       return false;

        if( n < fieldEnc.size() &&
                StrCls.isEquals(fieldEnc.get(n), "1") ) {
            szValue = StrCls.EncryptString(szValue, "");
        }

        for( first(); !eof(); next() ) {
            if( StrCls.isEquals( fieldList.get(n), szValue ) ){
                return true;
            }
        }
        return false;
    }

    //定位到下一条记录
    public void next(){
        recIndex++;
    }

}
