/*
 * Collects name/value pairs and writes them out as SQL INSERT or UPDATE text. Each setField
 * appends a new field, so a name set twice appears twice, and Clear empties the list between
 * statements. Values from the int overload and the strings NOW(), GETDATE() and NULL (case
 * ignored) are written raw; every other string is single-quoted with its embedded quotes doubled.
 */
package com.elnelor.common;

import java.util.ArrayList;
import java.util.List;

public class SQLState {
     /**
      * Type tags stored in fieldInfo.type by the two setField overloads.
      */
     static int TYPE_STRING=1;
     static int TYPE_INT=0;

    private List<fieldInfo> fields = new ArrayList<fieldInfo>();

    public void Clear(){
        fields.clear();
    }

    public void setField(String name, String value) {
        fieldInfo info = new fieldInfo();
        info.name = name;
        info.value = value;
        info.type=TYPE_STRING;
        fields.add(info);
    }

    public void setField(String name, int value) {
        fieldInfo info = new fieldInfo();
        info.name = name;
        info.value = "" + value;
        info.type=TYPE_INT;
        fields.add(info);
    }

    /**
     * Example: setField("note","it's") and setField("age",30) give "insert into t (note,age)
     * values('it''s',30)".
     */
    public String CreateInsertSQL(String tableName){
        String v;
        String result="";
        List<String> fieldList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();
        for(int i=0;i<fields.size();i++){
            fieldInfo info=fields.get(i);
            if(info.type==TYPE_INT || info.value.equalsIgnoreCase("NOW()") || info.value.equalsIgnoreCase("GETDATE()")){
                v=info.value;
            }else if(info.value.equalsIgnoreCase("NULL")){
                v=info.value;
            }else {
                v = "'" + info.value.replace("'", "''") + "'";
            }
            valueList.add(v);
            fieldList.add(info.name);
        }
        result = String.format("insert into %s (%s) values(%s)", tableName,
                StrCls.combineList(fieldList,",",fieldList.size()),
                StrCls.combineList(valueList,",",valueList.size()));
        return result;
    }

    /**
     * suffix is pasted after "where" as it stands. Example: with the same fields and suffix
     * "id=5", the result is "update t set note='it''s',age=30 where id=5 ", trailing space
     * included.
     */
    public String CreateUpdateSQL(String tableName, String suffix){
        String result="";
        String v;
        List<String> valueList = new ArrayList<>();
        for(int i=0;i<fields.size();i++){
            fieldInfo info=fields.get(i);
            if(info.type==TYPE_INT || info.value.equalsIgnoreCase("NOW()") || info.value.equalsIgnoreCase("GETDATE()")){
                v=String.format("%s=%s",info.name,info.value);
            }else if(info.value.equalsIgnoreCase("NULL")){
                v=String.format("%s=%s",info.name,info.value);
            }else {
                v=String.format("%s='%s'",info.name,info.value.replace("'", "''"));
            }
            valueList.add(v);
        }
        result = String.format("update %s set %s where %s ", tableName,
                StrCls.combineList(valueList,",",valueList.size()),
                suffix);
        return result;
    }

}
