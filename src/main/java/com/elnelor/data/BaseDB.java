/*
 * Keeps local text tables for purchases, the transaction log, products, the shop and suggestions
 * under DataPath, plus ini-file settings, and passes records between them and a server. Init opens
 * each table and registers it in TabList. For three of them it first rebuilds the table when the
 * stored field list differs. The other methods find tables in TabList by name. Syncing is a cycle:
 * GetSyncRecord hands out the next pending event, then SyncSuccess or SyncFail settles it. These
 * and the server-to-local writes are synchronized on the instance. DataPath is static, so the
 * latest Init sets it for every instance.
 */
package com.elnelor.data;

import com.elnelor.ai.AppData;
import com.elnelor.common.CTextDB;
import com.elnelor.common.ConfigFile;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;

import java.util.ArrayList;
import java.util.List;

// 消费表：Purchase.ini：TransId,ProductId,Golden,Price,Profit,AppName,UserName,TransTime,Memo,Status
// 记录表：TransLog.ini：UserName,AppName,Operate,addGolden,Golden,TransID,Memo

public class BaseDB {
	/**
	 * Tables in the order they were registered; name lookups return the first match.
	 */
	List <CTextDB>  TabList=new ArrayList<CTextDB>();
	public static   String DataPath="";
	String AppName;
	String UserName;
	String ActorName;
	int LangType;
	public String TermType;
	public String SoftVer;
	
	CTextDB  productDB=new CTextDB();
	CTextDB  PurchaseDB=new CTextDB();
	CTextDB  shopDB=new CTextDB();
	CTextDB  TransLogDB=new CTextDB();
	CTextDB  SuggestDB=new CTextDB();
	ConfigFile sysConfig=new ConfigFile();
	String AccountConfigFile="account_config.ini";
	
	void AddTableAccess(CTextDB table) {
		if( table!=null)  TabList.add(table);
	}	  	
		
	/**
	 * dataPath is joined directly to each file name, as in "data/" + "Purchase.ini", so it needs
	 * its trailing separator. The schema check runs before each open, because a mismatch wipes the
	 * table.
	 */
	protected void Init(String dataPath,String appName,String userName,String actorName,String clientId,String  termType,String  softVer,int LangType) {
		DataPath = dataPath;
		this.AppName   = appName;
		this.UserName  = userName;
		this.SoftVer   = softVer;
		this.TermType  = termType;
		this.LangType  = LangType;
		sysConfig.open(DataPath+"sysconfig.ini");
		
		String tabName  = DataPath+"Purchase.ini";
		String fields   = "TransId,ProductId,Golden,Price,Profit,AppName,UserName,TransTime,Memo,Status";
		CheckTableFields(tabName,"Purchase",fields);
		AddTableAccess(PurchaseDB);
		PurchaseDB.OpenDatabase(tabName);	
		PurchaseDB.Open("Purchase");		
		
		tabName  = DataPath+"TransLog.ini";
		fields   = "UserName,AppName,Operate,addGolden,Golden,TransID,Memo";
		CheckTableFields(tabName,"TransLog",fields);
		AddTableAccess(TransLogDB);
		TransLogDB.OpenDatabase(tabName);	
		TransLogDB.Open("TransLog");		
		
		AddTableAccess(productDB); //不同步
		// product.ini and shop.ini are opened without a schema check.
		productDB.OpenDatabase(DataPath+"product.ini");	
		productDB.Open("Product");			
		
		AddTableAccess(shopDB);
		shopDB.OpenDatabase(DataPath+"shop.ini");			
		shopDB.Open("Shop");			
		
		tabName  = DataPath+"Suggest.ini";
		fields   = "UserName,AppName,Msg";
		CheckTableFields(tabName,"Suggest",fields);
		AddTableAccess(SuggestDB);
		SuggestDB.OpenDatabase(tabName);				
		SuggestDB.Open("Suggest");						
		
		// Suggest is set to auto-sync and verify only after it has been opened.
		SuggestDB.autoSync=true;
		SuggestDB.Verify  =true;
	}
	
	/**
	 * Returns true only when an existing table's user fields match exactly. It returns false after
	 * creating the table or recreating it.
	 */
	boolean  CheckTableFields(String tabName,String  TableName,String fields,String additional) {
		CTextDB table=new CTextDB();
		if( !table.OpenDatabase(tabName) ) {
			table.CreateTable( TableName,fields,additional);
			return false;
		}
		if( !table.Open(TableName)) {
			table.CreateTable( TableName,fields,additional);
			return false;
		}
		// the last 4 fields are system fields
		String tf=StrCls.combineArray(table.Fields,",",table.FieldCount-4);
		if( !tf.equals(fields)) {
			table.CreateTable( TableName,fields,additional);
			// A changed schema also drops every row.
			table.DeleteAll();
			return false;
		}		
		return true;
	}
	boolean  CheckTableFields(String   tabName,String  TableName,String   fields) {
		return CheckTableFields(  tabName,   TableName,   fields,"");
	}
    
    /**
     * Deletes each registered table's file plus user.ini and sysconfig.ini; account_config.ini is
     * kept.
     */
    public void DeleteAllTable() {
    	for(int i=0;i<TabList.size();i++) {
    		// The path given to OpenDatabase: a table's name may differ from its file's in case.
    		FileCls.deleteFile(TabList.get(i).FileName);
    	}
    	FileCls.deleteFile(DataPath+"user.ini");
    	FileCls.deleteFile(DataPath+"sysconfig.ini");
    }
    
