/*
 * Loads a sectioned text file into FileTable objects and writes them all back. A "[name]" line
 * starts a table, and the "Fields" and "FieldEnc" lines set its column names and encryption flags.
 * Every other "key = value" line becomes a record of that table, split on "|". Each table holds a
 * reference back to this object, so a commit from any table rewrites the whole file from every
 * table in memory.
 */
package com.elnelor.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FileDB {
	
	/**
	 * Tables in file order; Commit writes them back in this order.
	 */
	List<FileTable> tableList;

	public FileDB() {
		tableList = new ArrayList<FileTable>();
	}
	
	/**
	 * Returns the 32 hex digits of a random UUID with the hyphens removed.
	 */
	String CreateUniqueID()
	{
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
	
	/**
	 * Set even when the file is missing; Commit writes to this path.
	 */
	public String FileName;
	

	public boolean OpenDatabase(String DBFile) {
		String sLine, sTmp, sTableName;
		int j, lineno;

		FileTable curTable = null;
		
		FileName = DBFile;
		// A missing file returns before tableList is cleared, so tables already loaded stay in
		// place.
		if ( FileCls.fileExists(DBFile) == false )
			return false;
		
		BufferedReader in = null;
		try {
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(DBFile), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// Reopening replaces every table rather than merging.
			tableList.clear();
			try {
				lineno = 0;
				while ((sLine = in.readLine()) != null) {
					sLine = sLine.trim();
					if ( lineno == 0 ){
						lineno++;
						sLine = FileCls.checkUTF8FileHead(sLine);
					}

					j = sLine.length();
					// Blank lines and lines starting with "//" are skipped.
					if (j == 0 || sLine.indexOf("//") == 0)
						continue;
					if (sLine.charAt(0) == '[') {
						// Drops the first and last characters, e.g. "[users]" gives "users".
						sTableName = sLine.substring(1, sLine.length() - 1);
						
						curTable = new FileTable(this, sTableName);
						tableList.add(curTable);
					} else {
						int k = sLine.indexOf("=");
						if (k < 0)
							continue;
						// Splits at the first "=", so a value may itself contain "=". The record
						// key is not kept: records are appended in file order and renumbered on
						// Commit.
						sTmp = sLine.substring(0, k).trim();
						String sValue = sLine.substring(k + 1, sLine.length()).trim();
						
						if (sTmp.equalsIgnoreCase("Fields")) {
							curTable.setFieldName(sValue);
						}
						else if (sTmp.equalsIgnoreCase("FieldEnc"))
							curTable.setFieldEnc( sValue );
						else {
							// A record line is dropped when no table is open or no Fields line has
							// come before it.
							if ( curTable != null && curTable.FieldCount > 0 ) {
								curTable.insertRecord( sValue );
							}
						}
						 
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		
		// Returns true even if reading stopped on an IOException.
		return true;
	}

	/**
	 * Rewrites the whole file from memory and numbers records from 0 by position. Tables without
	 * fields are left out. Encrypted fields are written encrypted under their FieldEnc line, and
	 * no table's cursor moves.
	 */
	public boolean Commit() {
		String s = "";
		for( int i = 0; i < tableList.size(); i ++ ) {
			FileTable tbl = tableList.get(i);
			if ( tbl.FieldCount > 0 ) {
				s += "[" + tbl.TableName + "]\r\n";
				// Only the first FieldCount names are joined.
				s += "Fields = " + StrCls.combineArray(tbl.Fields, ",", tbl.FieldCount) + "\r\n";
				String[] enc = new String[tbl.FieldCount];
				for( int k = 0; k < tbl.FieldCount; k ++ )
					enc[k] = Integer.toString(tbl.FieldEnc[k]);
				s += "FieldEnc = " + StrCls.combineArray(enc, ",") + "\r\n";
				
				for( int n = 0; n < tbl.getRecCount(); n ++ ){
					String[] r = tbl.dataList.get(n).FieldList.clone();
					for( int k = 0; k < r.length && k < tbl.FieldCount; k ++ )
						if ( tbl.FieldEnc[k] == 1 ) r[k] = StrCls.EncryptString(StrCls.nz(r[k]), "");
					// The third record of a table is written as, e.g., "2 = a|b|c".
					s += String.format("%d = %s\r\n", n, StrCls.combineArray(r, FileTable.TEXTDB_SPLIT_CHAR));
				}
				
				
				s += "\r\n";
				System.out.println(s);
			}
		}
		
		// If no table has fields, the file is overwritten with an empty string.
		FileCls.writeTextFile(FileName, s);
		return true;
	}

	
	/**
	 * Matching ignores case; returns the first match, or null.
	 */
	public FileTable getTable(String tblName)
	{
		for( int i = 0; i < tableList.size(); i ++ ) {
			FileTable tbl = tableList.get(i);
			if ( tbl.TableName.equalsIgnoreCase(tblName) )
				return tbl;
		}

		return null;
	}
	
}
