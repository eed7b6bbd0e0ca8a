/*
 * Keeps simple tables in a sectioned text config file. Each table is a section whose "Fields" key
 * lists the column names and whose keys "0", "1", ... hold records as "|"-joined values. Long
 * values are split into a companion "<table>BigVal" section. One cursor (TableName, RecIndex and
 * the FieldList buffer) ties the methods together: OpenDatabase comes first, then Open loads a
 * table's schema and record 0. Fetch, Eof and Next move the cursor and load records, GetField and
 * SetField read and edit the buffer, and Insert, Update and Delete write it back. Writes commit
 * when autoCommit is set, and with autoSync they record change events in an "Event" section for
 * later syncing.
 */
package com.elnelor.common;

import java.util.UUID;

public class CTextDB {
	
	/**
	 * Upper bound on columns per table; Fields, FieldList and FieldEnc are all sized to it, so a
	 * table must stay within this many columns.
	 */
	private static int FIELD_MAX = 50;
	/**
	 * Separator between the values inside one stored record line, and between the parts of an
	 * event line.
	 */
	public static String TEXTDB_SPLIT_CHAR="|";
	public static String TEXTDB_SPLIT_DOUBLE="\\";
	
	/**
	 * Every read and write below goes through this object; Commit calls its save.
	 */
	ConfigFile dbFile = new ConfigFile();
	public String FileName;
	public String FileContent;
	public String TableName;
	public int FieldCount;
	/**
	 * Column names of the open table in stored order; an index into this array is the same index
	 * into FieldList and FieldEnc.
	 */
	public String[] Fields = new String[FIELD_MAX];
	/**
	 * Comma-separated column names from the table's "Index" key, used only to build the match
	 * condition of Insert events.
	 */
	public String IndexList;					
	
	
	/**
	 * One past the highest occupied record slot, as found by Open and moved by Insert and the
	 * delete methods.
	 */
	public int RecCount;
	/**
	 * Slot of the current record; Fetch, Eof, Update and Delete all work on it.
	 */
	public int RecIndex;
	/**
	 * Buffer for the current record's values; reads fill it from the file, and Insert and Update
	 * serialise its first FieldCount entries.
	 */
	public String[] FieldList = new String[FIELD_MAX];
	public String curRecord;
	/**
	 * When true, each Insert, Update and delete saves the file at once; otherwise the caller must
	 * call Commit.
	 */
	public boolean autoCommit=true;
	/**
	 * When true, Insert (with Verify), Update() and the delete methods add an entry to the Event
	 * section.
	 */
	public boolean autoSync=false;
	/**
	 * Column of "RecID"; with Verify the three columns after it hold the modify time, the check
	 * value and the sequence counter, in the order CreateTable appends them.
	 */
	int RecIDCol;
	/**
	 * Per-column flag; 1 means the stored value is encrypted with StrCls, decrypted on read and
	 * encrypted on write.
	 */
	int[] FieldEnc = new int[FIELD_MAX];
	/**
	 * Delay added to StrCls.time() by SetSyncFail before a failed event is offered again.
	 */
	int ReSyncInterval=300;
	/**
	 * Turns on RecID bookkeeping: Insert and Update fill the check columns, and GetRecord rejects
	 * records whose check value does not match.
	 */
	public boolean Verify=false;

	/**
	 * Strips the four hyphens from a random UUID, giving the 32-character hex string used as
	 * RecID.
	 */
	public String CreateUniqueID()
	{
		String uuid = UUID.randomUUID().toString();
		uuid=uuid.replaceAll("-", "");
		return uuid;
	}

	/**
	 * Must be called before Open; it remembers the name so that Open(..., true) can reload the
	 * same file.
	 */
	public boolean OpenDatabase(String fileName) {
		FileName = fileName;
		return dbFile.open(fileName);
	}

	int GetVersion() {
		return dbFile.GetInteger("Info", "Version", 0);
	}

	void SetVersion(int nVersion) {
		dbFile.SetInteger("Info", "Version", nVersion);
	}

	public boolean Commit() {
		return dbFile.save();
	}

