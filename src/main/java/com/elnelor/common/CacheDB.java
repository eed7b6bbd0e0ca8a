/*
 * Keeps process-wide caches of text files and of tables parsed from them, both in static lists
 * searched by name. Files are loaded into CacheFile objects on first use and reused, and the INI
 * and text helpers read and write through that cached copy. openTable reads the layout CTextDB
 * writes (a table section with Fields and FieldEnc keys plus record lines, and a "<table>BigVal"
 * section) into a CacheTable. getTable keeps one such table per file and table pair.
 */
package com.elnelor.common;

import java.util.ArrayList;
import java.util.List;

public class CacheDB {
	/**
	 * Lookup is a linear scan by name; getCacheFile and saveTextFile check the list before adding,
	 * while addFile itself does not.
	 */
	static private ArrayList<CacheFile> fileList = new ArrayList<>();
	/**
	 * Tables opened by getTable; reloadFile and deleteFile do not touch this list, so a cached
	 * table keeps its old rows.
	 */
	static private ArrayList<CacheTable> tableList = new ArrayList<>();
	
	static public int getFileIndex(String fileName){
		for(int i=0;i<fileList.size();i++){
			if(StrCls.isEquals(fileList.get(i).filename,fileName))
				return i;
		}
		
		return -1;
	}

	static public CacheFile addFile(String fileName, boolean bPersistence){
		CacheFile cacheFile = new CacheFile(fileName,bPersistence);
		fileList.add(cacheFile);
		return cacheFile;
	}

	/**
	 * Creates a non-persistent entry for an unknown name, and reloads a known one whose size is
	 * zero or less.
	 */
	static public CacheFile getCacheFile(String fileName){
		int nIndex = getFileIndex(fileName);
		if(nIndex<0)
			return addFile(fileName,false);
		
		if(fileList.get(nIndex).fileSize<=0)
			fileList.get(nIndex).loadFile(fileName, false);
		return fileList.get(nIndex);
	}

	/**
	 * Reloads a known file with the flag, or registers a new entry created with it.
	 */
	public static void setResFlag(String fileName, boolean flag)
	{
		int nIndex = getFileIndex(fileName);
		if (nIndex >= 0) {
			fileList.get(nIndex).loadFile(fileName, flag);
		} else {
			CacheFile cacheFile = new CacheFile(fileName, flag);
			fileList.add(cacheFile);
		}
	}

	/**
	 * Leaves an empty, non-persistent entry in the list, either reset in place or newly added.
	 */
	public static void setCacheOnly(String fileName)
	{
		int nIndex = getFileIndex(fileName);
		if(nIndex >= 0){
		  fileList.get(nIndex).clear();
		  fileList.get(nIndex).setPersistence(false);
		}else{
			CacheFile cacheFile = new CacheFile(fileName,false);
			cacheFile.clear();
			cacheFile.setPersistence(false);
			fileList.add(cacheFile);
		}
	}

	/**
	 * Empties the cached copy but keeps its entry, then removes the file under the application
	 * path.
	 */
	public static void deleteFile(String fileName)
	{
		int nIndex = getFileIndex(fileName);
		if(nIndex>=0){
			fileList.get(nIndex).clear();
		}
		
		FileCls.deleteFile(anUtils.getAppPath()+fileName);
	}

	public static void reloadFile(String fileName)
	{
		int nIndex = getFileIndex(fileName);
		if(nIndex>=0)
			fileList.get(nIndex).loadFile(fileName, false);
	}

	public static List<String> loadTextFile(String fileName){
		CacheFile cacheFile = getCacheFile(fileName);
		return cacheFile.dataList;
	}
	
	public static String readTextFile(String fileName){
		CacheFile cacheFile = getCacheFile(fileName);
		return StrCls.combineList(cacheFile.dataList,"\n");
	}
	
	public static void appendTextFile(String fileName, String line){
		CacheFile cacheFile = getCacheFile(fileName);
		cacheFile.addLine(line);
	}
	
	/**
	 * An unknown name is added as a persistent entry before saving.
	 */
	public static void saveTextFile(String fileName,List<String> dataList){
		int nIndex = getFileIndex(fileName);
		if(nIndex>=0)
			fileList.get(nIndex).saveFile(dataList);
		else
			addFile(fileName,true).saveFile(dataList);
	}