	/**
	 * Returns the first table whose name compareCase reports as 0 against the argument, or null
	 * when there is none.
	 */
	CTextDB  GetTableAccess(String TableName) {
		CTextDB  table;
		for(int i=0;i<TabList.size();i++) {
			table = TabList.get(i);
			if( StrCls.compareCase(table.TableName,TableName)==0 ) {
				return table;
			}
		}
		return null;
	}
	/**
	 * The caller's array needs a slot for every auto-sync table. The return value is how many
	 * slots were filled.
	 */
	int  GetSyncTableList(String[] Tables) {
		int  cnt=0;
		for(int i=0;i<TabList.size();i++) {
			if( TabList.get(i).autoSync ) {
				Tables[cnt]= TabList.get(i).TableName;
				 cnt++;
			}			
		}
		return cnt;
	}
	// Builds the next pending sync event of the table followed by its current record
	public synchronized String  GetSyncRecord(String TableName) {
		CTextDB  table= GetTableAccess(TableName);
		if (table== null) return "";
  		String events=table.GetSyncEvent();
  		if( events.equals("")) return "";
		// The event splits into at most 10 parts. The first five are the action, the table, the
		// record id, aID and bID.
		String eles[] =StrCls.splitString(events,CTextDB.TEXTDB_SPLIT_CHAR,10);
		String syncAction=eles[0];
		String syncTable =eles[1]; //TableName
		String Id  =eles[2];
		String aID =eles[3];
		String bID =eles[4];
		// If the record is gone, its event is dropped so it is not offered again, and "" is
		// returned.
		if( !table.Query("RecID",Id) ) {
			System.out.printf("GetSyncRecord fail, TableName:%s",syncTable);
			table.DeleteSyncEvent(Id);
			return "";
		}
		// The five header fields are joined with TEXTDB_SPLIT_DOUBLE, and the full current record
		// follows them.
		String line =syncAction+CTextDB.TEXTDB_SPLIT_DOUBLE+syncTable+CTextDB.TEXTDB_SPLIT_DOUBLE
				+Id +CTextDB.TEXTDB_SPLIT_DOUBLE+aID+CTextDB.TEXTDB_SPLIT_DOUBLE
				+bID+CTextDB.TEXTDB_SPLIT_DOUBLE+table.curRecord;
		return line;
	}
	synchronized  void SyncSuccess(String TableName,String Id) {
		CTextDB  Table= GetTableAccess(TableName);
		if (Table== null) return ;
		Table.DeleteSyncEvent(Id);
		// After a successful upload, a TransLog record is removed locally. autoSync is off during
		// the delete and set back to true afterwards, whatever it was before.
		if( TableName.equalsIgnoreCase("TransLog") ) {
			if( !Table.Query("RecID",Id) ) return;
			Table.autoSync=false;
			Table.Delete();
			Table.autoSync=true;
		}
	}
	synchronized  void SyncFail(String TableName,String Id) {
		CTextDB  Table= GetTableAccess(TableName);
		if (Table== null) return ;
		Table.SetSyncFail(Id);
	}
	synchronized  void ServerSyncToLocal(String TableName,String fields,String record) { 
		CTextDB  table= GetTableAccess(TableName);
		if (table== null) return ;
		table.SyncToLocal( TableName, fields, record);
	}
	/**
	 * Nothing changes when no record matches; setSync is passed on to Update.
	 */
	synchronized  void ServerSyncToLocal(String TableName,String fields,String values,String matchFields,String matchValues,boolean setSync) {
		CTextDB  table= GetTableAccess(TableName);
		if (table== null) return ;
		if( table.Query(matchFields,matchValues)) {
			table.SetField(fields,values);
			table.Update(setSync);
		}
	}	
	void RetrySyncInsert(String TableName) {
		CTextDB  table= GetTableAccess(TableName);
		if (table== null) return ;
		// Rewinds to the first record before retrying.
		table.First();
		table.RetrySyncRecord();
	}
	/**
	 * System settings go through the AppData cache under "System", not through the sysconfig.ini
	 * opened in Init.
	 */
	public String GetSystemConfig(String key,String defValue) {
		return AppData.getCache("System", key, defValue);
	}
	
	public int GetSystemConfig(String key,int defValue ) {
		return AppData.getCache("System", key, defValue);
	}
	
	public void SetSystemConfig(String key,String value) {
		AppData.saveCache("System", key, value);
	}
	
	public void SetSystemConfig(String key,int value ) {
		AppData.saveCache("System", key, value);
	}	
	
	public String GetUserConfig(String key,String defValue) {
		// User settings live in user.ini under section "System"; account settings use the caller's
		// section in account_config.ini.
		return FileCls.readIniFile(DataPath+"user.ini","System",key,defValue);
	}
	public void SetUserConfig(String key,String value) {
		FileCls.writeIniFile(DataPath+"user.ini","System",key,value);
	}	
	public int GetUserConfig(String key,int defValue ) {
		return FileCls.readIniFile(DataPath+"user.ini","System",key,defValue);
	}
	public void SetUserConfig(String key,int value ) {
		FileCls.writeIniFile(DataPath+"user.ini","System",key,value);
	}
	
    public String GetAccountConfig(String section,String key,String defValue) {
		return FileCls.readIniFile(DataPath+AccountConfigFile,section,key,defValue);
    }
    public void SetAccountConfig(String section,String key,String value) {
		FileCls.writeIniFile(DataPath+AccountConfigFile,section,key,value);
    }
    public int GetAccountConfig(String section,String key,int defValue) {
		return FileCls.readIniFile(DataPath+AccountConfigFile,section,key,defValue);
    }
    public void SetAccountConfig(String section,String key,int value) {
		FileCls.writeIniFile(DataPath+AccountConfigFile,section,key,value);
    }
}