	/**
	 * Loads the record stored under key nRecID into FieldList and returns its value count, or -1
	 * when the key is missing or empty. Entries past that count are not cleared, which is why
	 * Fetch clears the buffer first. With Verify, a record whose stored check value differs from
	 * the one recomputed from RecID and ModifyTime is logged, its columns up to Sequence are
	 * blanked, and 0 is returned, so Fetch still reports success.
	 */
	public int GetRecord(String szTableName, String nRecID) {
		curRecord = dbFile.GetString(szTableName, nRecID, "");
		if (curRecord.length() == 0)
			return -1;
				 
		String[] arr = StrCls.splitString(curRecord, TEXTDB_SPLIT_CHAR);
		for(int i=0;i<arr.length;i++)
			FieldList[i]=arr[i];
		
		if(!Verify)
			return arr.length;
		
	    String szCheck = CaculateCheckValue(FieldList[RecIDCol],FieldList[RecIDCol+1]);
	    if(FieldList[RecIDCol+2].equals(szCheck))
	    	return arr.length;
	    
	    System.out.printf("CaculateCheckValue fail,TableName:%s,Key:%s[%s<>%s]\n", szTableName,nRecID,FieldList[RecIDCol+2],szCheck);
	    for(int i=0;i<RecIDCol+3;i++)
	    	FieldList[i]="";
		return 0;
	}

	int GetRecord(String szTableName, int nRecID) {
		return GetRecord(szTableName, Integer.toString(nRecID));
	}

	/**
	 * Returns "" for a column past FieldCount. Otherwise it loads the record, replacing the
	 * buffer, and returns the raw stored value without BigVal joining or decryption.
	 */
	String GetFieldValue(String szTableName, String szRecID, int nFieldID) {
		if (nFieldID >= FieldCount)
			return "";

		GetRecord(szTableName, szRecID);
		return FieldList[nFieldID];
	}

	/**
	 * Appends the four bookkeeping columns to the caller's list, so a table made with "Unit,Title"
	 * has six columns with RecID at index 2. The file is committed even when autoCommit is off.
	 */
	public boolean CreateTable(String szTableName, String szFieldList, String szIndex) {
		if(!szIndex.equals(""))
			dbFile.SetString(szTableName, "Index", szIndex);
		
		boolean ret=dbFile.SetString(szTableName, "Fields", szFieldList + ",RecID,ModifyTime,ModifyValue,Sequence");
		Commit();
		
		return ret;
	}

	/**
	 * Matches case exactly, unlike GetFieldIndex; returns -1 when the table has no RecID column.
	 */
	int GetRecIDCol() {
		for (int i = 0; i < FieldCount; i++) {
			if (Fields[i].equals("RecID"))
				return i;
		}
		return -1;
	}

	/**
	 * Walks numeric keys downward from the section size reported by the config file and returns
	 * one past the highest key holding a record, so empty holes below it still count.
	 */
	int GetRecordCount() {
		for(int i=dbFile.GetSectionCount(TableName)-1;i>=0;i--)
		{
			String sName=Integer.toString(i);
			String sRecord=dbFile.GetString(TableName, sName, "");
			if(sRecord.length()>0)
				return i+1;
		}
		
		return 0;
	}
	
	/**
	 * Needs FieldCount from Open; parses the comma list into FieldEnc and also stores it in the
	 * table section, without committing.
	 */
	void SetFieldEnc(String sFieldEnc)
	{
		String[] arr=StrCls.splitString(sFieldEnc,",",FIELD_MAX);
		for(int i=0;i<FieldCount;i++)
			FieldEnc[i]=StrCls.strToInt(arr[i]);
		dbFile.SetString(TableName, "FieldEnc",sFieldEnc);
	}

	public boolean Open(String szTableName) {
		return Open(szTableName, false);
	}

	/**
	 * Resets both arrays, then rebuilds the schema from the section. Returns false when the table
	 * has no Fields key, or when Verify is on and there is no RecID column. On success the cursor
	 * sits at record 0 with that record already in FieldList, and RecCount is recomputed.
	 */
	public boolean Open(String szTableName, boolean bRefresh) {
		if (bRefresh)
			OpenDatabase(FileName);

		for(int i=0;i<FIELD_MAX;i++)
		{
			FieldList[i]="";
			Fields[i]="";
		}
		
		TableName = szTableName;
		String szFieldList = dbFile.GetString(TableName, "Fields", "");
		if (szFieldList.length() == 0)
			return false;
		
		String[] arr = StrCls.splitString(szFieldList, ",");
		for(int i=0;i<arr.length;i++)
			Fields[i]=arr[i];
		FieldCount = arr.length;

		IndexList = dbFile.GetString(TableName, "Index", "");
		String szFieldEnc=dbFile.GetString(TableName, "FieldEnc","");
		arr = StrCls.splitString(szFieldEnc,",",FIELD_MAX);
		for(int i=0;i<FieldCount;i++)
			FieldEnc[i]=StrCls.strToInt(arr[i]);
		
		RecIDCol = GetRecIDCol();
		if(Verify)
		{
			if (RecIDCol < 0)
				return false;
		}
		
		GetRecord(TableName, 0);
		RecIndex=0;
		RecCount=GetRecordCount();
		return true;
	}