	/**
	 * Decrypts into a copy, so the shared cached list keeps the file's lines as they are.
	 */
	public static List<String> loadEncFile(String fileName){
		List<String> dataList=new ArrayList<String>(loadTextFile(fileName));
		for(int i=0;i<dataList.size();i++){
			String s=StrCls.DecryptString(dataList.get(i), fileName);
			dataList.set(i, s);
		}
		
		return dataList;
	}
	
	public static String readIniFile(String fileName,String section,String key,String defValue)
	{
		CacheFile cacheFile=getCacheFile(fileName);
		return cacheFile.getConfig(section, key, defValue);
	}

	/**
	 * The default passes through the string overload as text, so on every path the result comes
	 * from strToInt.
	 */
	public static int readIniFile(String fileName, String section, String key, int defValue)
	{
		String s=readIniFile(fileName, section, key,String.valueOf(defValue));
		return StrCls.strToInt(s);
	}
	
	public static boolean readIniFile(String fileName, String section, String key, boolean defValue)
	{
		String s=readIniFile(fileName, section, key,StrCls.boolToStr(defValue));
		return StrCls.strToBool(s);
	}
	
	public static void writeIniFile(String fileName, String section, String key, String value)
	{
		CacheFile cacheFile=getCacheFile(fileName);
		cacheFile.setConfig(section, key, value);
	}

	public static void writeIniFile(String fileName, String section, String key, int value)
	{
		writeIniFile(fileName, section, key,String.valueOf(value));
	}

	public static void writeIniFile(String fileName, String section, String key, boolean value)
	{
		writeIniFile(fileName, section, key,StrCls.boolToStr(value));
	}

	public static List<String> readIniList(String fileName, String section)
	{
		CacheFile cacheFile=getCacheFile(fileName);
		return cacheFile.getList(section);	
	}

	public static void writeIniList(String fileName, String section, List<String> valList)
	{
		CacheFile cacheFile=getCacheFile(fileName);
		cacheFile.setList(section,valList);
	}

	/**
	 * Skips blank lines, lines shorter than two characters, and lines starting with "//", "Fields"
	 * or "FieldEnc"; every other line of the section is inserted as a record. The table built here
	 * is not registered; getTable does that.
	 */
	static public CacheTable openTable(String fileName,String tableName)
	{
	    String Fields=readIniFile(fileName, tableName, "Fields", "");
	    String FieldEnc=readIniFile(fileName, tableName, "FieldEnc", "");
	    
	    CacheTable cacheTable=new CacheTable();
	    cacheTable.open(fileName,tableName,Fields, FieldEnc);
	    
	    String szRecord;
	    List<String> list=readIniList(fileName,tableName);
	    for(int i=0;i<list.size();i++)
	    {
	    	szRecord=StrCls.trim(list.get(i));
	    	if(StrCls.isEmpty(szRecord))
	    		continue;
	       if(szRecord.length()<2)
	    	   continue;
	       if(StrCls.indexOfCase(szRecord, "//")==0||StrCls.indexOfCase(szRecord,"Fields")==0||StrCls.indexOfCase(szRecord,"FieldEnc")==0)
	    	   continue;
	       
	       cacheTable.insert(szRecord);
	    }
	    
	    list=readIniList(fileName,tableName+"BigVal");
	    cacheTable.setBigValList(list);	  
	    
	    return cacheTable;
	}
	
	static public int getTableIndex(String fileName,String tableName)
	{
		for(int i=0;i<tableList.size();i++)
		{
			if(StrCls.isEquals(tableList.get(i).filename, fileName)&&StrCls.isEquals(tableList.get(i).tableName, tableName))
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Returns the cached table for the pair, opening and registering it on the first request.
	 */
	static public CacheTable getTable(String fileName,String tableName)
	{
		int nIndex=getTableIndex(fileName, tableName);
		if(nIndex>=0){
			return tableList.get(nIndex);
		}
		
        CacheTable cacheTable=openTable(fileName,tableName);
        tableList.add(cacheTable);
        return cacheTable;
	}
}
