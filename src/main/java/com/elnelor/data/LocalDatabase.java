/*
 * Keeps the state of the one book that is open, such as its id, lesson list, current page, word
 * list and repeat marks, and reads the local text and ini files that describe books, pages, words,
 * purchases and AI answers. Init has to run first: it seeds the random source, opens user.ini and
 * loads the user settings. openBookConfig sets bookId and opens the page and word-lesson tables.
 * Most other lookups build file names from that bookId. openReadConfig then loads audio, text,
 * script and repeat-mark data, and openWordConfig loads the word tables. The exam builders read
 * wordList, which getWordList fills, and look up the dictionaries that initDic loads.
 */
package com.elnelor.data;

import android.os.Handler;

import com.elnelor.ai.AIFuncInfo;
import com.elnelor.ai.AppData;
import com.elnelor.common.BookDown;
import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.CTextDB;
import com.elnelor.common.CacheDB;
import com.elnelor.common.CacheTable;
import com.elnelor.common.ConfigFile;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.INT_POINT;
import com.elnelor.common.KEY_VALUE;
import com.elnelor.common.KVCode;
import com.elnelor.common.KVDic;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.struct.BOOK_INFO;
import com.elnelor.struct.BOOK_ITEM;
import com.elnelor.struct.ExamData;
import com.elnelor.struct.FLOAT_POINT;
import com.elnelor.struct.HOT_INFO;
import com.elnelor.struct.LESSON_INFO;
import com.elnelor.struct.PLAYFILE_INFO;
import com.elnelor.struct.REPEAT_MARK;
import com.elnelor.struct.SETUI_INFO;
import com.elnelor.struct.TrackInfo;
import com.elnelor.struct.UI_INFO;
import com.elnelor.struct.USERSET_INFO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class LocalDatabase extends BaseDB {
	String UserSetFile;
	public String bookName;
	public String bookFunc;
	public int testType,testCategory;
	public String examStyle;
	/**
	 * Reading modes. They are compared with the clickMode setting that getPRMSet copies into
	 * readMode.
	 */
	public static int continueRead = 1;
	public static int playRead = 2;
	public static int clickRead = 0;
	/**
	 * Not initialised, so it is 0. The three TC_ values give the exam categories 0, 1 and 2.
	 */
	public static int TC_UNIT;
	public static int TC_RAND = 1;
	public static int TC_MARKERROR = 2;
	/**
	 * Also 0. TT_ values 0 to 4 are the question types that getEnExamList and getChExamList branch
	 * on. getQuestErrorType also uses them as bit positions, and getUIInfo lists the five labels
	 * in this same order.
	 */
	public static int TT_LISTEN_SELEN;
	public static int TT_LISTEN_WRITE = 1;
	public static int TT_READEN_SELCH = 2;
	public static int TT_READCH_SELEN = 3;
	public static int TT_READCH_WRITE = 4;
	public static int VIP_LEVEL_MAX = 3;
	/**
	 * Column indexes into a "|"-separated book line. getBookItemList reads the id, config and size
	 * columns by the literal indexes 3, 4 and 5.
	 */
	public static int BOOK_PROPERTY_BOOKNAME = 2;
	public static int BOOK_PROPERTY_TAG = 6;
	public static int BOOK_PROPERTY_PRICE = 7;
	public static int BOOK_PROPERTY_TBURL = 8;
	public static int BOOK_PROPERTY_FREELESSON = 9;
	public static int BOOK_PROPERTY_BOOKTYPE = 10;
	public static int BOOK_PROPERTY_SUPPORTVER = 11;
	public static int BOOK_PROPERTY_HIDE = 12;
	public static int BOOK_PROPERTY_STATUS = 13;
	/**
	 * Function entries that isCategoryId and getGroupName scan for ids and titles.
	 */
	public List<AIFuncInfo> mainList = new ArrayList<AIFuncInfo>();
	String bookId;
	long learnStartTime;
	public String bookRoot;
	public String videoRoot;
	public int bookTag;
	public List<LESSON_INFO> lessonList = new ArrayList<LESSON_INFO>();
	public String lessonName;
	public int lessonIndex;
	public String groupId;
	public int styleIndex;
	public int readStatus;
	public int playIndex;
	public boolean playEnd;
	public String curUnit;
	/**
	 * Page table opened from <bookId>_page.txt by openBookConfig and queried by getOldPageConfig.
	 */
	CTextDB readDB = new CTextDB();
	CTextDB waveDB = new CTextDB();
	ConfigFile txtConfig = new ConfigFile();
	ConfigFile wordExt = new ConfigFile();
	ConfigFile scriptConfig = new ConfigFile();
	/**
	 * Lesson, word and word-audio tables. openBookConfig opens the first; openWordConfig opens the
	 * other two under the group code.
	 */
	CTextDB wordLessonDB = new CTextDB();
	CTextDB wordDB = new CTextDB();
	CTextDB wordWaveDB = new CTextDB();
	ConfigFile repeatConfig = new ConfigFile();
	/**
	 * Repeat marks in memory. addRepeatMark keeps them ordered by start page, then start index,
	 * and every change is written back through repeatConfig.
	 */
	List<REPEAT_MARK> repeatList = new ArrayList<REPEAT_MARK>();
	public ConfigFile setConfig = new ConfigFile();
	public int curPage;
	/**
	 * Count of free lessons at the start of a book. getLessonList replaces it with the main
	 * config's FreeLesson value for the group.
	 */
	public int freeLesson = 1;
	public int lockPage,lockLesson;
	/**
	 * Created in Init, so myRand (and so randSetAnswerList) would throw before Init runs.
	 */
	Random rand;
	/**
	 * Mirrors setInfo.clickMode after getPRMSet; setReadMode can change it later.
	 */
	int readMode;
	int urlIndex;
	public USERSET_INFO setInfo = new USERSET_INFO();
	public UI_INFO uiInfo = new UI_INFO();
	public boolean loadDataFinish;
	public String rootType = "";
	public boolean onlyMark;
	public int movieMaskMode;
	public String bookConfig;
	public int configSize;
	public boolean updateRes;
	DebugCls Debug = new DebugCls("");

	//图片大小
	public int imgWidth = 640;
	/**
	 * Size of the page image as displayed. coordToScreen and screenToCoord scale between it and
	 * the design size held in uiInfo.bookWidth/bookHeight.
	 */
	public int imgHeight = 960;

	/**
	 * Passes a fixed 1 to the base Init as its last argument. user.ini has to be opened into
	 * setConfig before getPRMSet, because every setting is read from it.
	 */
	public void Init(String dataPath, String appName, String userName, String actorName, String clientId,
					 String termType, String softVer){
		Init(dataPath, appName, userName, actorName, clientId,termType,softVer, 1);
		rand = new Random(System.currentTimeMillis());
		urlIndex = 0;
		// Drops the last character of the passed app name, so an empty string would throw here.
		this.groupId = appName.substring(0, appName.length() - 1);
		updateRes = StrCls.intToBool(AppData.getMainConfig("System", "updateRes", 0));
		UserSetFile = dataPath + "user.ini";
		setConfig.open(UserSetFile);
		getPRMSet();
	}
	
	/**
	 * Word dictionaries filled by initDic. Each value is "|"-separated: candidate answers sit in
	 * fields 1 and 2, and for Chinese a fill-in prompt sits in field 3.
	 */
	KVDic enDic = new KVDic();
	KVDic chDic = new KVDic();
	List<KEY_VALUE> aiDic = new ArrayList<KEY_VALUE>();
	/**
	 * Loads each dictionary only while it is empty, so calling it again costs nothing. It must run
	 * before exams or phonetics are built, since those read enDic and chDic.
	 */
	public void initDic(){
		if(enDic.isEmpty()){
			enDic.readIniList("endic.txt", "Word");
		}
		if(chDic.isEmpty()){
			chDic.readIniList("chdic.txt", "Word");
		}
	}
	
	/**
	 * True when bookCode is one entry of the comma-separated bookFunc list.
	 */
	public boolean isBookFunc(String bookCode){
		return StrCls.isExists(bookCode, bookFunc, ",");
	}
	
	/**
	 * Rereads main_book.txt on every call; ReviewFunc is a comma-separated list of codes.
	 */
	public boolean isReviewFunc(String bookCode){
		String reviewStr = FileCls.readIniFile(DataPath + "main_book.txt", "AppInfo", "ReviewFunc", "");
		return StrCls.isExists(bookCode, reviewStr, ",");
	}
	
	/**
	 * Gives the bit position of a book inside its group's rights mask. It is the book's place in
	 * that group's GroupId list, when it is listed there. Otherwise it is computed from the last
	 * two characters.
	 */
	public int getServiceRightIndex(String bookId){
		String rightList = AppData.getMainConfig("GroupId", getGroupId(bookId), "");
		String []sa = StrCls.splitString(rightList, ",", 12);
		for(int i = 0;i < sa.length;i++){
			if(bookId.equals(sa[i])){
				return i;
			}
		}		
		// Fallback for a book id of at least two characters: volume digit and a/b letter. Example:
		// "3b" under a prefix other than enjnc/encby gives (3-1)*2+1 = 5; under enjnc or encby the
		// volume counts from 0, so "3b" gives 3*2+1 = 7. addMyGroupBook builds ids the opposite
		// way.
		int len = bookId.length();
		String tt = bookId.substring(len - 2, len);
		if((StrCls.compareNCase(bookId, "enjnc", 5) == 0)
				||(StrCls.compareNCase(bookId, "encby", 5) == 0)){
			return ((tt.charAt(0)- '0') * 2 + tt.charAt(1) - 'a');			
		}else{
			return ((tt.charAt(0)- '1') * 2 + tt.charAt(1) - 'a');
		}
	}
	
	/**
	 * Always true during review time. Otherwise serviceRight (or the account's right string when
	 * it is empty) is read as "group,bits;group,bits".
	 */
	public boolean isBookPay(String bookCode,String serviceRight){
		if(AppData.isReviewTime()) return true;
		
		String groupId = getGroupId(bookCode);
		if(StrCls.isEmpty(serviceRight)){
			serviceRight = AppData.getRightStr();
		}
		// The first entry whose group matches decides: its bits are tested at the book's index.
		// When no entry matches, the result is false.
		String[] sa = StrCls.splitString(serviceRight, ";",100);
		for(int i = 0;i < sa.length;i++){
			String[] sb = StrCls.splitString(sa[i], ",",2);
			if(sb[0].equals(groupId)){
				int serviceRightIndex = getServiceRightIndex(bookCode);
				return StrCls.intToBool(StrCls.getBit(StrCls.strToInt(sb[1]), serviceRightIndex));
			}
		}
		return false;
	}
	
	public boolean isBookPay(String bookCode){
		return isBookPay(bookCode,"");
	}
	
	/**
	 * Movie rights look like "name,end,…;…". The list is scanned from the end, so the last entry
	 * for a name wins. The result is its second field, an end date that getBookItemList compares
	 * as yyMMdd text, or "" when the name is absent.
	 */
	public String isMoviePay(String movieName){
		String right = AppData.movieRight;
		String[] sa = StrCls.splitString(right, ";");
		for(int i = sa.length - 1;i >= 0;i--){
			String[] sb = StrCls.splitString(sa[i], ",",3);
			if(sb[0].equals(movieName)){
				return sb[1];
			}
		}
		return "";
	}
		
	/**
	 * Checks the System/FreeBook config value for bookId with StrCls.find.
	 */
	public boolean isFreeBook(String bookId) {		
		String freeBook = AppData.getMainConfig("System", "FreeBook", "");		
		return StrCls.find(freeBook, bookId);
	}

	/**
	 * Each Product config line is "type=code,code,…". The result is true only when bookCode is one
	 * of the listed codes.
	 */
	public boolean isGroupId(String bookCode){
		List<String> pl = new ArrayList<String>(); 
		int pc = AppData.getMainConfig("Product",pl);
		for(int i = 0;i < pc;i++)
		{
			String sbc = StrCls.splitString(pl.get(i), "=",2)[1];
			if(StrCls.isExists(bookCode, sbc, ","))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Resolves a book to its group in this order: the code itself if it is a group, then a GroupId
	 * line "group=book,book" that lists it, then the groupId field set in Init, then the code
	 * minus its last two characters.
	 */
	public String getGroupId(String bookCode){
		if(isGroupId(bookCode)) return bookCode;
		
		List<String> roots = new ArrayList<String>();
		int count = AppData.getMainConfig("GroupId",roots);
		for(int i = 0;i < count;i++){
			String line = roots.get(i);
			if(StrCls.isEmpty(line)) continue;
			
			String[] sa = StrCls.splitString(line, "=",2);
			String groupCode = sa[0];
			String []list = StrCls.splitString(sa[1],",",20);
			for(int j = 0;j < list.length;j++){
				if(list[j].equals(bookCode)) return groupCode;
			}
		}
		// When the Init group is a known group it is returned for any unlisted code, so the suffix
		// strip below runs only when it is not.
		if(isGroupId(groupId)) return groupId;
		
		// Example: "abc3b" becomes "abc"; a code shorter than two characters would throw here.
		int len = bookCode.length();
		return bookCode.substring(0, len - 2);
	}
	
	public boolean isCategoryId(String bookCode){
		for(int i = 0;i < mainList.size();i++){
			if(StrCls.isEquals(mainList.get(i).funcId,bookCode)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Counts the set bits across all 32 positions; for example 5 gives 2.
	 */
	public int GetRightCount(int bits){
		int count = 0;
		for(int i = 0;i < 32;i++){
			if(StrCls.getBit2(bits, i)) count++;
		}
		return count;
	}
	
	/**
	 * Reads the shelf from mybook.ini in the app path. Column 3 is the book id and column 2 is
	 * "name,subtitle"; the two parts go into AIFuncInfo with the second first, and the icon is
	 * <id>_icon.jpg.
	 */
	public List<AIFuncInfo> loadMyBookList(){
		List<AIFuncInfo> mList = new ArrayList<AIFuncInfo>();
		List<String> cList = new ArrayList<String>();
		FileCls.loadTextFile(anUtils.AppPath + "mybook.ini", cList);
		for(int i = 0;i < cList.size();i++){
			String line = cList.get(i);
			if(StrCls.isEmpty(line)) continue;
			
			String [] sa = StrCls.splitString(line, "|", 10);
			String[] si = StrCls.splitString(sa[2], ",", 10);
			AIFuncInfo ai = new AIFuncInfo(sa[3],si[1],si[0],sa[3] + "_icon.jpg","");
			mList.add(ai);
		}
		return mList;
	}
	
	/**
	 * Orders the shelf by the RecentBook setting. Example: recent "b,a" with shelf [a,b,c] gives
	 * [b,a,c]. Recent ids not on the shelf are skipped.
	 */
	public List<AIFuncInfo> loadRecentBookList(){
		List<AIFuncInfo> mList = new ArrayList<AIFuncInfo>();

		List<AIFuncInfo> myBook = loadMyBookList();
		
		String recentBook = GetSystemConfig("RecentBook", "");
		if(!StrCls.isEmpty(recentBook)){
			String[] sa = StrCls.splitString(recentBook, ",");
			for(int i = 0;i < sa.length;i++){
				for(int j = 0;j < myBook.size();j++){
					AIFuncInfo ai = myBook.get(j);
					if(StrCls.isEquals(ai.funcId, sa[i])){
						mList.add(ai);
						// Removing the match keeps each book from appearing twice: the remaining
						// shelf books are appended afterwards in file order.
						myBook.remove(j);
						break;
					}
				}
			}
		}
		for(int i = 0;i < myBook.size();i++){
			mList.add(myBook.get(i));
		}
		return mList;
	}
	
	/**
	 * Parses <reqCommand>.ini into BOOK_ITEM rows, skipping hidden and status-2 rows and applying
	 * the search and lock rules for each kind of list. Items are appended to itemList without
	 * clearing it. During review time the list file is copied from the raw resources first.
	 */
	public int getBookItemList(String reqCommand, String reqCondition, List<BOOK_ITEM> itemList){
		List<String> cache = new ArrayList<String>();		
		String bookFile = DataPath + reqCommand + ".ini";
		if(AppData.isReviewTime()){
			anUtils.RawToFile(reqCommand + ".ini", bookFile);
		}
		
		String searchText = reqCondition;
		List<String> condList = new ArrayList<String>();
		StrCls.splitToList(searchText, ",", condList);
				
		int count = 0;
		int chars = FileCls.loadTextFile(bookFile, cache);
		int trial = 0;
		int charIndex = 0;
		int charCount = 0;
		int cv = 0;
		// Stops at the first line starting with "[" (the next section). Comment lines starting
		// with "//" and lines shorter than two characters are skipped.
		while(count < chars){
			String string = cache.get(count++).trim();
			// A downloaded error page in place of the list shows as this marker past the first
			// character. The method then returns 0, but any items appended already stay in
			// itemList.
			charCount = string.indexOf("404 Not Found");
			if(charCount > 0){
				return 0; //文件不存在
			}
			if(string.length() < 2) continue;

			charIndex = 0;
			char c = string.charAt(charIndex++);
			//以[开始的段落结束列表
			if (c == '[') {
				break;
			}
			if(string.length() < 2) continue;
			char d = string.charAt(charIndex++);					
			//是否为注释
			if( (c == '/') && (d == '/') ){
				continue;
			}
			BOOK_ITEM wi = new BOOK_ITEM();
			// Columns are read as: 0 image path, 2 "name,subtitle,keyword", 3 id, 4 config, 5
			// config size, 6 tag (-1 when not a number), 11 supported version, 13 status.
			String[] sa = StrCls.splitString(string, "|", 20);
			wi.image = FileCls.extractFileName(sa[0]);
			wi.imageSize = FileCls.getFileSize(DataPath + wi.image);
			wi.bookName = StrCls.getParam(sa[BOOK_PROPERTY_BOOKNAME], 0, ",");
			wi.subtitle = StrCls.getParam(sa[BOOK_PROPERTY_BOOKNAME], 1, ",");
			wi.keyword = StrCls.getParam(sa[BOOK_PROPERTY_BOOKNAME], 2, ",");
			wi.bookId = sa[3];
			wi.bookConfig = sa[4];
			wi.configSize = StrCls.strToInt(sa[5]);
			wi.tag = StrCls.strToInt(sa[BOOK_PROPERTY_TAG],-1);
			wi.supportVer = StrCls.strToInt(sa[BOOK_PROPERTY_SUPPORTVER]);
			wi.status = StrCls.strToInt(sa[BOOK_PROPERTY_STATUS]);
			// Status 2 is the same mark deleteFromMyBook leaves on bought books taken off the
			// shelf, so such rows are not listed.
			if(wi.status == 2){
				continue;
			}
			if(bookIsHide(reqCommand,wi.bookId)){
				continue;
			}
			
			// Only a group has a type: a category list such as enbook takes none.
			String t1 = isGroupId(reqCommand) ? getGroupType(reqCommand) : "";
			// Shelf items are locked by their own purchase state. Movies are filtered by name and
			// locked by date. Picture groups lock after their free count. Everything else is only
			// filtered by the search.
			if(StrCls.isEquals(reqCommand,"mybook")){//我的课本
				wi.locked = !isBookPay(wi.bookId);
			}else if(StrCls.isEquals(reqCommand, "movie")){
				if(!StrCls.isEmpty(searchText) && !isSearchBook(wi.bookName,searchText)){	
					continue;
				}								
				
				String endYYMM = isMoviePay(wi.bookId);
				if(StrCls.isEmpty(endYYMM)){
					wi.locked = true;
				}else{							
					//字符串比较，如果后面日期支付得晚，也要提示过期
					String curYYMM = StrCls.strCopy(StrCls.dateToStr(new Date(), "yyyyMMdd"), 2,6); 
					cv = StrCls.compareCase(curYYMM, endYYMM);
					if(cv <= 0){ //未到期
						wi.locked = false;
					}else{ //到期提示
						wi.locked = true;
					}
				}				
			}else if(StrCls.isEquals(t1, "pic")){//纯图片课本
				// For picture books, trial counts the rows kept so far. With freeCount 1, the
				// first row is open and later rows lock unless the whole group (reqCommand) is
				// paid; review time and free groups never lock.
				int freeCount = AppData.getMainConfig("FreeLesson",reqCommand, 1);
				if(AppData.isReviewTime()){//审核课本不加锁
					wi.locked = false;
				}else if(isFreeBook(reqCommand)){
					wi.locked = false;
				}else if (trial >= freeCount) {
					wi.locked = !isBookPay(reqCommand);
				} else{
					wi.locked = false;
				}
				
				trial++;
				itemList.add(wi);
				continue;
			}else{ //其它
				// With search text, a row is kept when its id is one of the comma-separated
				// conditions or, failing that, when its name contains the text without regard to
				// case.
				if(!StrCls.isEmpty(searchText)){										
					if (!StrCls.isExists(wi.bookId,condList)) {
						if(!isSearchBook(wi.bookName,searchText)){					
							continue;
						}
					}
				}
				wi.locked = false;
			}
			// trial also counts rows from these branches, but only the picture branch reads it.
			trial++;
			itemList.add(wi);
		}		
		// This is the total size, including any items the caller already had in the list.
		return itemList.size();
	}
	
	/**
	 * Hidden books are listed per list name in the HideBook config section, separated by commas.
	 */
	boolean bookIsHide(String reqCommand,String bookCode){
		String hideList = AppData.getMainConfig("HideBook", reqCommand);
		return StrCls.isExists(bookCode, hideList, ",");
	}
	
	/**
	 * Lowercases both sides, so "Cat" matches a search for "cAT".
	 */
	boolean isSearchBook(String bookName,String searchName){
		bookName = bookName.toLowerCase();
		searchName = searchName.toLowerCase();
		return StrCls.find(bookName, searchName);
	}
	
	/**
	 * Builds <directory of bookConfig><bookId>_<type>.ini.
	 */
	public String getResourceConfig(String type){
		return FileCls.extractFilePath(bookConfig) + bookId + "_" + type + ".ini";
	}
	
	/**
	 * Looks that path up in <bookId>.ini, whose lines are "path|size". Returns -1 when there is no
	 * such line.
	 */
	public int getResourceConfigSize(String type){
		List<String> cfgList = new ArrayList<String>();
		String bookList = DataPath + bookId + ".ini";
		String resName = getResourceConfig(type);
		int chars = FileCls.loadTextFile(bookList, cfgList);		
		for(int i = 0;i < chars;i++){
			String string = cfgList.get(i);
			String[] sa = StrCls.splitString(string, "|", 2);
			if(sa[0].equals(resName)){
				return StrCls.strToInt(sa[1]);
			}
		}		
		return -1;
	}
	
	/**
	 * Loads the full book list of every titled main entry in turn, which means file reads on each
	 * call. It returns the first name whose id matches, or "".
	 */
	public String getGroupName(String bookId){
		for(int i = 0;i < mainList.size();i++){
			if(StrCls.isEmpty(mainList.get(i).title)) continue;
			
			List<BOOK_ITEM> bookList = new ArrayList<BOOK_ITEM>();
			int chars = getBookItemList(mainList.get(i).funcId,"",bookList);
			for(int j = 0;j < chars;j++){
				if(StrCls.isEquals(bookList.get(j).bookId, bookId)){
					return bookList.get(j).bookName;
				}
			}
		}
		return "";
	}
	
	//打开一本书，教材和听说都用，读取页面配置
	public boolean openBookConfig(String bookId){
		// Sets bookId first, because every later per-book lookup builds file names from this
		// field. Raw resources are copied to files before the tables open; the result is always
		// true.
		this.bookId = bookId;
		anUtils.rawToFile(bookId + "_book.txt");
		anUtils.rawToFile(bookId + "_page.txt");
		anUtils.rawToFile(bookId + "_wordlessoninfo.txt");
					
		wordLessonDB.OpenDatabase(DataPath + bookId + "_wordlessoninfo.txt");
		wordLessonDB.Open("Lesson");
		readDB.OpenDatabase(DataPath + bookId + "_page.txt");
		
		return true;
	}

	//读取声音、文本和脚本配置
	public boolean openReadConfig(String bookId){
		// Uses the parameter for the file names but leaves bookId alone. The repeat marks are
		// reloaded as well, replacing any marks from the previous book.
		anUtils.rawToFile(bookId + "_wave.txt");
		anUtils.rawToFile(bookId + "_txt.txt");
		anUtils.rawToFile(bookId + "_script.txt");
		waveDB.OpenDatabase(DataPath + bookId + "_wave.txt");
		waveDB.Open("waveinfo");
		txtConfig.open(DataPath + bookId + "_txt.txt");
		scriptConfig.open(DataPath + bookId + "_script.txt");
		
		String markFile = bookId + "_repeatmark.ini";
		loadRepeatMarkList(DataPath + markFile);		
		return true;
	}
	
	//读取单词配置
	public boolean openWordConfig(String bookId){
		// Word files are shared per group. For middle-school groups the grade comes from the
		// bookId field, not the parameter. Example: field "mexx7a" gives group "mexx", so the code
		// is "mexx7" and the files are "mexx7_word.txt" and so on.
		String gcode = getGroupId(bookId);

		if(isMiddleSchool(gcode)){
			int grade = getGrade();
			gcode += StrCls.intToStr(grade);
		}

		anUtils.rawToFile(gcode + "_word.txt");
		anUtils.rawToFile(gcode + "_word_wave.txt");
		anUtils.rawToFile(gcode + "_wordextenc.txt");

		wordDB.OpenDatabase(DataPath + gcode + "_word.txt");		
		wordDB.Open("Word");
		
		wordWaveDB.OpenDatabase(DataPath + gcode + "_word_wave.txt");
		wordWaveDB.Open("waveinfo");

		wordExt.open(DataPath + gcode + "_wordextenc.txt");
		
		return true;
	}
	
	/**
	 * Parses "x,y" into an INT_POINT.
	 */
	INT_POINT StrToPoint(String string){
		INT_POINT pt = new INT_POINT();
		String[] sa = StrCls.splitString(string, ",", 2);
		pt.x = StrCls.strToInt(sa[0]);
		pt.y = StrCls.strToInt(sa[1]);
		return pt;
	}
	
	/**
	 * Reads layout values from the UIInfo section of <bookId>_book.txt. The design size defaults
	 * to 640×850, which coordToScreen scales from.
	 */
	public void getUIInfo(){
		String bookFile = bookId + "_book.txt";
		uiInfo.bookWidth = CacheDB.readIniFile(bookFile, "UIInfo", "ImgWidth", 640);
		uiInfo.bookHeight = CacheDB.readIniFile(bookFile, "UIInfo", "ImgHeight", 850);
		uiInfo.FreeLesson = CacheDB.readIniFile(bookFile, "UIInfo", "FreeLesson", "");
		uiInfo.WordVer = CacheDB.readIniFile(bookFile, "UIInfo", "WordVer", false);
		//题目类型
		uiInfo.testCategoryText = CacheDB.readIniFile(bookFile, "UIInfo", "testCategoryText", "单元练习|综合随机练习|重点难点练习");
		// The five question labels are "|"-separated in TT_ order, from 0 (listen and choose) to
		// 4; Chinese books get the character and pinyin variants.
		if(isChBook()){
			uiInfo.testTypeText = "听发音，选汉字|看汉字，写拼音|看拼音，选汉字|看汉字，选拼音|选汉字填空";
		}else{
			uiInfo.testTypeText = "听发音，选单词|听发音，写单词|听或看单词，选中文|听或看中文，选单词|听或看中文，写单词";
		}
		//页码配置
		uiInfo.PageNumConfig = CacheDB.readIniFile(bookFile, "UIInfo", "PageNumConfig", "");
		//热区延时
		uiInfo.hotdy = CacheDB.readIniFile(bookFile, "UIInfo", "hotdy", 1);
		uiInfo.showHotImage = CacheDB.readIniFile(bookFile, "UIInfo", "showHotImage", 0);
	}
	
	public String getUIInfo(String key, String defValue){
		return CacheDB.readIniFile(bookId + "_book.txt", "UIInfo", key, defValue);
	}
	
	public int getUIInfo(String key, int defValue){
		return CacheDB.readIniFile(bookId + "_book.txt", "UIInfo", key, defValue);
	}
	
	/**
	 * Builds the settings page from the main PRMSet lines "?|name|text|items|default". Only the
	 * seven names listed below are offered, and when the book's own PRMSet list is not empty it
	 * narrows them further.
	 */
	public List<SETUI_INFO> getSetConfig(){
		int oldReadChinese = getUIInfo("readChinese", 1);
		int oldshowChinese = getUIInfo("showChinese", 1);
		boolean isChBook = isChBook();
		
		List<SETUI_INFO> ui = new ArrayList<SETUI_INFO>();
		List<String> uiList = new ArrayList<String>();
		AppData.getMainConfig("PRMSet",uiList);
		String uiText = getUIInfo("PRMSet", "");
		for(int i = 0;i < uiList.size();i++){
			String [] sa = StrCls.splitString(uiList.get(i), "|",5);
			SETUI_INFO now = new SETUI_INFO();
			now.name = sa[1];
			now.text = sa[2];
			now.selItem = sa[3];
			now.defIndex = StrCls.strToInt(sa[4]);
			
			if(!StrCls.isExists(now.name,"ClickMode,readChinese,showChinese,playSpeed,ShowHot,ShowTrack,autoVideo",",")){
				continue;
			}			
			
			if(!StrCls.isEmpty(uiText) && !StrCls.isExists(now.name, uiText, ",")){//不在名单中
				continue;
			}
			
			// readChinese and showChinese are hidden for Chinese books and when the book's UIInfo
			// turns them off (0).
			if(StrCls.isEquals(now.name, "readChinese")){
				if(isChBook){
					continue;
				}
				if(oldReadChinese == 0){
					continue;
				}
			}
			if(StrCls.isEquals(now.name, "showChinese")){
				if(isChBook){
					continue;
				}
				if(oldshowChinese == 0){
					continue;
				}
			}
			
			// The current value comes from user.ini, with the line's default index used when it
			// has no value.
			now.val = setConfig.GetInteger("UserSet", now.name, now.defIndex);
			ui.add(now);
		}		
		
		return ui;
	}	
	
	/**
	 * Loads every user setting from user.ini into setInfo. Each call rereads the file values, so
	 * it also serves to refresh.
	 */
	public void getPRMSet(){
		setInfo.clickMode = setConfig.GetInteger("UserSet", "clickMode", 0);
		setInfo.playInterval = setConfig.GetInteger("UserSet", "playInterval", 0);
		setInfo.playSpeed = setConfig.GetInteger("UserSet", "playSpeed", 2);
		// Chinese books always get 0, whatever is stored.
		setInfo.readChinese = (isChBook() ? 0:setConfig.GetInteger("UserSet", "readChinese", 0));
		setInfo.showHot = setConfig.GetInteger("UserSet", "showHot", 1);
		setInfo.showChinese = setConfig.GetInteger("UserSet", "showChinese", 1);
		setInfo.showTrack = setConfig.GetInteger("UserSet", "showTrack", 1);
		setInfo.autoVideo = setConfig.GetInteger("UserSet", "autoVideo", 1);
		setInfo.autoHideBtn = setConfig.GetInteger("UserSet", "autoHideBtn", 0);
		
		// Stored as an option index: 0 gives 20 questions, 1 gives 30, 2 gives 40.
		setInfo.examCount = (setConfig.GetInteger("UserSet", "examCount", 0) * 10 + 20);
		setInfo.autoNext = setConfig.GetInteger("UserSet", "autoNext", 1);
		
		setInfo.showAnswer = setConfig.GetInteger("UserSet", "showAnswer", 1);
		readMode = setInfo.clickMode;
		
		return;
	}
	
	/**
	 * The categoryList setting looks like "id,title#id,title"; each entry's image is <id>.jpg.
	 * Returns the entry count, or 0 when the setting is empty.
	 */
	public int getCategoryList(List<BOOK_INFO> bookList){
		String catList = GetSystemConfig("categoryList", "");
		if(StrCls.isEmpty(catList))return 0;
		
		String[] sa = StrCls.splitString(catList, "#");
		for(int i = 0;i < sa.length;i++){
			BOOK_INFO bi = new BOOK_INFO();
			String[] sb = StrCls.splitString(sa[i], ",",2);
			bi.bookId = sb[0];
			bi.title = sb[1];
			bi.image = sb[0] + ".jpg";
			bookList.add(bi);
		}
		return sa.length;
	}
	
	/**
	 * Older layout: clears the list, then reads the Lesson table of <bookId>_book.txt.
	 */
	public int getOldLessonList(List<LESSON_INFO> lessonList){		
		lessonList.clear();
		CacheTable table = CacheDB.openTable(bookId + "_book.txt", "Lesson");
		table.first();
		while(!table.eof()){
			LESSON_INFO lesson = new LESSON_INFO();
			lesson.title = table.getField("Title");
			lesson.subject = table.getField("Subject");
			lesson.unit = getUnitName(lesson.title);
			String image = table.getField("image");
			lesson.image = StrCls.isEmpty(image) ? "":bookId + "_" + image;
			lesson.startPage = table.getIntField("startPage");
			// setWordLesson flags lessons that have a matching word lesson and moves lessonIndex
			// to it as a side effect, so after the loop lessonIndex points at the last match.
			lesson.word = setWordLesson(lesson.title);
			lessonList.add(lesson);
			table.next();
		}
		
		return lessonList.size();
	}
	
	/**
	 * "all" gives the whole-book label. English books get the unit unchanged. For Chinese books it
	 * finds the unit in lessonList, then walks back to the nearest entry containing "】", which is
	 * taken as the heading.
	 */
	public String getUnitName(String curUnit,String unit){
		boolean ch = isChBook();
		if(StrCls.isEquals(unit, "all")){
			return ch ? "全册生字":"全册单词";
		}
		if(!ch){
			return unit;
		}
		
		int index = -1;
		for(int i = 0;i < lessonList.size();i++){
			if(StrCls.isEquals(lessonList.get(i).unit, unit)){
				index = i;
				break;
			}
		}
		if(index < 0){
			return "";		
		}
		
		// Example: units [X】, a, b] with unit b gives "X】". An entry that itself contains "】"
		// returns itself.
		for(int i = index;i >=0;i--){
			if(StrCls.find(lessonList.get(i).unit, "】")){
				return lessonList.get(i).unit;
			}
		}
		return "";
	}
	
	/**
	 * The WordUnit section maps a unit key to a title; the key itself is returned when there is
	 * none.
	 */
	String getUnitName(String unit){	
		String title = CacheDB.readIniFile(bookId + "_book.txt", "WordUnit", unit,  unit);
		
		return title;
	}
	
	/**
	 * BookIndex lines are "number|title|startPage|unit|image". The unit falls back to the number
	 * and the start page defaults to 1. Rows are appended, and 0 is returned when the section is
	 * empty.
	 */
	int getBookIndex(List<LESSON_INFO> lessonList){
		List<String> cList = CacheDB.readIniList(bookId + "_book.txt", "BookIndex");
		if(cList.size() == 0){
			return 0;			
		}
		for(int i = 0;i < cList.size();i++){
			String [] sa = StrCls.splitString(cList.get(i), "|",5);
			LESSON_INFO lesson = new LESSON_INFO();
			lesson.unit = (StrCls.isEmpty(sa[3])?sa[0]:sa[3]);
			lesson.title = sa[0] + " " + sa[1];
			lesson.subject = "";
			lesson.startPage = StrCls.strToInt(sa[2],1);
			lesson.image = sa[4];
			lesson.word = hasNewWordList(lesson.unit);
			lessonList.add(lesson);
		}
		return lessonList.size();
	}
	
	/**
	 * Builds a fresh list and does not assign the lessonList field; callers that need page lookups
	 * must store it there. The BookIndex section is tried first and the Lesson table second.
	 */
	public List<LESSON_INFO> getLessonList(){		
		
		boolean isFreeBook = isFreeBook(bookId);
		boolean isBookPay = isBookPay(bookId);
		
		freeLesson = AppData.getMainConfig("FreeLesson",groupId,1);
		List<LESSON_INFO> lessonList = new ArrayList<LESSON_INFO>();
		//先读取目录列表
		getBookIndex(lessonList);
		if(lessonList.size() == 0){
			getOldLessonList(lessonList);
		}
		// An empty list returns here, so the last-entry access below always has an element.
		if(lessonList.size() == 0) return lessonList;

		// Example: freeLesson 2 on an unpaid, non-free book locks lessons 2 and up. freeLesson 0
		// locks none, and locks are never cleared here except for free books.
		for(int i = 0;i < lessonList.size();i++){
			if(isFreeBook){
				lessonList.get(i).lock = false;
			}else{
				//只有在目录页册中设置了免费页数 大于0  以及当前课本不是买过的课本才检查
				if((freeLesson > 0) && (i >= freeLesson) && !isBookPay){
					lessonList.get(i).lock = true;
				}
			}			

			// Each end page is the next start minus one, but never before its own start. Example:
			// starts 3, 3, 8 give ends 3, 7 and then getEndPage() for the last.
			if(i < (lessonList.size() - 1)){
				lessonList.get(i).endPage = lessonList.get(i + 1).startPage - 1;
				if(lessonList.get(i).endPage < lessonList.get(i).startPage){
					lessonList.get(i).endPage = lessonList.get(i).startPage;
				}
			}
		}
		lessonList.get(lessonList.size() - 1).endPage = getEndPage();
		return lessonList;		
	}
	
	/**
	 * Returns the unit of the first lesson in the lessonList field whose page range holds pageNum,
	 * or "".
	 */
	public String getUnitFromPage(int pageNum){
		for(int i = 0;i < lessonList.size();i++){
			LESSON_INFO info = lessonList.get(i);
			if((pageNum >= info.startPage) && (pageNum <= info.endPage)){
				return info.unit;
			}
		}
		return "";
	}
	
	/**
	 * True when the newer per-unit word page config has any rows.
	 */
	boolean hasNewWordList(String unit){
		return (BookDown.loadNewPageConfig(bookId, "word",unit).size() > 0);
	}

	/*
	 * 点读功能
	 */
	public String getWordLessonTitle(){
		// A negative lessonIndex means no word lesson has been selected.
		if(lessonIndex < 0) return "";
		
		wordLessonDB.Open("Lesson");
		wordLessonDB.Fetch(lessonIndex);
		return wordLessonDB.GetField("Name");
	}
	
	/**
	 * Split defaults to 250 when empty or not a number, and 50 is always added, so the default
	 * result is 300.
	 */
	public int getWordSplit(){
		wordLessonDB.Open("Lesson");
		wordLessonDB.Fetch(lessonIndex);
		int split = StrCls.strToInt(wordLessonDB.GetField("Split"),250);
		return split + 50;
	}

	/**
	 * Reopens the Page table and saves the page per book as LastPage in the account config.
	 */
	public void setPage(int pageNum){
		readDB.Open("Page");
		curPage = pageNum;
		SetAccountConfig("LastPage", bookId, pageNum);
		return;
	}

	/**
	 * Page names come from the ImageName section, otherwise from the two-digit page number.
	 * Example: page 5 gives "05.jpg", prefixed to "<bookId>_05.jpg" unless the name already
	 * contains the id.
	 */
	public String getDownImage(String bookId, int pageNum,boolean download){
		String path = CacheDB.readIniFile(bookId + "_book.txt", "ImageName", StrCls.intToStr(pageNum),String.format("%02d.jpg", pageNum)); 
		if(!StrCls.find(path, bookId)){
			path = bookId + "_" + path;
		}
		
		if(!download) {
			return path;
		}

		// With download the name is replaced by "img<code>.jpg", where the code is derived from
		// the path and its checksum, so the same page always gets the same download name.
		String code = StrCls.EncryptString(path, path, StrCls.SumString2(path));
		Debug.ShowHint(String.format("%s->%s.jpg", path,code));
		return "img" + code + ".jpg";
	}

	public String getDownWave(String bookId, String filename,boolean download){
		String path = bookId + "_" + filename;
		if(!download) {
			return path;
		}

		String md5 = StrCls.SumString2(path);
		String code = StrCls.EncryptString(path, path, md5);
		code = "sound" + StrCls.toLower(code) + ".mp3";
		return code;
	}

	/**
	 * Same page-name rule as getDownImage, but a bundled resource with the plain name is used when
	 * it exists.
	 */
	public String getPageImage(int pageNum){
		String path = CacheDB.readIniFile(bookId + "_book.txt", "ImageName", StrCls.intToStr(pageNum),String.format("%02d.jpg", pageNum)); 
		if(!StrCls.find(path, bookId)){
			path = bookId + "_" + path;
		}
		
		String fileName = path;
		if(anUtils.resExists(fileName)) return fileName;
		
		String code = StrCls.EncryptString(fileName, fileName, StrCls.SumString2(fileName));
		Debug.ShowHint(String.format("%s->%s.jpg", fileName,code));
		return "img" + code + ".jpg";
	}
		
	/**
	 * Tries the group's shared word audio first, then the book-prefixed name, and falls back to
	 * the derived download name.
	 */
	public  String getWaveFile(String filename){		
		String gcode = getGroupId(bookId) + "_word_" + filename;
		if(anUtils.resExists(gcode)) return gcode;
		
		String fileName = filename;
		if(!StrCls.find(fileName, bookId)){
			fileName = bookId + "_" + fileName;
		}
		if(anUtils.resExists(fileName)) return fileName;
		
		String md5 = StrCls.SumString2(fileName);
		String code = StrCls.EncryptString(fileName, fileName, md5);
		code = "sound" + StrCls.toLower(code) + ".mp3";
		return code;
	}
		
	/**
	 * getPrevPage gives -100 on or before the first lesson's start page; this and any other result
	 * of 0 or less refuse to move.
	 */
	public boolean prevPage(){
		int page = getPrevPage(curPage);
		if(page <= 0) return false;
		
		setPage(page);
		return true;
	}

	/**
	 * Refuses any target past getEndPage(), the book's last page.
	 */
	public boolean nextPage(){
		int page = getNextPage(curPage);
		if(page > getEndPage()) return false;
		
		setPage(page);
		return true;
	}
	
	/**
	 * The Continue table records jumps: a row with EndPage 12 and ContinuePage 20 makes 20 follow
	 * 12, and getPrevPage walks the same row back from 20 to 12. Without a table or row, the step
	 * is one page.
	 */
	public int getNextPage(int pageNum){
		CacheTable table = CacheDB.getTable(bookId + "_book.txt", "Continue");
		if(table == null) return pageNum + 1;
		
		table.first();
		if(!table.query("EndPage", StrCls.intToStr(pageNum))) return pageNum + 1;
		
		return table.getIntField("ContinuePage");
	}
	
	public int getPrevPage(int pageNum){
		if(isFirstDir(pageNum)){
			return -100;
		}
		
		CacheTable table = CacheDB.getTable(bookId + "_book.txt", "Continue");
		if(table == null) return pageNum - 1;
		
		table.first();
		if(!table.query("ContinuePage", StrCls.intToStr(pageNum))) return pageNum - 1;
		
		return table.getIntField("EndPage");
	}
	
	/*
	 * 判断是否是目录之前的page
	 */
	boolean isFirstDir(int pg){
		// Needs a non-empty lessonList field, as get(0) would throw otherwise.
		int first = lessonList.get(0).startPage;
		return (pg <= first);
	}
	
	/**
	 * A Continue row with EndPage 0 or less marks where the book starts. Without such a row, or
	 * without a table, the result is 0.
	 */
	public int getFirstPage(){
		CacheTable table = CacheDB.getTable(bookId + "_book.txt", "Continue");
		if(table == null) return 0;
		
		table.first();
		while(!table.eof()){
			int login = table.getIntField("EndPage");
			if(login <= 0) return table.getIntField("ContinuePage");
			table.next();
		}
		return 0;
	}
	
	/**
	 * An explicit UIInfo endPage wins. Otherwise the row with ContinuePage 0 or less gives the
	 * last page, and 1 is the fallback.
	 */
	public int getEndPage(){
		int endPage = CacheDB.readIniFile(bookId + "_book.txt", "UIInfo", "endPage", 0);
		if (endPage > 0) {
			return endPage;
		}
		
		CacheTable table = CacheDB.getTable(bookId + "_book.txt", "Continue");
		if(table == null) return 1;
		
		table.first();
		while(!table.eof()){
			int login = table.getIntField("ContinuePage");
			if(login <= 0) return table.getIntField("EndPage");
			table.next();
		}
		return 1;
	}

	/**
	 * Older page format in the Page table: HotList is "x,y,w,h,wave,enPos,chPos;…". The wave name
	 * is paired with each position to make the English and Chinese tracks.
	 */
	public int getOldPageConfig(int pageNum,List<HOT_INFO> hotList){
		hotList.clear();
		
		if(!readDB.Query("Page", StrCls.intToStr(pageNum))) {
			Debug.ShowError(String.format("Query Page fail:%d", pageNum));
			return 0;
		}
		String txt = readDB.GetField("HotList");
		if(StrCls.isEmpty(txt)) return 0;
		
		String[] sa = StrCls.splitString(txt, ";");
		int chars = sa.length;
		for(int i = 0;i < chars;i++){
			String[] sb = StrCls.splitString(sa[i], ",",10);
			HOT_INFO hi = new HOT_INFO();
			hi.enRect.x = StrCls.strToInt(sb[0]);
			hi.enRect.y = StrCls.strToInt(sb[1]);
			hi.enRect.width = StrCls.strToInt(sb[2]);
			hi.enRect.height = StrCls.strToInt(sb[3]);
			
			hi.enTrack = new TrackInfo(sb[4] + ":" + sb[5]);
			hi.chTrack = new TrackInfo(sb[4] + ":" + sb[6]);
			String sec = "Page" + StrCls.intToStr(pageNum);
			// Chinese text comes from section Page<n>, key <segment index>, of <bookId>_txt.txt.
			// It is decrypted into "rect|text", with <br> turned into newlines.
			String row = CacheDB.readIniFile(bookId + "_txt.txt", sec, StrCls.intToStr(i),"");
			if(!StrCls.isEmpty(row)){
				row = StrCls.DecryptString(row,"");
				String[] sc = StrCls.splitString(row, "|");
				hi.chRect = new CGRect(sc[0]);
				hi.chinese = StrCls.replace(sc[1],"<br>","\n");
			}
			
			hotList.add(hi);
		}
		
		return chars;
	}
	
	/**
	 * The newer per-page config is tried first; the old Page table is read only when it gives no
	 * hotspots.
	 */
	public List<HOT_INFO> loadPageConfig(int pageNum){		
		List<HOT_INFO> hotList = BookDown.loadNewPageConfig(bookId, "lesson","Page"+pageNum);
		if(hotList.size() == 0){
			getOldPageConfig(pageNum, hotList);
		}
		return hotList;
	}
	
	public List<HOT_INFO> loadPageConfig(){
		return loadPageConfig(curPage);
	}
	
	/**
	 * TrackList holds comma-separated "start-end" items. It returns the index-th one as x/y, or
	 * null when the wave or the item is missing.
	 */
	public FLOAT_POINT getTrackPos(String waveFile,int index){
		if(!waveDB.Query("waveFile", waveFile)) return null;
		
		String item = StrCls.getParam(waveDB.GetField("TrackList"), index,",");
		if(item.equals("")) return null;
		
		String[] sa = StrCls.splitString(item, "-",2);
		FLOAT_POINT pt = new FLOAT_POINT();
		pt.x = StrCls.strToFloat(sa[0], 0);
		pt.y = StrCls.strToFloat(sa[1], 0);
		return pt;
	}
	
	/**
	 * Strips part-of-speech tags from a meaning. replaceAll takes regular expressions, so "."
	 * matches any character; longer tags such as "conj." and "adv." come before "n." and "v." so
	 * that those do not eat into them first.
	 */
	public String filterPOS(String string){
		string = string.replaceAll("<英>","");
		string = string.replaceAll("<美>","");
		string = string.replaceAll("<口>","");
		string = string.replaceAll("\\[复\\]","");
		string = string.replaceAll("\\(常复\\)","");
		string = string.replaceAll("interj.","");
		string = string.replaceAll("aux v.","");
		string = string.replaceAll("linking v.","");
		string = string.replaceAll("modal v.","");
		string = string.replaceAll("det.","");
		string = string.replaceAll("abbr.","");
		string = string.replaceAll("excl.","");
		string = string.replaceAll("vt.","");
		string = string.replaceAll("vi.","");
		string = string.replaceAll("adj.","");
		string = string.replaceAll("adv.","");
		string = string.replaceAll("conj.","");
		string = string.replaceAll("prep.","");
		string = string.replaceAll("int.","");
		string = string.replaceAll("pron.","");
		string = string.replaceAll("art.","");
		string = string.replaceAll("aux.","");
		string = string.replaceAll("num.","");
		string = string.replaceAll("n.","");
		string = string.replaceAll("v.","");
		string = string.replaceAll(",,&","");
		string = string.replaceAll(",&","");
		string = string.replaceAll("&","");
		
		return string;
	}
	
	public boolean hasWord(String bookId){
		return FileCls.fileExists(DataPath + bookId + "_word.txt");
	}
	
	/**
	 * Concatenates the word lists of every unit in the lessonList field. Books that give nothing
	 * this way are read from the single "Word" section of the older format.
	 */
	private List<HOT_INFO> loadAllWordList(String bookId){
		List<HOT_INFO> page = new ArrayList<HOT_INFO>();
		page.clear();
		for(int i = 0;i < lessonList.size();i++){
			List<HOT_INFO> list = BookDown.loadNewPageConfig(bookId, "word",lessonList.get(i).unit); 
			for(int j = 0;j < list.size();j++){
				page.add(list.get(j));
			}			
		}
		if(page.size() == 0){
			//旧版单词本
			page = BookDown.loadNewPageConfig(bookId, "word","Word");
		}
		return page;
	}
		
	/**
	 * Replaces the wordList field that the exam builders read, then adds mark and error flags and,
	 * for middle-school books, phonetics.
	 */
	public List<HOT_INFO> getWordList(String unit){		
		if(StrCls.isEquals(unit, "all")){
			wordList = loadAllWordList(this.bookId);			
		}else{
			wordList = BookDown.loadNewPageConfig(bookId, "word",unit);
		}
		getWordListMark();
		getWordListYinbiao();
		return wordList;
	}
	
	public List<HOT_INFO> wordList = new ArrayList<HOT_INFO>();
	/**
	 * Only middle-school books get phonetics: the first "|" field of the enDic entry, wrapped in
	 * slashes, so "abc" becomes "/abc/", and empty stays "".
	 */
	void getWordListYinbiao(){
		if(!isMiddleSchool(bookId)) return;
		
		for(int i = 0;i < wordList.size();i++){
			String usa = enDic.getVal(wordList.get(i).english);
			String yinbiao = StrCls.getParam(usa, 0, "|");
			wordList.get(i).yinbiao = (StrCls.isEmpty(yinbiao) ? "":("/" + yinbiao + "/"));
		}
	}
	
	/**
	 * Chinese books key flags by the characters, other books by the English word. '=' is replaced
	 * by the full-width '＝' because it would split the key in the key=value file.
	 */
	void getWordListMark(){
		boolean isChBook = isChBook();
		for(int i = 0;i < wordList.size();i++){
			HOT_INFO wi = wordList.get(i);
			String word = (isChBook ? wi.chinese:wi.english);
			word = word.replaceAll("=", "＝");
			wordList.get(i).mark = CacheDB.readIniFile(bookId + "_wordmark.txt", "mark", word, false);
			wordList.get(i).error = CacheDB.readIniFile(bookId + "_worderror.txt", "error", word, false);
		}
	}
	
	/**
	 * When a trackList is passed, the whole string is used as the one "start-end" item. Otherwise
	 * the index-th item comes from the word-audio table.
	 */
	public FLOAT_POINT getWordTrackPos(String waveFile,String trackList,int index){
		String item = trackList;
		if(StrCls.isEmpty(trackList)){
			if(!wordWaveDB.Query("waveFile", waveFile)) return null;
			
			item = StrCls.getParam(wordWaveDB.GetField("TrackList"), index,",");
			if(item.equals("")) return null;
		}
		
		
		String[] sa = StrCls.splitString(item, "-",2);
		FLOAT_POINT pt = new FLOAT_POINT();
		pt.x = StrCls.strToFloat(sa[0], 0);
		pt.y = StrCls.strToFloat(sa[1], 0);
		return pt;
	}
	
	/**
	 * Flags are stored per book and per word, with the same '=' replacement that getWordListMark
	 * reads with.
	 */
	public void setWordMark(String word,boolean mark){
		word = word.replaceAll("=", "＝");
		CacheDB.writeIniFile(bookId + "_wordmark.txt", "mark", word, mark);
	}
	
	public void setWordError(String word,boolean error){
		word = word.replaceAll("=", "＝");
		CacheDB.writeIniFile(bookId + "_worderror.txt", "error", word, error);
	}
	
	public boolean isWordMark(String word){
		return CacheDB.readIniFile(bookId + "_wordmark.txt", "mark", word.replaceAll("=", "＝"), false);
	}

	boolean isWordError(String word){
		return CacheDB.readIniFile(bookId + "_worderror.txt", "error", word, false);
	}

	public void clearErrorLib(){
		CacheDB.deleteFile(bookId + "_worderror.txt");
	}
	
	/**
	 * Returns the lowest set bit among types 0–4. With none set, it returns a random type from
	 * myRand(0,4), which yields 0–3.
	 */
	int getQuestErrorType(int bits){
		for(int i = 0;i <= TT_READCH_WRITE;i++){
			if(StrCls.getBit(bits,i) == 1) return i;
		}
		return myRand(0,TT_READCH_WRITE);
	}
	
	/**
	 * A ")" or "=" marks a phrase or several forms; the writing questions skip such answers.
	 */
	boolean isMultWord(String answer){
		if(answer.indexOf(")") >= 0) return true;
		if(answer.indexOf("=") >= 0) return true;
		return false;
	}
	
	/**
	 * Book ids starting with "ch" or "mc" are Chinese. A non-empty id needs at least two
	 * characters.
	 */
	public boolean isChBook(){
		String categoryId = getBookId();
		if(StrCls.isEmpty(categoryId)) return false;
		if((categoryId.charAt(0) == 'c') && (categoryId.charAt(1) == 'h')) return true;
		if((categoryId.charAt(0) == 'm') && (categoryId.charAt(1) == 'c')) return true;
		return false;
	}
	
	/**
	 * Ids starting with "ma" or "mm". There is no empty check here, so a null or short id throws.
	 */
	public boolean isMathBook(){
		String categoryId = getBookId();
		if((categoryId.charAt(0) == 'm') && (categoryId.charAt(1) == 'a')) return true;
		if((categoryId.charAt(0) == 'm') && (categoryId.charAt(1) == 'm')) return true;
		return false;
	}

	public String getBookType(){
		return bookId.substring(0, 2);
	}
	public String getBookType(String bookId){
		if(StrCls.isEmpty(bookId)) return "";
		if(bookId.length() <= 2) return "";
		
		return bookId.substring(0, 2);
	}
	
	/**
	 * Builds questions of the one type errbits from wordList. The style "随机" shuffles them by
	 * moving random picks out of the list. "错题" keeps only words in the error file. Any other
	 * style keeps list order.
	 */
	public List<ExamData> getExamList(String regWord,String regMeaning,int errbits){
		List<ExamData> examList = new ArrayList<ExamData>();		
		if(isChBook()){	
			examList = getChExamList(regWord, regMeaning, errbits);
		}else{
			examList = getEnExamList(regWord,regMeaning,errbits);
		}
		List<ExamData> randData = new ArrayList<ExamData>();
		if(StrCls.isEquals(examStyle, "随机")){
			int wc = examList.size();
			for(int i = 0;i < wc;i++){
				int rd = StrCls.myRand(0, examList.size() - 1);
				randData.add(examList.get(rd));
				examList.remove(rd);
			}
		}else if(StrCls.isEquals(examStyle, "错题")){
			for(int i = 0;i < examList.size();i++){
				if(!isWordError(examList.get(i).word)) continue;
				
				randData.add(examList.get(i));
			}
		}else{
			return examList;
		}
		
		return randData;
	}
	
	/**
	 * errbits is compared as a single type value here, not as a bit set. Candidate lists come from
	 * enDic fields 1 (English) and 2 (Chinese), separated by ";".
	 */
	public List<ExamData> getEnExamList(String regWord,String regMeaning,int errbits){
		List<ExamData> newList = new ArrayList<ExamData>();
		for(int i = 0;i < wordList.size();i++){
			HOT_INFO wi = wordList.get(i);
			ExamData quest = new ExamData();
			quest.type = errbits;

			quest.word = wi.english;
			TrackInfo enWave = wi.enTrack;
			TrackInfo chWave = wi.chTrack;
			String engish = wi.english;			
			String chinese = wi.chinese;				
			String ustList = enDic.getVal(wi.english);
			String[] sc = StrCls.splitString(ustList, "|",4);
			String regEngish = sc[1];
			String regChinese = sc[2];
			
			// Choice questions with fewer than four options are logged and dropped. Any errbits
			// outside 0–4 adds a question with only its type and word set.
			if(errbits == TT_LISTEN_SELEN){//听发音，选单词
				quest.quest = "听发音，选择正确的单词";
				quest.wavePos = enWave;
				quest.answer = engish;
				quest.ansList = randSetAnswerList(quest.answer,regEngish);
				if(quest.ansList.size() < 4){
					AppData.showLog(String.format("待选答案太少[%d]%s", i,quest.answer));
					continue;
				}
			}else if(errbits == TT_READEN_SELCH){//看单词，选中文
				quest.quest = "选择“" + engish + "”对应的中文";
				quest.wavePos = enWave;
				quest.answer = filterPOS(chinese);
				quest.ansList = randSetAnswerList(quest.answer,regChinese);
				if(quest.ansList.size() < 4){
					AppData.showLog(String.format("待选答案太少[%d]%s", i,quest.answer));
					continue;
				}
			}else if(errbits == TT_READCH_SELEN){//看中文，选单词
				quest.quest = "选择“" + chinese + "”对应的英文单词";
				quest.wavePos = chWave;
				quest.answer = engish;
				quest.ansList = randSetAnswerList(quest.answer,regEngish);
				if(quest.ansList.size() < 4){
					AppData.showLog(String.format("待选答案太少[%d]%s", i,quest.answer));
					continue;
				}
			}else if(errbits == TT_LISTEN_WRITE){//听发音，写单词
				// Writing questions drop multi-word answers, which would be hard to type exactly.
				quest.quest = "听发音，写出正确的单词";
				quest.wavePos = enWave;
				quest.answer = engish;
				if(isMultWord(quest.answer)){
					continue;
				}
			}else if(errbits == TT_READCH_WRITE){//看中文，写单词
				quest.quest = "请写出“" + chinese + "”对应的英文单词";
				quest.wavePos = chWave;
				quest.answer = engish;
				if(isMultWord(quest.answer)){
					continue;
				}
			}
			newList.add(quest);
		}
		return newList;
	}
	
	/**
	 * Chinese version: field 1 of chDic holds pinyin candidates, field 2 character candidates and
	 * field 3 the fill-in sentence used as the prompt for type 4.
	 */
	public List<ExamData> getChExamList(String regWord,String regMeaning,int errbits){
		List<ExamData> newList = new ArrayList<ExamData>();
		for(int i = 0;i < wordList.size();i++){
			HOT_INFO wi = wordList.get(i);
			ExamData quest = new ExamData();
			quest.type = errbits;
			quest.word = wi.chinese;
			TrackInfo enWave = wi.enTrack;
			String engish = wi.english;			
			String chinese = wi.chinese;
			String ustList = chDic.getVal(wi.chinese);
			String[] sc = StrCls.splitString(ustList, "|",4);

			String regPinying = sc[1];
			String regHanzi = sc[2];
			String zhidai = sc[3];
			if(errbits == TT_LISTEN_SELEN){//听发音，选择正确的汉字
				quest.quest = "听发音，选择正确的汉字";
				quest.wavePos = enWave;
				quest.answer = chinese;
				quest.ansList = randSetAnswerList(quest.answer,regHanzi);
				if(quest.ansList.size() < 4){
					AppData.showLog(String.format("待选答案太少[%d]%s", i,quest.answer));
					continue;
				}
			}else if(errbits == TT_LISTEN_WRITE){//看汉字，写拼音
				quest.quest = "写出“" + chinese + "”的拼音";
				// Writing pinyin plays no audio, so an empty track is set.
				quest.wavePos = new TrackInfo();
				quest.answer = engish;
				if(isMultWord(quest.answer)){
					continue;
				}
			}else if(errbits == TT_READEN_SELCH){//选中“三月”对应的汉字
				quest.quest = "选择“" + engish + "”对应的汉字";
				quest.answer = chinese;
				quest.ansList = randSetAnswerList(quest.answer,regHanzi);
				if(quest.ansList.size() < 4){
					AppData.showLog(String.format("待选答案太少[%d]%s", i,quest.answer));
					continue;
				}
			}else if(errbits == TT_READCH_SELEN){//看汉字选拼音
				quest.quest = "选择“" + chinese + "”的拼音";
				quest.answer = engish;
				quest.ansList = randSetAnswerList(quest.answer,regPinying);
				if(quest.ansList.size() < 4){
					AppData.showLog(String.format("待选答案太少[%d]%s", i,quest.answer));
					continue;
				}
			}else if(errbits == TT_READCH_WRITE){//选汉字填空
				quest.quest = zhidai;
				quest.answer = chinese;
				quest.ansList = randSetAnswerList(quest.answer,regHanzi);
				if(quest.ansList.size() < 4){
					AppData.showLog(String.format("待选答案太少[%d]%s", i,quest.answer));
					continue;
				}
			}
			newList.add(quest);
		}
		return newList;
	}
	
	//正确答案放在随机位置，其余从候选答案中随机补足4个
	List<String> randSetAnswerList(String answer,String regAnswer){
		// Needs at least three candidates, or the list stays empty and the caller drops the
		// question. Each candidate used is blanked so it is not drawn again.
		List<String> ansList = new ArrayList<String>();
		if(regAnswer.length() == 0) return ansList; 
		
		String[] sa = StrCls.splitString(regAnswer, ";");
		if(sa.length < 3){
			return ansList;
		}

		int pos = myRand(0,4);	// any of the four slots
		for(int j = 0;j < 4;j++){
			if(j == pos){
				ansList.add(answer);
			}else{
				// myRand(0, n-1) yields 0 to n-2. A draw that hits a blanked candidate adds
				// nothing, which can shift the answer forward. The loop below then tops up, in
				// order, from the unused candidates until there are four.
				int index = myRand(0,sa.length - 1);
				if(!sa[index].equals("")){
					ansList.add(sa[index]);
					sa[index] = "";
				}
			}				
		}
		// Example: answer x, candidates a;b;c, slot 1. j0 draws b, j1 adds x, j2 draws b again and
		// adds nothing, j3 draws a. The top-up adds c, giving [b,x,a,c].
		for(int k = 0;k < sa.length;k++){
			if(ansList.size() >= 4){
				break;
			}
			if(!sa[k].equals("")){							
				ansList.add(sa[k]);
			}
		}		
		return ansList;
	}
	
	/**
	 * On a match, lessonIndex becomes the record's index; otherwise it stays as it was.
	 */
	public boolean setWordLesson(String word){
		if(!wordLessonDB.Query("Name", word)) return false;
		
		lessonIndex = wordLessonDB.RecIndex;
		return true;
	}

	/**
	 * Returns min when min equals max. Otherwise it returns a value from min to min+max-1, so
	 * (0,4) gives 0–3 and (2,5) gives 2–6.
	 */
	public int myRand(int min,int max){
		if(min == max) return min;
		
		return Math.abs(rand.nextInt()) % max + min;
	}

	/**
	 * Both setters save user.ini at once, so the value survives a restart.
	 */
	public int getPlaySpeed(){
		return setConfig.GetInteger("Track", "PlaySpeed", 0);
	}

	public void setPlaySpeed(int speed){
		setConfig.SetInteger("Track", "PlaySpeed", speed);
		setConfig.save();
	}
		
	public int getRepeatMode(){
		return setConfig.GetInteger("Read", "repeatMode", 1);
	}

	public void setRepeatMode(int mode){
		setConfig.SetInteger("Read", "repeatMode", mode);
		setConfig.save();
	}
	
	//00:ucar|1|10|1|20 04:ucar|11|0|11|9
	int loadRepeatMarkList(String fileName){
		repeatList.clear();
		repeatConfig.open(fileName);
		
		for(int i = 0;i < 1000;i++){
			String string = repeatConfig.GetString("RepeatMark",String.format("mark%d", i),"");
			if(string.equals("")) return repeatList.size();
			
			String[] sa = StrCls.splitString(string, "|",10);
			REPEAT_MARK rm = new REPEAT_MARK();
			rm.title = sa[0];
			rm.startPage = StrCls.strToInt(sa[1]);
			rm.startIndex = StrCls.strToInt(sa[2]);
			rm.endPage = StrCls.strToInt(sa[3]);
			rm.endIndex = StrCls.strToInt(sa[4]);
			repeatList.add(rm);
		}
		return repeatList.size();
	}
	
	/**
	 * Writes the whole list from mark0 upwards.
	 */
	void saveRepeatMarkList(){
		for(int i = 0;i < repeatList.size();i++){
			REPEAT_MARK rm = repeatList.get(i);
			String string = String.format("%s|%d|%d|%d|%d", rm.title,rm.startPage,rm.startIndex,rm.endPage,rm.endIndex);
			repeatConfig.SetString("RepeatMark", String.format("mark%d", i), string);
		}
		// Blanking the key after the last mark stops the loader there, so entries left over from a
		// longer earlier list are not read back.
		repeatConfig.SetString("RepeatMark", String.format("mark%d", repeatList.size()), "");
		repeatConfig.save();
	}
	
	/**
	 * markList must be at least as long as repeatList; each true entry removes the mark at the
	 * same index. The result is saved right away.
	 */
	public void deleteRepeatMarkList(boolean []markList){
		List<REPEAT_MARK> newList = new ArrayList<REPEAT_MARK>();
		for(int i = 0;i < repeatList.size();i++){
			if(markList[i]) continue;
			
			newList.add(repeatList.get(i));
		}
		repeatList.clear();
		repeatList = newList;
		saveRepeatMarkList();
	}
	
	/**
	 * A single-page mark shows "title:第N页"; a range shows both pages.
	 */
	public int getRepeatMarkList(List<String> titleList){
		titleList.clear();
		for(int i = 0;i < repeatList.size();i++){
			REPEAT_MARK rm = repeatList.get(i);
			String title =  (rm.startPage == rm.endPage)?String.format("%s:第%d页",rm.title,rm.startPage):String.format("%s:第%d页-第%d页", rm.title,rm.startPage,rm.endPage);
			titleList.add(title);
		}
		return repeatList.size();
	}
	
	public REPEAT_MARK getRepeatMarkInfo(int index){
		if((index < 0) || (index >= repeatList.size())) return null;
		return repeatList.get(index);
	}
	
	/**
	 * Assumes the Lesson table is in ascending startPage order. Returns the title of the last
	 * lesson starting on or before pg, or "" when pg comes before all of them.
	 */
	String getUnitTitle(int pg){
		CacheTable table = CacheDB.getTable(bookId + "_book.txt", "Lesson");
		table.first();
		String oldTitle = "";
		while(!table.eof()){
			int pageNum = table.getIntField("startPage");
			if(pg < pageNum){
				break;
			}
			oldTitle = table.getField("Title");
			table.next();
		}
		return oldTitle;
	}
	
	/**
	 * The title is the lesson the mark starts in. The new mark goes before the first mark that
	 * starts later, so marks at the same position stay in the order they were added.
	 */
	public REPEAT_MARK addRepeatMark(int startPage,int startIndex,int endPage,int endIndex){
		REPEAT_MARK rm = new REPEAT_MARK();
		rm.title = getUnitTitle(startPage);
		rm.startPage = startPage;
		rm.startIndex = startIndex;
		rm.endPage = endPage;
		rm.endIndex = endIndex;
		int index = getSortRepeatMarkIndex(rm.startPage,rm.startIndex);
		if(index >= 0){//插入排序
			repeatList.add(index,rm);
		}else{
			repeatList.add(rm);
		}
		saveRepeatMarkList();
		return rm;
	}
	
	/**
	 * Returns -1 when no existing mark starts after (page, index), which means the mark is
	 * appended.
	 */
	int getSortRepeatMarkIndex(int page,int index){
		for(int i = 0;i < repeatList.size();i++){
			REPEAT_MARK rm = repeatList.get(i);
			if(rm.startPage > page){
				return i;
			}else if(rm.startPage == page){
				if(rm.startIndex > index){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * PageNumConfig is "start,end,op,offset,prefix:…". Example: "5,100,-,4,P" shows page 9 as
	 * "P5". Pages outside every range, or with an op other than + or -, show their plain number.
	 */
	public String getPageName(int pageNum){
		if(uiInfo.PageNumConfig.equals("")) return StrCls.intToStr(pageNum);
				
		String[] sa = StrCls.splitString(uiInfo.PageNumConfig, ":",10);
		for(int i = 0;i < sa.length;i++){
			String[] sb = StrCls.splitString(sa[i], ",",10);
			int start = StrCls.strToInt(sb[0]);
			int end = StrCls.strToInt(sb[1]);
			String op = sb[2];
			String dy = sb[3];
			String unit = sb[4];
			if((pageNum >= start) && (pageNum <= end)){
				if(op.equals("+")){
					return String.format("%s%d", unit,pageNum + StrCls.strToInt(dy));
				}else if(op.equals("-")){
					return String.format("%s%d", unit,pageNum - StrCls.strToInt(dy));
				}
			}
		}		
		return StrCls.intToStr(pageNum);
	}
	
	/**
	 * Ids starting with me, mc or mm; needs at least two characters.
	 */
	boolean isMiddleSchool(String id){
		String code = id.substring(0, 2);
		if(code.equals("me")) return true;
		if(code.equals("mc")) return true;
		if(code.equals("mm")) return true;
		
		return false;
	}

	/**
	 * The grade is the digit before the last character of bookId, so "xx7a" gives 7.
	 */
	public int getGrade(){
		int grade = bookId.charAt(bookId.length() -2) - '0';
		return grade;
	}	

	String getResourceDefaultExt(String type){
		if(StrCls.isEquals(type, "video")){
			return ".mp4";
		}
		return ".mp3";
	}
	
	/**
	 * Each row of the Word table in <bookId>_book.txt becomes a track. Rows are appended without
	 * clearing playList, and the count added is returned.
	 */
	public int getPlayList(List<PLAYFILE_INFO> playList,String type){
		String enPos = FileCls.readIniFile(DataPath + bookId + "_book.txt", "DefaultParam", "EnPos", "");

		CTextDB ctDB = new CTextDB();
		ctDB.OpenDatabase(DataPath + bookId + "_book.txt");
		ctDB.Open("Word");
		int j = 0;
		while(!ctDB.Eof()){
			PLAYFILE_INFO song = new PLAYFILE_INFO();
			song.title = ctDB.GetField("Chinese");
			String wavBook = ctDB.GetField("WaveFile");
			// Without a WaveFile the name is numbered from 1: the first row gives
			// "<bookId>_01.mp3", or .mp4 for video. Names containing "http" are kept whole, and
			// others get the book prefix.
			if(StrCls.isEmpty(wavBook)){
				String ext = getResourceDefaultExt(type);
				song.filename = String.format("%s_%02d", bookId,j + 1) + ext;
			}else{
				if(StrCls.find(wavBook, "http")){
					song.filename = wavBook;
				}else{
					song.filename = String.format("%s_%s",bookId,wavBook);
				}
			}
			// The row's EnPos is used when present, otherwise the book's DefaultParam EnPos.
			song.localDown = FileCls.fileExists(DataPath + song.filename);
			song.duration = ctDB.GetField("EnPos");
			if(StrCls.isEmpty(song.duration)){//使用默认抬头设置
				song.duration = enPos;
			}
			playList.add(song);
			j++;
			ctDB.Next();
		}
		return j;
	}

	/**
	 * Empty during review time. Otherwise the BookRoot entry for the type is used, then the
	 * "default" entry, then the built-in address.
	 */
	public String GetBookRoot(String bookType){
		if(AppData.isReviewTime()){
			return "";
		}

		String bookRoot = AppData.getMainConfig("BookRoot", bookType, "");
		//给个默认值
		if(StrCls.isEmpty(bookRoot)) {
			bookRoot = AppData.getMainConfig("BookRoot", "default", "https://cdn.example/book");
		}

		return bookRoot;
	}

	public boolean isMovieRoot() {
		if (rootType.equals("movie")) return true;
		return false;
	}

	/**
	 * Same "name|size" lookup as getResourceConfigSize, in any file under DataPath; -1 when the
	 * name is absent.
	 */
	public int getBookConfigSize(String filename,String bookConfig){
		String cfgFile = DataPath + filename;
		List<String> cfgList = new ArrayList<String>();
		int chars = FileCls.loadTextFile(cfgFile, cfgList);		
		for(int i = 0;i < chars;i++){
			String string = cfgList.get(i);
			String[] sa = StrCls.splitString(string, "|", 2);
			if(sa[0].equals(bookConfig)){
				return StrCls.strToInt(sa[1]);
			}
		}		
		return -1;
	}

	/**
	 * "movie" maps to itself. Otherwise the code is resolved to its group, and the key of the
	 * Product line listing that group is returned, or "".
	 */
	public String getGroupType(String code){
		if(StrCls.isEquals(code, "movie")){
			return "movie";
		}
		//获取bookId对应的groupId
		String groupCode = getGroupId(code);
		List<String> pl = new ArrayList<String>();
		int pc = AppData.getMainConfig("Product",pl);
		for(int i = 0;i < pc;i++){
			String[] sa = StrCls.splitString(pl.get(i), "=",2);
			String groupList = sa[1];
			if(StrCls.isExists(groupCode,groupList,",")) return sa[0];
		}
		return "";
	}

	//搜索包含资源名的配置行
	int getFuzzyDownConfigInfo(String cfgFile,String resName,List<String> fileList){
		// Keeps every line that contains resName anywhere, and returns the size of fileList,
		// including lines it already held.
		List<String> cfgList = new ArrayList<String>();
		int chars = FileCls.loadTextFile(cfgFile, cfgList);
		for(int i = 0;i < chars;i++){
			String string = cfgList.get(i);
			int pos = string.indexOf(resName);
			if(pos >= 0){
				fileList.add(string);
			}
		}
		return fileList.size();
	}



	/**
	 * Appends a line only when it is not already in the file, so repeating a download request adds
	 * nothing twice.
	 */
	void appendDownConfig(String cfgFile,String string){
		ArrayList<String> cfgList = new ArrayList<String>();
		FileCls.loadTextFile(cfgFile, cfgList);
		boolean exists = StrCls.isExists(string, cfgList);
		if(!exists){
			FileCls.appendTextFile(cfgFile, string);
		}
	}

	//从payfile里单独设置txt数据下载
	public void setTextDown(String txtFile){
		// Copies every line of <bookId>_pay.ini that contains ".txt" into the given list file.
		String txtFilePath = DataPath + txtFile;
		String payFile = DataPath + bookId + "_pay.ini";

		List<String> payList = new ArrayList<String>();
		int payCount = getFuzzyDownConfigInfo(payFile, ".txt", payList);
		for(int i = 0;i < payCount;i++){
			appendDownConfig(txtFilePath, payList.get(i));
		}
	}

	/**
	 * Exact match on the file name of each line's first field; returns the whole line, or "".
	 */
	String getDownConfigInfo(String cfgFile,String resName){
		List<String> cfgList = new ArrayList<String>();
		int chars = FileCls.loadTextFile(cfgFile, cfgList);
		for(int i = 0;i < chars;i++){
			String string = cfgList.get(i);
			String[] sa = StrCls.splitString(string, "|",10);
			String resPath = FileCls.extractFileName(sa[0]);
			if(resPath.equals(resName)){
				return cfgList.get(i);
			}
		}
		return "";
	}

	/**
	 * payFile is used as the book id both for the image name and for the <payFile>_pay.ini it
	 * searches.
	 */
	void setPageDownImage(String bookFile,String payFile,int pageNum,boolean download){
		String payInfo = DataPath + bookFile;
		String cfgFile = DataPath + payFile + "_pay.ini";
		String resName = getDownImage(payFile, pageNum,download);
		String string = getDownConfigInfo(cfgFile,resName);
		if(!StrCls.isEmpty(string)){
			appendDownConfig(payInfo, string);
		}
		return;
	}

	/**
	 * Collects the distinct names from both getWaveFile variants of each hotspot on the page, then
	 * copies the pay lines for both the derived and the plain name of each.
	 */
	void setPageDownSound(String payPath,int pgNum){
		String payInfo = DataPath + payPath; 
		String cfgFile = DataPath + bookId + "_pay.ini"; 
		List<String> waveList = new ArrayList<String>();
		List<HOT_INFO> hotList = loadPageConfig(pgNum);
		int wc = 0;
		for(int i = 0;i < hotList.size();i++){
			String waveFile = hotList.get(i).getWaveFile(false);
			if(!StrCls.isExists(waveFile, waveList)){
				waveList.add(waveFile);
				wc++;
			}
			
			waveFile = hotList.get(i).getWaveFile(true);
			if(!StrCls.isExists(waveFile, waveList)){
				waveList.add(waveFile);
				wc++;
			}			
		}
		for(int i = 0;i < wc;i++){
			String resName = getDownWave(bookId, waveList.get(i),true);
			String string = getDownConfigInfo(cfgFile, resName);
			if(!StrCls.isEmpty(string)){
				appendDownConfig(payInfo, string);
			}

			resName = getDownWave(bookId, waveList.get(i),false);
			string = getDownConfigInfo(cfgFile, resName);
			if(!StrCls.isEmpty(string)){
				appendDownConfig(payInfo, string);
			}
		}
		return;
	}

	//按单元把单词一起设置
	void setUnitWordDownSound(String word,String unitName){
		wordLessonDB.Query("Name", unitName);
	}

	/**
	 * With no unit, every pay line containing "_word" is copied into the target list.
	 */
	public void setWordDown(String word,String unitName){
		String payInfo = DataPath + word; 
		String cfgFile = DataPath + bookId + "_pay.ini";
		if(!StrCls.isEmpty(unitName))
		{
			setUnitWordDownSound(word,unitName);
		}else{//查询所有含“_word"的字串，直接下载单词本资源
			List<String> fileList = new ArrayList<String>();
			int fileCount = getFuzzyDownConfigInfo(cfgFile, "_word", fileList);
			for(int i = 0;i < fileCount;i++){
				appendDownConfig(payInfo, fileList.get(i));
			}
		}
	}

	/**
	 * Works on mybook.ini in DataPath. It returns true whenever the book is listed. With onlyCheck
	 * it stops there; otherwise, when pay is set, the status column becomes 1 unless it is already
	 * 1.
	 */
	boolean setMyBookPay(String bookId,boolean pay,boolean onlyCheck){
		List<String> contentList = new ArrayList<String>();
		int lc = FileCls.loadTextFile(DataPath + "mybook.ini", contentList);
		for(int i = 0;i < lc;i++){
			String contentLine = contentList.get(i);
			String[] sa = StrCls.splitString(contentLine, "|",20);
			if(sa[3].equals(bookId)){
				if(onlyCheck) return true;

				if(pay && !sa[BOOK_PROPERTY_STATUS].equals("1")){//暂时用status，表示是否有效,1:已经购买,2:购买不需要恢复
					sa[BOOK_PROPERTY_STATUS] = StrCls.intToStr(StrCls.boolToInt(pay));
					contentList.set(i, StrCls.combineArray(sa, "|",20));
					FileCls.saveTextFile(DataPath + "mybook.ini", contentList);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when the book was already on the shelf. Otherwise it copies the book's
	 * line from the group list, sets the name and status, appends it, and returns false even when
	 * it added the book.
	 */
	public boolean addMyBook(String bookId,boolean pay,boolean onlyCheck){
		if(setMyBookPay(bookId,pay,onlyCheck)){
			return true;
		}
		
		String groupId = getGroupId(bookId);
		String groupName = getGroupName(groupId);
		List<String> payList = new ArrayList<String>();
		int payCount = FileCls.loadTextFile(DataPath + groupId + ".ini", payList);
		for(int i = 0;i < payCount;i++){
			String contentLine = payList.get(i);
			String[] sa = StrCls.splitString(contentLine, "|",20);
			if(sa[3].equals(bookId)){
				// Keeps the name up to any "(" and adds the group name, so "Book A(2)" becomes
				// "Book A,<group name>".
				sa[BOOK_PROPERTY_BOOKNAME] = StrCls.getParam(sa[BOOK_PROPERTY_BOOKNAME], 0, "(") + "," + groupName;
				sa[BOOK_PROPERTY_STATUS] = StrCls.intToStr(StrCls.boolToInt(pay));
				contentLine = StrCls.combineArray(sa, "|",20);
				FileCls.appendTextFile(DataPath + "mybook.ini", contentLine);
				Debug.ShowHint(String.format("addMyBook:%s", bookId));
				break;
			}
		}
		return false;
	}

	public boolean addMyBook(String bookId,boolean pay){
		return addMyBook(bookId,pay,false);
	}

	//删除一条 pay=已购后转为过期，非pay正常删除
	void deleteFromMyBook(String bookId){
		// Finds the first shelf line for the book.
		List<String> payList = new ArrayList<String>();
		int payCount = FileCls.loadTextFile(DataPath + "mybook.ini", payList);
		int foundIndex = -1;
		for(int i = 0;i < payCount;i++){
			String string = payList.get(i);
			String[] sa = StrCls.splitString(string, "|", 20);
			if(sa[3].equals(bookId)){
				foundIndex = i;
				break;
			}
		}		
		// A book that is not listed leaves the file as it is.
		if(foundIndex < 0) return;
		String string = payList.get(foundIndex);

		//已购买，恢复购买后不需要重新购买
		if(isBookPay(bookId)){
			// Bought books stay listed with status 2, which isMyBook and getBookItemList skip.
			// This keeps the purchase on record.
			payList.set(foundIndex, StrCls.setParam(string, "|", BOOK_PROPERTY_STATUS, "2"));
		}else{//删除
			// Otherwise the line is removed by shifting the later lines up one place and dropping
			// the last.
			int lastIndex = payCount - 1;
			for(int i = foundIndex;i < lastIndex;i++){
				payList.set(i, payList.get(i + 1));
			}
			payList.remove(lastIndex);
		}
		FileCls.saveTextFile(DataPath + "mybook.ini", payList);
	}

	/**
	 * Status 2 lines count as not on the shelf.
	 */
	boolean isMyBook(String bookId){
		List<String> payList = new ArrayList<String>();
		int payCount = FileCls.loadTextFile(DataPath + "mybook.ini", payList);
		for(int i = 0;i < payCount;i++){
			String string = payList.get(i);
			String[] sa = StrCls.splitString(string, "|", 20);
			if(sa[3].equals(bookId) && !sa[BOOK_PROPERTY_STATUS].equals("2")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes every resource file named in <bookId>_pay.ini, then the book's config files and
	 * cached page files, its shelf entry and its recent-list entry.
	 */
	public void deleteBook(String bookId){
		List<String> cfgList = new ArrayList<String>();
		String cfgFile = DataPath + bookId + "_pay.ini";
		int chars = FileCls.loadTextFile(cfgFile,cfgList);
		// The first two lines of the pay file are not treated as resource entries.
		for(int i = 2;i< chars;i++){
			String[] sa = StrCls.splitString(cfgList.get(i), "|",20);
			String fileName = FileCls.extractFileName(sa[0]);
			FileCls.deleteFile(DataPath + fileName);
		}
		FileCls.deleteFile(DataPath + bookId + "_pay.ini");
		FileCls.deleteFile(DataPath + bookId + "_free.ini");
		FileCls.deleteFile(DataPath + bookId + ".ini");
		
		CacheDB.deleteFile(BookDown.getPageFile(bookId, "", true));		//删除页册文件，这样下次使用，可以重新下载新的格式文件	
		CacheDB.deleteFile(BookDown.getPageFile(bookId, "word", true));
		deleteFromMyBook(bookId);
		deleteRecentBook(bookId);
	}

	//serviceRight的每一位对应组内一本书，偶数位为a册，奇数位为b册
	void addMyGroupBook(String groupId,int serviceRight){
		// Only enjnc numbers its volumes from 0, matching getServiceRightIndex.
		int start = 0;
		if(!groupId.equals("enjnc")){
			start = 1;
		}

		// Example: group "gx", bit 3 gives volume 3/2+1 = 2 and, since 3 is odd, "gx2b".
		// getServiceRightIndex maps "2b" back to 3.
		for(int i = 0;i < 12;i++){
			if(!StrCls.getBit2(serviceRight, i)) continue;
			// onlyCheck is true, so books already on the shelf are left as they are and only
			// missing ones are added, as paid.
			String bookCode =  (i%2 == 0) ? String.format("%s%da",groupId, i/2 + start):String.format("%s%db",groupId, i/2 + start);
			addMyBook(bookCode,true,true);
		}
	}


	/**
	 * payList is "group,bits;group,bits"; each group's bits add its books to the shelf.
	 */
	public void addPayBook(String payList){
		String[] sa = StrCls.splitString(payList, ";",20);
		for(int i = 0;i < sa.length;i++){
			String[] sb = StrCls.splitString(sa[i], ",",10);
			String productCode = sb[0];
			int serviceRight = StrCls.strToInt(sb[1]);
			addMyGroupBook(productCode,serviceRight);
		}
		return;
	}

	//最近本功能
	public void setRecentBook(String bookId){
		// Moves bookId to the front, removing its earlier place. Example: "a,b,c" with b gives
		// "b,a,c". An empty list, or one that is just this id, becomes the id alone.
		String bookList = GetSystemConfig("RecentBook", "");
		if(!StrCls.isEmpty(bookList) && (!StrCls.isEquals(bookList, bookId))){
			bookList = bookId + "," + StrCls.deleteParam(bookList, ",",bookId);
		}else{
			bookList = bookId;
		}
		SetSystemConfig("RecentBook", bookList);
	}

	/**
	 * Removes the id from the comma-separated RecentBook setting and saves it.
	 */
	public void deleteRecentBook(String bookId){
		String bookList = GetSystemConfig("RecentBook", "");
		bookList = StrCls.deleteParam(bookList, ",",bookId);
		SetSystemConfig("RecentBook", bookList);
	}

	public String getWordWaveFile(String waveFile){
		String groupId = getGroupId(bookId);//单词配音使用组名，而不是分版本名
		return String.format("%s_word_%s", groupId,waveFile);
	}

	//功能详情设置 media,score,text等
	public int getBookScript(String section,List<String> paramList){
		return scriptConfig.GetSection(section, paramList);
	}

	//功能详情每个设置项值
	public String getScriptSet(String section,String key,String defVal){
		return scriptConfig.GetString(section, key, defVal);
	}
	
	/**
	 * Each line of <bookId>_book.txt that contains "//" anywhere is skipped. The others give file
	 * name, title, subtitle, config, size and tag. Rows are appended and the total list size is
	 * returned.
	 */
	public int getPayPicBookList(List<PLAYFILE_INFO> songList){
		List<String> bookList = new ArrayList<String>(); 
		int bc = FileCls.loadTextFile(DataPath + bookId + "_book.txt", bookList);
		for(int i = 0;i < bc;i++){
			if(StrCls.find(bookList.get(i), "//")) continue;
			String[] sa = StrCls.splitString(bookList.get(i), "|",10);
			PLAYFILE_INFO song = new PLAYFILE_INFO();
			song.filename = FileCls.extractFileName(sa[0]);
			song.title = sa[2];
			song.subtitle = sa[3];
			song.bookConfig = sa[4];
			song.configSize = StrCls.strToInt(sa[5]);
			song.duration = "";
			song.tag = StrCls.strToInt(sa[6]);//各种页册(单词，例句)和课程
			song.localDown = false;
			songList.add(song);
		}
		return songList.size();
	}

	/**
	 * setZero deletes the target list first so it starts fresh. Only the first pay line whose file
	 * name equals pgFile is appended.
	 */
	public void setPlayFileDown(String songFile,String pgFile,boolean setZero){
		String songInfo = DataPath + songFile;
		String cfgFile = DataPath + bookId + "_pay.ini";
		if(setZero){
			FileCls.deleteFile(DataPath + songFile);
		}

		List<String> cfgList = new ArrayList<String>();
		int lc = FileCls.loadTextFile(cfgFile,cfgList);
		for(int i = 0;i < lc;i++){
			String fileName = FileCls.extractFileName(StrCls.splitString(cfgList.get(i),"|",3)[0]);
			if(fileName.equals(pgFile)){
				FileCls.appendTextFile(songInfo, cfgList.get(i));
				return;
			}
		}
	}

	/**
	 * Also deletes temp.ini under DataPath. The URL is videoRoot for .mp4 files and bookRoot for
	 * the rest, plus the line's first field; both roots must be set by the caller.
	 */
	public String getPlayFileUrl(String pgFile){
		String songInfo = DataPath + "temp.ini";
		String cfgFile = DataPath + bookId + "_pay.ini";

		String pgExt = FileCls.extractFileExt(pgFile);
		FileCls.deleteFile(songInfo);

		List<String> pgList = new ArrayList<String>();
		int pc = FileCls.loadTextFile(cfgFile,pgList);
		for(int i = 0;i < pc;i++){
			if(StrCls.indexOf(pgList.get(i),"//") == 0) continue;

			String pgName = FileCls.extractFileName(StrCls.splitString(pgList.get(i),"|",3)[0]);
			if(pgName.equals(pgFile)){
				String string = pgList.get(i);
				String[] sa = StrCls.splitString(string, "|",2);
				if(pgExt.equals("mp4")){
					return videoRoot + sa[0]; 
				}else{
					return bookRoot + sa[0]; 
				}
			}
		}
		return "";
	}

	/**
	 * A movie is free when it is already in FreePlayList or when fewer than FreePlayCount (default
	 * 5) movies are listed. For example, with three listed, any fourth is still free.
	 */
	public boolean isFreePlay(String movieFile){
		//免费下载几集
		int freeCount = AppData.getCache("Video", "FreePlayCount", 5);
		String playList = AppData.getCache("Video","FreePlayList", "");
		if(StrCls.isExists(movieFile, playList, ",")) return true;
		
		String[] sa = StrCls.splitString(playList, ",");
		if(sa.length < freeCount) return true;
		
		return false;
	}
	
	/**
	 * Adds the set bits of every "product,bits" entry, so "a,5;b,3" gives 2 + 2 = 4.
	 */
	public int getProductCount(String str){
		if(StrCls.isEmpty(str)) return 0;
		
		int count = 0;
		String[] sa = StrCls.splitString(str, ";");
		for(int i = 0;i < sa.length;i++){
			String[] sb = StrCls.splitString(sa[i], ",");
			String productId = sb[0];
			count += GetRightCount(StrCls.strToInt(sb[1]));
		}
		
		return count;
	}

	/**
	 * Looks in the book's MovieSet section, then the main config, then falls back to defVal.
	 */
	public String getMovieSet(String bookId,String host,String defVal){
		String val = FileCls.readIniFile(DataPath + bookId + "_book.txt", "MovieSet", host, "");
		if(StrCls.isEmpty(val)){
			val = AppData.getMainConfig("MovieSet", host, "");
		}
		if(StrCls.isEmpty(val)){
			val = defVal;
		}
		return val;
	}

	/**
	 * The int version passes defVal to strToInt.
	 */
	public int getMovieSet(String bookId,String host,int defVal){
		String val = FileCls.readIniFile(DataPath + bookId + "_book.txt", "MovieSet", host, "");
		if(StrCls.isEmpty(val)){
			val = AppData.getMainConfig("MovieSet", host, "");
		}
		return StrCls.strToInt(val,defVal);
	}
	
	public String getMovieAndroid(String bookId,String host,String defVal){
		String val = FileCls.readIniFile(DataPath + bookId + "_book.txt", "MovieAndroid", host, "");
		if(StrCls.isEmpty(val)){
			val = AppData.getMainConfig("MovieAndroid", host, "");
		}
		if(StrCls.isEmpty(val)){
			val = defVal;
		}
		return val;
	}
	
	/**
	 * Splits a yyMMdd string into three two-digit numbers and formats them with a "20" prefix.
	 * Input shorter than six characters gives "".
	 */
	public String getLimitDateText(String yymm){
		if(yymm.length() < 6) return "";
		
		String YY = StrCls.strCopy(yymm,0,2);
		String MM = StrCls.strCopy(yymm,2,2);
		String DD = StrCls.strCopy(yymm,4,2);
		int year = StrCls.strToInt(YY);
		int month = StrCls.strToInt(MM);
		int day = StrCls.strToInt(DD);
		return String.format("20%d年%d月%d日", year,month,day);
	}
	
	/**
	 * False outside review time; during review it reads WordOnly from main_book.txt.
	 */
	boolean wordOnly(){
		if(!AppData.isReviewTime()) return false;
		
		return FileCls.readIniFile(DataPath + "main_book.txt", "AppInfo","WordOnly", false);
	}
	
	/**
	 * VIP accounts only. It deletes the episodes <MovieName>_01.mp4 to _<vc> that exist, skipping
	 * missing ones.
	 */
	public void deleteMovie(String MovieName,int vc){
		if(!AppData.isVip()) return;
		for(int i = 1;i <= vc;i++){
			String mp4 = String.format("%s_%02d.mp4", MovieName,i);
			if(!FileCls.fileExists(DataPath + mp4)) continue;
			FileCls.deleteFile(DataPath + mp4);
			Debug.ShowHint("delete file:" + mp4);
		}
	}

	/**
	 * FastFind is comma-separated; each trimmed entry is both key and value.
	 */
	public int LoadMovieFastFindList(List<KEY_VALUE> fastfindList){
		String fastfind = AppData.getMainConfig("MovieSet", "FastFind", "");
		String[] sa = StrCls.splitString(fastfind, ",");
		fastfindList.clear();
		for(int i = 0;i < sa.length;i++){
			KEY_VALUE kv = new KEY_VALUE();
			kv.key = sa[i].trim();
			kv.val = kv.key; 
			fastfindList.add(kv);
		}
		return (fastfindList.size());
	}

	/**
	 * provincebook.txt lines are "key=value". Lines without "=" are skipped.
	 */
	public int LoadProvinceList(List<KEY_VALUE> proList){
		List<String> Pstring = new ArrayList<String>();
		FileCls.loadTextFile(DataPath + "provincebook.txt", Pstring);
	
		proList.clear();
		for(int i = 0;i < Pstring.size();i++){
			String line = Pstring.get(i); 
			String sa[] = StrCls.splitString(line, "=");
			if (sa.length >= 2) {
				KEY_VALUE kv = new KEY_VALUE();
				kv.key = sa[0];
				kv.val = sa[1];
				proList.add(kv);
			}
		}
		
		return proList.size();
	}
	
	/**
	 * Puts the codes of owned en and me products in front of the filter when they are missing.
	 * Example: filter "x" and rights "en1,3;ch2,1" give "en1,x".
	 */
	public String addMyBookToFilter(String filter){
		String right = AppData.getRightStr();
		if(StrCls.isEmpty(right)) return filter;
		
		String[] sa = StrCls.splitString(right, ";");
		for (int i = 0;i < sa.length;i++) {
			String[] sb = StrCls.splitString(sa[i], ",",2);
			String productType = getBookType(sb[0]);
			if (!StrCls.isEquals(productType, "en") && !StrCls.isEquals(productType, "me")) continue;
			
			if(!StrCls.isExists(sb[0], filter,",")){
				filter = sb[0] + "," + filter;
			}
		}
		return filter;
	}
	
	/**
	 * movie.ini rows are "…|…|name,…|id". Reading stops at the first section header, and the input
	 * is returned when no row matches.
	 */
	public String getMovieName(String movie){
		List<String> movieList = new ArrayList<String>();
		int chars = FileCls.loadTextFile(DataPath + "movie.ini", movieList);
		for(int i = 0;i < chars;i++){
			if(StrCls.indexOf(movieList.get(i), "//") == 0) continue;
			
			if(StrCls.indexOf(movieList.get(i), "[") == 0) return movie;
			
			String[] sa = StrCls.splitString(movieList.get(i), "|",3);
			if(StrCls.isEquals(sa[3], movie)){
				return StrCls.getParam(sa[2], 0,",");
			}
		}
		return movie;
	}
	
	//是否过期
	public boolean movieIsExpire(String endYYMM){
		// Expired means today's yyMMdd sorts after the stored end, the same text comparison
		// getBookItemList uses.
		String curYYMM = StrCls.strCopy(StrCls.dateToStr(new Date(), "yyyyMMdd"), 2,6); 
		String card_YYMM = endYYMM;
		//字符串比较，如果后面日期支付得晚，也要提示过期
		int cv = StrCls.compareCase(curYYMM, card_YYMM);
		return (cv > 0);
	}
	
	/**
	 * The Url template is decoded as "&"-separated key=value pairs, the payment fields are set or
	 * replaced, and the result is encoded again. deviceId comes from the base class's UserName.
	 */
	public String getVipUrl(String pageCommand,String payType,String vipList,String productCode,int serviceRight){
		String vipUrl = AppData.getMainConfig("Url", pageCommand, "");
		if(StrCls.isEmpty(vipUrl)) return "";

		KVCode kv = new KVCode(false,"&","=");
		kv.decode(vipUrl);
		kv.setString("page", "pay");
		kv.setString("payType", payType);
		kv.setString("groupId", productCode);
		kv.setString("vipName", AppData.vipName);
		kv.setString("codeVer", "" + AppData.codeVer);
		kv.setString("termType", AppData.termType);
		kv.setString("bundId", AppData.bundId);
		kv.setString("deviceId", UserName);
		kv.setString("productType", vipList);
		kv.setInteger("serviceRight", serviceRight);
		return kv.encode();
	}

	//载入高频问答
	public int loadLocalAIDic(String aiCode){	
		// Question-and-answer lines are "question|answer", with the question trimmed. Returns the
		// number of lines read.
		anUtils.resToFile(aiCode + ".txt", false);
		aiDic.clear();
		List<String> q  = new ArrayList<String>();
		int qc = FileCls.loadTextFile(DataPath + aiCode + ".txt", q);
		for(int i = 0;i < qc;i++){
			String[] sa = StrCls.splitString(q.get(i), "|",2);
			KEY_VALUE kv = new KEY_VALUE();
			kv.key = sa[0].trim();
			kv.val = sa[1]; 
			aiDic.add(kv);
		}
		return qc;
	}		

	/**
	 * Exact match on the question; returns "" when none matches.
	 */
	String getDicQuest(String quest){
		for(int i = 0;i < aiDic.size();i++){
			if(StrCls.isEquals(quest, aiDic.get(i).key)){
				return aiDic.get(i).val;
			}
		}
		return "";
	}

	//本地语库本地存储
	public String getLocalAIAnswer(String book,String quest){
		// The per-book answer cache wins over the shared dictionary.
		String aiFile = DataPath + book + "_ask.txt";		
		String answer = FileCls.readIniFile(aiFile, "Quest", quest, "");
		if(!StrCls.isEmpty(answer)){
			return answer;
		}
		
		return getDicQuest(quest);
	}

	public void saveLocalAIAnswer(String book,String quest,String answer){
		String aiFile = DataPath + book + "_ask.txt";		
		FileCls.writeIniFile(aiFile, "Quest", quest, answer);
	}

	//定时检测ai是否有回复，没有则重新发送回复请求
	int waitTime = 0;
	/**
	 * waitTime is the next retry time, and 0 means no retry is pending. tryCount counts retries;
	 * after 10 of them setWaitTime switches to a fixed delay.
	 */
	public int tryCount = 0;
	int checkLevel = 1;
	public boolean waitResp = false;
	/**
	 * Does nothing until a wait has been armed and has passed. It then counts a try, asks for the
	 * answer again, and re-arms the wait using curTime as the interval factor.
	 */
	public void onCheckTimer(int curTime,Handler checkHandler){
		int now = StrCls.time();
		if((waitTime <= 0) || (waitTime >= now)){
			return;
		}

		tryCount++;
		GlobalCache.aiPost.postGetAnswer(checkHandler);
		setWaitTime(curTime);
	}

	//interval:增量时间系数
	public void setWaitTime(int interval){
		// Delay when waiting for an answer is checkLevel × 5 × interval; with checkLevel 1 and
		// interval 4 that is 20. When collecting it is checkLevel × 500, and after more than 10
		// tries it is a fixed 1000. rate only appears in the log line.
		int now = StrCls.time();
		int rate = interval;
		int delta = 0;
		if(tryCount > 10){
			rate = 0;
			delta = 1000;
		}else{
			if(waitResp){//等待回答
				delta = checkLevel * 5 * rate;
			}else{//收集
				rate = 100;
				delta = checkLevel * 500;			
			}			
		}
		waitTime = now + delta;
		String waitStr = StrCls.timeToStr(waitTime);

		if(waitResp){
		System.out.println("等待回答：waitTime=" + waitTime + ",interval=" + delta + ",rate=" + rate + ",tryCount=" + tryCount + " " + waitStr);
		}else{
		System.out.println("回答完毕：waitTime=" + waitTime + ",interval=" + delta + ",rate=" + rate + ",tryCount=" + tryCount + " " + waitStr);			
		}
	}

	public void setWaitTime(){
		setWaitTime(1);
	}

	//autoIndent：段落换行后加缩进
	public String getAIMsg(String msg,boolean autoIndent){
		// Turns the two-character "\n" sequences in the text into real newlines. A doubled one
		// becomes a paragraph break, followed by four spaces when autoIndent is set, so "a\n\nb"
		// becomes "a", newline, "    b". The result is trimmed.
		if(autoIndent){
			msg = msg.replaceAll("\\\\n\\\\n","\n    ");
		}else{
			msg = msg.replaceAll("\\\\n\\\\n","\n");
		}
		msg = msg.replaceAll("\\\\n","\n");
		return msg.trim();
	}

	/**
	 * Likes are stored per account in <userId>_like.txt: the section is the code, the key the
	 * message, the value 1 or 0.
	 */
	public void saveLike(String code,String msg,boolean like){
		String account = AppData.getUserId();
		String aiFile = anUtils.AppPath + account + "_like.txt";		
		FileCls.writeIniFile(aiFile, code, msg, StrCls.boolToInt(like));
	}

	public boolean getLike(String code,String msg){
		String account = AppData.getUserId();
		String aiFile = anUtils.AppPath + account + "_like.txt";		
		return FileCls.readIniFile(aiFile, code, msg, false);
	}

	public boolean isCET4(String account){		
		if(StrCls.isEquals("cet4", account)) return true;
		return false;
	}

	public boolean isAIBook(String book){
		return (StrCls.isEquals("kidwhy", book));
	}
	
	//bookId:name,filename
	public List<KEY_VALUE> loadAILesson(String bookId){
		// Each "name|file" line of <bookId>_book.txt becomes one lesson entry.
		List<KEY_VALUE> lessonList = new ArrayList<KEY_VALUE>();
		List<String> lesList = new ArrayList<String>();
		anUtils.resToFile(bookId + "_book.txt", false);
		int wc = FileCls.loadTextFile(DataPath + bookId + "_book.txt", lesList);
		for(int i = 0;i < wc;i++){
			String[] sa = StrCls.splitString(lesList.get(i), "|");
			lessonList.add(new KEY_VALUE(sa[0],sa[1]));
		}
		return lessonList;
	}
	
	/**
	 * With download set, only questions marked in the current bookId's mark file are kept.
	 */
	public List<String> loadAIQuestList(String bookId,String lessonFile,boolean download){
		List<String> quest = new ArrayList<String>();
		String fileName = lessonFile + "_lesson.txt";
		anUtils.resToFile(lessonFile + "_lesson.txt", false);
		FileCls.loadTextFile(DataPath + fileName, quest);
		if(download){
			// Walking backwards lets removals happen without skipping the next entry.
			for(int i = quest.size() - 1;i >= 0;i--){
				if(!isWordMark(quest.get(i)))
					quest.remove(i);
			}
		}
		return quest;
	}
	
	/**
	 * Scales from a 360-dp-wide design: 16 at dpWidth 720 becomes 32.
	 */
	public int convertFontSize(int fontSize){
		return (fontSize * anUtils.dpWidth / 360);
	}
	
	//把坐标由 uiInfo中宽高换算为当前图片显示坐标
	public CGRect coordToScreen(CGRect rect){
		// Scales design coordinates to the displayed image. With bookWidth 640 and imgWidth 320, x
		// 100 becomes 50. The design size must not be zero.
		float kx = (float)imgWidth/uiInfo.bookWidth;
		float ky = (float)imgHeight/uiInfo.bookHeight;
		return new CGRect((int)(rect.x * kx),(int)(rect.y * ky),(int)(rect.width * kx),(int)(rect.height * ky));
	}
	
	/**
	 * The inverse, with integer division: screen x 100 becomes 200 for bookWidth 640 and imgWidth
	 * 320.
	 */
	public CGPoint screenToCoord(int screenX,int screenY){
		int x = screenX * uiInfo.bookWidth /imgWidth;
		int y = screenY * uiInfo.bookHeight / imgHeight;
		return new CGPoint(x,y);
	}
    
    /**
     * Looks the key up in the VideoUrl section of the open book's file; "" when it is absent.
     */
    public String getVideoUrl(String key){
    	return CacheDB.readIniFile(bookId + "_book.txt", "VideoUrl", key, "");
    }

	public String getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public int getReadMode() {
		return readMode;
	}

	public void setBookFunc(String bookFunc) {
		this.bookFunc = bookFunc;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}	
}