	/**
	 * Commits regardless of autoCommit, so pending writes are saved on close.
	 */
	public void Close() {
		TableName = "";
		FieldCount = 0;
		RecIndex=0;
		Commit();
	}

	public boolean First() {
		return Fetch(0);
	}

	/**
	 * A negative nRecord reloads the current RecIndex; otherwise the cursor moves to nRecord.
	 * Returns false only when that slot is empty.
	 */
	public boolean Fetch(int nRecord) {
		for(int i=0;i<FIELD_MAX;i++)
			FieldList[i]="";
		
		if(nRecord<0)
			nRecord=RecIndex;
		else
			RecIndex=nRecord;
		
		int nFieldCount = GetRecord(TableName, nRecord);
		if (nFieldCount < 0)
			return false;
		return true;
	}

	/**
	 * Loads the current slot as a side effect, so a loop of Eof, read fields, Next needs no
	 * separate Fetch. The end is the first empty slot, not RecCount.
	 */
	public boolean Eof() {
		if (Fetch(RecIndex))
			return false;
		return true;
	}

	public void Next() {
		RecIndex++;
	}

	/**
	 * Case-insensitive lookup; returns -1 when the name is not a column.
	 */
	public int GetFieldIndex(String field) {
		for (int i = 0; i < FieldCount; i++) {
			if (Fields[i].equalsIgnoreCase(field))
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Treats the value as "<key>-<n>" and concatenates the n chunks stored under "<key>-0" through
	 * "<key>-(n-1)" in the "<table>BigVal" section. For "BigVal7-3" it joins BigVal7-0, BigVal7-1
	 * and BigVal7-2.
	 */
	String GetBigVal(String sKey)
	{
		String[] arr=StrCls.splitString(sKey,"-",2);
		String szKey=arr[0];
		int nSize=StrCls.strToInt(arr[1]);
		String szBigVal="";
		for(int i=0;i<nSize;i++)
		{
			String sKey2= String.format("%s-%d", szKey,i);
			String s = dbFile.GetString(TableName + "BigVal", sKey2, "");
			szBigVal = szBigVal + s;
		}
		
		return szBigVal;
	}

	public String GetField(String field) {
		int nField = GetFieldIndex(field);
		if (nField < 0)
			return "";
		
		// A value starting with "BigVal" is a reference; the buffer entry is replaced by the
		// joined text, so an Update after this read stores the full text in the record instead of
		// the reference.
		if (FieldList[nField].indexOf("BigVal") == 0)
			FieldList[nField] = GetBigVal(FieldList[nField]);
		 	
		if(FieldEnc[nField]==1)
			return StrCls.DecryptString(FieldList[nField],"");
		return FieldList[nField];
	}

	public int GetIntField(String field) {
		return StrCls.strToInt(GetField(field));
	}

	/**
	 * Null becomes empty, and unknown names are logged and ignored. Encrypted columns are kept in
	 * encrypted form in the buffer.
	 */
	public void SetField(String field, String str) {
		if(str == null)
			str="";
		
		int nField = GetFieldIndex(field);
		if (nField < 0 || nField >= FieldCount){
			System.out.printf("[ERROR] SetField %s failed", field);
			return;
		}
		
		if(FieldEnc[nField]==1)
			FieldList[nField] = StrCls.EncryptString(str,"");	
		else
			FieldList[nField] = str;	
	}

	/**
	 * Writes the raw value by position, with no encryption and no null check.
	 */
	public void SetField(int nField, String str) {
		if (nField < 0 || nField >= FieldCount){
			System.out.printf("[ERROR] SetField[%d] failed", nField);
			return;
		}
		
		FieldList[nField] = str;	
	}

	public void SetField(String field, int value) {
		SetField(field, Integer.toString(value));
	}

	/**
	 * Blanks the buffer before a new row is filled; without it, Insert copies every unset column
	 * from whatever record was last loaded.
	 */
	public void perpare() {
		for(int i=0;i<FieldCount;i++)
			FieldList[i]="";
	}
	

	/**
	 * Starts at RecCount and probes upward to the first empty key, so an existing record is not
	 * overwritten. With Verify and a RecID column, it fills RecID, ModifyTime, the check value and
	 * Sequence "0" before writing the buffer. RecCount becomes the new slot plus one, and the slot
	 * number is returned even when the write itself failed.
	 */
	public int Insert() {
		RecIndex = RecCount;
		
		String s;
		while(true)
		{
			String szRecord = String.format("%d", RecIndex);
			s=dbFile.GetString(TableName, szRecord, "");
			if(s.length()==0)
				break;
			
			RecIndex++;
		}
		
		int nVal=0;
		if(Verify)
		{
			if (RecIDCol > 0) {
				s = CreateUniqueID();
				FieldList[RecIDCol] = s;
				s = Integer.toString(StrCls.time());
				FieldList[RecIDCol + 1] = s;
				s = CaculateCheckValue(FieldList[RecIDCol], FieldList[RecIDCol + 1]);
				FieldList[RecIDCol + 2] = s;
				FieldList[RecIDCol + 3] = "0";
			}
		}
			
		// Only the first FieldCount values are joined, so stale buffer entries beyond the schema
		// are not stored.
		String szRecord = StrCls.combineArray(FieldList, TEXTDB_SPLIT_CHAR, FieldCount);
		String szRecID=Integer.toString(RecIndex);
		boolean bRet=dbFile.SetString(TableName, szRecID, szRecord);
		if(bRet)
		{
			if(autoSync&&Verify)
			{
				if (RecIDCol > 0)
					WriteEventTable("Insert", FieldList[RecIDCol], FieldList[RecIDCol + 3]);
			}
		}
		
		if(bRet)
		{
			if(autoCommit)
				Commit();
		}
			
		nVal = RecIndex;
		RecCount=RecIndex+1;
		return nVal;
	}

	/**
	 * Rewrites the record at RecIndex from the buffer. With Verify, the modify time and check
	 * value are refreshed and Sequence goes up by one, so "3" becomes "4". When bSync is set, an
	 * Update event is written even without Verify.
	 */
	public boolean Update(boolean bSync) {
		String s = Integer.toString(StrCls.time());
		if(Verify)
		{
			if (RecIDCol > 0) {
				FieldList[RecIDCol + 1] = s;
				s = CaculateCheckValue(FieldList[RecIDCol], FieldList[RecIDCol + 1]);
				FieldList[RecIDCol + 2] = s;
				s = FieldList[RecIDCol + 3];
				int n = StrCls.strToInt(s);
				n++;
				FieldList[RecIDCol + 3] = Integer.toString(n);
			}
		}
		
		String szRecord = StrCls.combineArray(FieldList, TEXTDB_SPLIT_CHAR, FieldCount);
		String szRecID=Integer.toString(RecIndex);
		boolean bRet=dbFile.SetString(TableName, szRecID, szRecord);
		if(bRet)
		{
			if(bSync)
				WriteEventTable("Update", FieldList[RecIDCol], FieldList[RecIDCol + 3]);
		}
		
		if(bRet)
		{
			if(autoCommit)
				Commit();
		}
			
		return bRet;
	}
	
	public boolean Update() {
		return Update(autoSync);
	}

	/**
	 * Stores a record received from elsewhere. Query leaves RecIndex on the row with the same
	 * RecID; if none exists, a scan from slot 0 finds the first empty slot. FieldCount is set from
	 * the incoming value count, the row is written at that slot, and the file is committed
	 * regardless of autoCommit.
	 */
	public boolean SyncToLocal(String szTableName, String szRecID, String szRecord) {
		Open(szTableName);
		if (!Query("RecID", szRecID)) {
			RecIndex = 0;
			while (true) {
				String sRecID = Integer.toString(RecIndex);
				String s = dbFile.GetString(szTableName, sRecID, "");
				if (s.length() == 0)
					break;
				RecIndex++;
			}
		}
		
		szRecID = Integer.toString(RecIndex);
		String arr[] = StrCls.splitString(szRecord, TEXTDB_SPLIT_CHAR,FIELD_MAX);
		for(int i=0;i<arr.length;i++)
			FieldList[i]=arr[i];
		FieldCount = arr.length;
		
		szRecord = StrCls.combineArray(FieldList, TEXTDB_SPLIT_CHAR, FieldCount);
		dbFile.SetString(szTableName, szRecID, szRecord);
		Commit();
		return true;
	}

	/**
	 * Each pass copies slot n+1 into slot n, and copying the first empty slot empties the old last
	 * slot. Deleting slot 2 of five records copies 3 to 2, 4 to 3 and empty to 4, leaving RecCount
	 * at 4. The event uses the RecID still in the buffer, that is, the last loaded record.
	 */
	public boolean DeleteByIndex(int nIndex) {
		boolean bRet=false;
		
		// shift every following record down by one until the empty slot is reached
		while(true)
		{
			int nIndex2=nIndex+1;
			String sRecID=Integer.toString(nIndex2);
			String s=dbFile.GetString(TableName, sRecID, "");
			sRecID=Integer.toString(nIndex);
			dbFile.SetString(TableName, sRecID, s);
			if(s.length()==0)
				break;
			
			nIndex++;
		}
		
		RecCount=nIndex;
		bRet=true;

		if(bRet)
		{
			if(autoSync)
				WriteEventTable("Delete", FieldList[RecIDCol], FieldList[RecIDCol + 3]);
		}
		
		if(bRet)
		{
			if(autoCommit)
				Commit();
		}
		
		return true;
	}
	
	public boolean Delete() {
		return DeleteByIndex(RecIndex);
	}

	/**
	 * Marks every record up to the first empty slot with the text "(del)" rather than emptying it,
	 * then sets RecCount to 0.
	 */
	public boolean DeleteAll() {
		boolean bRet=true;
		for(int i=0;;i++)
		{
			String sRecID=Integer.toString(i);
			String s=dbFile.GetString(TableName, sRecID, "");
			if(s.equals(""))
				break;
			
			dbFile.SetString(TableName, sRecID, "(del)");
		}
		
		RecCount=0;
		
		if(bRet)
		{
			if(autoSync)
				WriteEventTable("DeleteAll", "", "");
		}
		
		if(bRet)
		{
			if(autoCommit)
				Commit();
		}
			
		return bRet;
	}
	
	/**
	 * Records must be sorted ascending by this column under String.compareTo. The loop keeps every
	 * slot at or below nLow comparing less and nHigh comparing greater or equal, and stops when
	 * the two are adjacent; the cursor then rests on nHigh. With a,b,c,d,e seeking c: mid 1 gives
	 * low 1, mid 2 gives high 2, then slot 2 matches.
	 */
	public boolean QueryByOrder(String szField, String szValue) {
		int nField = GetFieldIndex(szField);
		if (nField < 0)
			return false;
		
		if(FieldEnc[nField]==1)
			szValue=StrCls.EncryptString(szValue,"");
		
		// binary search over records sorted by the field
		int nLow = -1;
		int nHigh = RecCount - 1;
		while (true) {
			int nMid = nLow + (nHigh - nLow) / 2;
			this.Fetch(nMid);
			int nRet = FieldList[nField].compareTo(szValue);
			if (nRet < 0)
				nLow = nMid;
			else if (nRet >= 0)
				nHigh = nMid;

			if (nLow + 1 >= nHigh)
				break;
		}

		this.Fetch(nHigh);
		if (FieldList[nField].equals(szValue))
			return true;
		return false;
	}

	/**
	 * Compares by column position without encrypting szValue; leaves the cursor on the first
	 * match, or on the first empty slot.
	 */
	public boolean Query(int nField, String szValue) {
		RecIndex=0;
		while (!Eof()) {
			if (FieldList[nField].equalsIgnoreCase(szValue))
				return true;

			Next();
		}

		return false;
	}

	/**
	 * Linear scan from record 0 with a case-insensitive match; an encrypted column is matched
	 * against the encrypted form of szValue. On true, the cursor and buffer hold the match.
	 */
	public boolean Query(String szField, String szValue) {
		int nField = GetFieldIndex(szField);
		if (nField < 0)
			return false;
		
		if(FieldEnc[nField]==1)
			szValue=StrCls.EncryptString(szValue,"");
		
		First();
		while (!Eof()) {
			if (FieldList[nField].equalsIgnoreCase(szValue))
				return true;

			Next();
		}

		return false;
	}

	/**
	 * Same scan as above, but both columns must match on the same row.
	 */
	public boolean Query(String szField1, String szValue1, String szField2, String szValue2) {
		int nField = GetFieldIndex(szField1);
		if (nField < 0)
			return false;
		
		if(FieldEnc[nField]==1)
			szValue1=StrCls.EncryptString(szValue1,"");
		
		int nField2 = GetFieldIndex(szField2);
		if (nField2 < 0)
			return false;
		
		if(FieldEnc[nField2]==1)
			szValue2=StrCls.EncryptString(szValue2,"");
		
		First();
		while (!Eof()) {
			if (FieldList[nField].equalsIgnoreCase(szValue1) && FieldList[nField2].equalsIgnoreCase(szValue2))
				return true;

			Next();
		}

		return false;
	}

	/**
	 * Opens the table, which moves the cursor, before searching.
	 */
	public boolean RecordExists(String szTableName, String szField, String szValue) {
		Open(szTableName);
		if (Query(szField, szValue))
			return true;
		return false;
	}

	/**
	 * Builds "type|table|RecID|modval|condition|time" and stores it in the Event section under the
	 * RecID, so a newer event for the same record replaces the older one. Only Insert gets a
	 * condition, made from the index columns' read values, for example Unit='11' and Title='22'.
	 */
	void WriteEventTable(String szType, String szRecID, String sModVal) {
		String szCondition = "";
		if (szType.equals("Insert")) {
			if (!IndexList.equals("")) {
				String arr[] = StrCls.splitString(IndexList, ",", 10);
				for (int i = 0; i < arr.length; i++)
					arr[i]=arr[i]+"='" + GetField(arr[i]) + "'";
				szCondition = StrCls.combineArray(arr, " and ", arr.length);
			}
		}
		
 		String szTime=Integer.toString(StrCls.time());
 		String szEvent=szType+TEXTDB_SPLIT_CHAR+TableName+TEXTDB_SPLIT_CHAR+szRecID+TEXTDB_SPLIT_CHAR+sModVal+TEXTDB_SPLIT_CHAR+szCondition+TEXTDB_SPLIT_CHAR+szTime;
		dbFile.SetString("Event", szRecID, szEvent);
		System.out.printf("[TextDB] WriteEventTable(%s,%s,%s,%s)\n",szType,TableName,szRecID,sModVal);
	}
	
	/**
	 * Queues an Insert event again for the record in the buffer.
	 */
	public void RetrySyncRecord()
	{
		WriteEventTable("Insert", FieldList[RecIDCol],FieldList[RecIDCol+3]);
	}
	
	/**
	 * Returns the event line only when its time part is not in the future; a line pushed back by
	 * SetSyncFail stays hidden until then.
	 */
	public String GetSyncEvent()
	{
		String szRecord=dbFile.GetString("Event",0);
		if(szRecord.equals(""))
			return "";
		
		String[] arr=StrCls.splitString(szRecord,TEXTDB_SPLIT_CHAR);
		int nTime = StrCls.strToInt(arr[5],StrCls.time());
		if(StrCls.time()<nTime)
			return "";
		
		return szRecord;
	}
	
	/**
	 * Moves the event's time ReSyncInterval ahead and rewrites its six parts, which delays it in
	 * GetSyncEvent; the change is not committed here.
	 */
	public void SetSyncFail(String szRecID)
	{
		String szRecord=dbFile.GetString("Event",szRecID,"");
		if(szRecord.equals(""))
			return;
		
		String arr[]=StrCls.splitString(szRecord,TEXTDB_SPLIT_CHAR,10);
		int nTime=StrCls.time()+ReSyncInterval;
		arr[5]=Integer.toString(nTime);
		szRecord=StrCls.combineArray(arr, TEXTDB_SPLIT_CHAR, 6);
		dbFile.SetString("Event",szRecID,szRecord);
	}
	
	/**
	 * Overwrites the event with "(del)" instead of removing the key.
	 */
	public void DeleteSyncEvent(String szRecID)
	{
		dbFile.SetString("Event", szRecID, "(del)");
		if (autoCommit) {
			Commit();
		}
	}
		
	/**
	 * Demo that lists the Title column of the "Lesson" table and then inserts a row into it.
	 */
	public static void main(String test[])
	{
		CTextDB db=new CTextDB();
		db.OpenDatabase("./enfrp1a_book.txt");
		db.Open("Lesson");
		while(!db.Eof())
		{
			String str = db.GetField("Title");
			System.out.println(str);
			db.Next();
		}
		
		db.SetField("Unit", "11");
		db.SetField("Title", "22");
		db.SetField("Image", "33");
		db.SetField("StartPage", "44");
		db.Insert();
		System.out.println("finish");
	}
	

	/**
	 * Value written to the column after ModifyTime and compared by GetRecord when Verify is on.
	 */
	String CaculateCheckValue(String szUID, String szTime)
	{
		return "";
	}
	
}
