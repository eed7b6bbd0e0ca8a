/*
 * Holds one table in memory: column names, per-column encryption flags, decrypted records, a
 * cursor and a buffer of staged edits. Callers position the cursor with Open, Fetch or Query, read
 * through GetField, stage values with SetField, then call Insert or Update. With autoCommit set,
 * Insert and Update call the owning FileDB, which rewrites the whole file. Every positioning call,
 * Eof included, clears the staged values, so SetField must come after positioning and before
 * Insert or Update.
 */
package com.elnelor.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileTable {
	/**
	 * Caps each table at 50 columns; Fields, FieldEnc and setRecord are sized by it.
	 */
	private static int FIELD_MAX = 50;
	/**
	 * Separator between values on a record line.
	 */
	public static String TEXTDB_SPLIT_CHAR = "|";

	public String TableName;
	public int FieldCount;
	
	
	/**
	 * Cursor position; Next can move it past the last record, which Eof then reports.
	 */
	public int RecIndex;
	
	FileDB db;
	
	/**
	 * Refers to the same object held in dataList, so Update changes the stored record in place.
	 */
	RecordLine curRecord;
	/**
	 * Staged values; a null entry leaves that field unchanged on Update.
	 */
	RecordLine setRecord;
	

	/**
	 * Set to true in the constructor; nothing shown changes it.
	 */
	boolean autoCommit;
	
	/**
	 * Keys are lower-cased, so field lookups ignore case.
	 */
	Map<String, Integer> fieldMap;
	
	
	String Fields[] = new String[FIELD_MAX];
	/**
	 * A value of 1 marks a column that is stored encrypted in the file.
	 */
	int FieldEnc[] = new int[FIELD_MAX];
	
	List<RecordLine> dataList;

	public int getRecCount(){ return dataList.size();}

	public FileTable(FileDB d, String table) {
		setRecord = new RecordLine(FIELD_MAX);
		fieldMap = new ConcurrentHashMap<String, Integer>();
		
		dataList = new ArrayList<RecordLine>();
		db = d;
		TableName = table;
		autoCommit = true;
		
	}
	
	/**
	 * The list must hold at most FIELD_MAX names.
	 */
	public void setFieldName( String sInput ) {
		String[] flds = StrCls.splitString(sInput, ",");
		int i;
		for( i = 0; i < flds.length; i ++ ) {
			String fld = flds[i];
			Fields[i] = fld;
			fieldMap.put(fld.toLowerCase(), i);
		}
		FieldCount = flds.length;
	}
	
	public void setFieldEnc( String sInput ) {
		String[] enc = StrCls.splitString(sInput, ",");
		
		for( int i = 0; i < enc.length; i ++ ) {
			String fldEnc = enc[i];
			FieldEnc[i] = StrCls.strToInt(fldEnc);
		}
	}
	
	/**
	 * Fields flagged 1 are decrypted here, so records in memory are plain text.
	 */
	public void insertRecord(String s) {
		RecordLine r = new RecordLine();
		r.FieldList = StrCls.splitString(s, TEXTDB_SPLIT_CHAR);
		
		for( int i = 0; i < r.FieldList.length; i ++ ){
			if ( FieldEnc[i] == 1 ){
				r.FieldList[i] = StrCls.DecryptString(r.FieldList[i], "");
			}
		}
		dataList.add(r);
	}
	
	
	public boolean Open(){
		return Fetch(0);
	}
	
	boolean First(){
		return Fetch(0);
	}
	
	/**
	 * A recno past the end returns false and leaves the cursor as it was.
	 */
	public boolean Fetch(int recno){
		if (recno >= dataList.size())
			return false;
		else if (recno < 0)
			RecIndex = 0;
		else
			RecIndex = recno;
			
		curRecord = dataList.get(recno);
		
		setRecord.clear();
		
		return true;
	}
	
	String getRecord(){
		if ( RecIndex < 0 || RecIndex >= dataList.size() || curRecord == null )
			return "";
		return StrCls.combineArray(curRecord.FieldList, TEXTDB_SPLIT_CHAR);
	}
	
	/**
	 * Re-fetches the current index, so a loop test also reloads curRecord and discards staged
	 * edits.
	 */
	public boolean Eof(){ 
		boolean bOK = Fetch(RecIndex);
		return !bOK;
	}
	
	/**
	 * Returns -1 for an unknown name.
	 */
	int GetFieldIndex(String field) {
		Integer id = fieldMap.get(field.toLowerCase());
		if ( id != null )
			return id.intValue();
		return -1;
	}
	
	/**
	 * Returns "" when the cursor is out of range, the name is unknown, the record is short or the
	 * value is null.
	 */
	public String GetField(String field) {
		if ( RecIndex < 0 || RecIndex >= dataList.size() )
			return "";

		int k = GetFieldIndex(field);
		if ( k < 0 || k >= curRecord.FieldList.length )
			return "";
		if ( curRecord.FieldList[k] == null )
			return "";
		return curRecord.FieldList[k];
	}
	
	public int GetIntField(String field) {
		String value = GetField(field);
		return StrCls.strToInt(value);
	}
	
	public void SetField(String field, String value) {
		// A null value is staged as "".
		if ( value == null )
			value = "";
		
		int k = GetFieldIndex(field);
		if ( k >= 0  && k < FieldCount )
			setRecord.setField(k, value);
		else
			System.out.printf("[ERROR] SetField %s failed", field);
	}
	
	public void SetField(int index, String value) {
		if ( index >= 0 && index < FieldCount )
			setRecord.setField(index, value);
		else
			System.out.printf("[ERROR] SetField[%d] failed", index);
	}
	
	public void SetField(String field, int value){
		SetField(field, Integer.toString(value));
	}
	
	
	/**
	 * Appends at the end and returns the new index, e.g. 3 when the table held 3 records.
	 */
	public int Insert(){
		RecIndex = getRecCount();
		
		RecordLine newrec = new RecordLine();
		newrec.FieldList = new String[FieldCount];
		for( int i = 0; i < FieldCount; i ++ ) {
			if ( FieldEnc[i] == 1 )
				newrec.FieldList[i] = StrCls.DecryptString(setRecord.FieldList[i], "");
			else 
				newrec.FieldList[i] = setRecord.FieldList[i];
		}
		dataList.add(newrec);
		if ( autoCommit )
			Commit();
		return RecIndex;
	}
	
	public boolean Update(){
		// Only fields staged since the last positioning call are copied.
		for( int i = 0; i < FieldCount; i ++ ){
			if ( setRecord.FieldList[i] != null )
				curRecord.FieldList[i] = setRecord.FieldList[i];
		}
		
		if ( autoCommit )
			Commit();

		
		return true;
	}
	
	/**
	 * Removes the record at the cursor in memory only; later records shift down by one and nothing
	 * is written until a Commit.
	 */
	public boolean Delete(){
		dataList.remove(RecIndex);
		return true;
	}
	
	public boolean DeleteAll(){
		dataList.clear();
		return true;
	}
	
	public void Commit()
	{
		db.Commit();
	}
	
	public boolean Query(String fld1, String value){
		int k = GetFieldIndex(fld1);
		if (k < 0 ) return false;
		
		// Records are held decrypted, so the value is compared as given. Comparison ignores case.
		// On a match the cursor stays on that record; otherwise it ends past the last one.
		for(First(); !Eof(); Next() ){
			if ( StrCls.nz(curRecord.FieldList[k]).equalsIgnoreCase(value ) ) 
					return true;
		}

		return false;
	}
	
	/**
	 * Both fields must match, ignoring case; the cursor behaves as in the single-field Query.
	 */
	public boolean Query(String fld1, String value1, String fld2, String value2){
		int k = GetFieldIndex(fld1);
		if (k < 0 ) return false;
		
		int k2 = GetFieldIndex(fld2);
		if (k2 < 0 ) return false;
		
		for(First(); !Eof(); Next() ){
			if ( StrCls.nz(curRecord.FieldList[k]).equalsIgnoreCase(value1 ) && StrCls.nz(curRecord.FieldList[k2]).equalsIgnoreCase(value2 ))
					return true;
		}

		return false;
	}
	
	
	public boolean RecordExists(	String table,
			 String keyField, String keyValue ){
		// The cursor is left on the match when one is found.
		boolean bOK = Query(keyField, keyValue);
		if ( bOK )
			return true;
		else
			return false;
	}
			
	
	/**
	 * Only advances the index; Eof performs the fetch.
	 */
	public void Next(){
		RecIndex ++;
	}
	
	
}
