/*
 * Holds the app's process-wide state as static fields: identity (device, bundle, account), account
 * rights, and the paths of the INI files that drive configuration. initData must run first. It
 * picks the root config file from the test cache or else main_book.txt, decides whether the app is
 * in review, then loads the cached account rights. During review, getMainConfig reads only
 * main_book.txt. Otherwise it tries the root file, then appConfig, then mainFile, and the value
 * none blanks a key. Rights and the account name persist in cache.ini through getCache/saveCache,
 * and each step is logged to a per-user file.
 */
package com.elnelor.ai;

import com.elnelor.common.CacheDB;
import com.elnelor.common.FileCls;
import com.elnelor.common.KEY_VALUE_INFO;
import com.elnelor.common.KVCode;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.GlobalCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppData {

	/**
	 * Compared with Update/newVer in isReviewTime, shown in the version text and sent in every
	 * request header and vip URL.
	 */
	public static int codeVer = 500;
	public static String bundId = "";
	public static String softVer = "";
	public static String termType = "";
	public static boolean testMode = false;
	
	public static String language = "";
	public static boolean multLang = true;
	
	//pay
	
	public static String vipName = "";			//用户帐号
	public static String bookRight = "";		//书籍权限
	public static String movieRight = ""; 		//电影权限
	public static String bindDevice = "";		//绑定设备
	public static String funcRight = "";		//功能权限
	
	public static String deviceRight = "";		//设备权限
	public static String payReadyInfo = "";		//支付信息
	
	public static String deviceId = "";			//设备唯一ID
	public static String appPath = ""; 			
	public static String cacheFile = "cache.ini";
	
	public static String rootPath = "";			//根目录
	public static String rootFile = "";			//根配置
	public static String mainFile = "main_book.txt";		
	public static String appConfig = "";		//当前配置文件
	
	public static String enVoiceIdList = "";
	public static String chVoiceIdList = "";
	public static String speechUrl = "";
	
	public static String serviceCode = "";
	
	public static int sessionHisMax = 10;
	
	/**
	 * Set once by initData; getMainConfig, loadSetList and the others call isReviewTime again each
	 * time instead of reading this.
	 */
	public static boolean review = true;
	
	/**
	 * vipName is loaded only near the end, so the log deleted at the start is the one named by
	 * whatever getUserId returns then, which is deviceId while vipName is empty.
	 */
	public static void initData(String deviceId) {
		bundId = anUtils.packName;
		AppData.deviceId = deviceId;
		language = anUtils.getLanguage();
		appPath = anUtils.getAppPath();
		
		//清空日志文件
		FileCls.deleteFile(appPath + AppData.getUserId() + ".log");
		
		//如果testMode
		testMode = getCache("System", "test", false);
		// The test cache may override rootPath and rootFile; anything still empty falls back to
		// the Root section of main_book.txt below.
		if (testMode)		//如果是测试模式
		{
			rootPath = getCache("System", "rootPath", "");
			rootFile = getCache("System", "rootFile", "");
		}

		if (StrCls.isEmpty(rootPath)) {
			rootPath = FileCls.readIniFile(appPath + "main_book.txt", "Root", "rootPath", "");
		}
		if (StrCls.isEmpty(rootFile)) {
			rootFile = FileCls.readIniFile(appPath + "main_book.txt", "Root", "rootFile", "");
		}

		// e.g. rootFile root.txt with language en becomes root_en.txt; every .txt in the name is
		// replaced.
		if (multLang) {
			rootFile = rootFile.replace(".txt", "_" + language + ".txt");
		}

		// 拷贝根配置文件
		anUtils.resToFile(rootFile, false);

		// 获取配置文件名
		review = isReviewTime();

		// The root file must be named and copied first, because isReviewTime and refreshRootConfig
		// read appPath + rootFile.
		if (review) {
			appConfig = "main_book.txt";
		} else {
			refreshRootConfig();
		}

		//数据初始化 vipName,bindDevice,funcRight,bookRight,deviceRight
		vipName = getCache("System", "vipName", "");
		// Rights are cached in a section named by vipName, so the account name has to be read
		// before them.
		bindDevice = getCache(vipName, "bindDevice", "");
		funcRight = getCache(vipName, "funcRight", "");
		bookRight = getCache(vipName, "bookRight", "");
		deviceRight = getCache(vipName, "deviceRight", "");
		
		showLog("codeVer:" + codeVer);
		showLog("iniReview:" + FileCls.readIniFile(appPath + "main_book.txt", "AppInfo", "review", ""));
	}

	public static void refreshRootConfig() {
		// appConfig is set before the getMainConfig calls below because they fall back to it when
		// the root file lacks a key; a missing AppConfig gives main_book.txt.
		appConfig = FileCls.readIniFile(appPath + rootFile, "AppInfo", "AppConfig", "main_book.txt");

		enVoiceIdList = getMainConfig("AIVoice", "englishVoiceList", "").toLowerCase();
		chVoiceIdList = getMainConfig("AIVoice", "chineseVoiceList", "").toLowerCase();
		speechUrl = getMainConfig("Url", "speechUrl", "");

		String postUrl = getMainConfig("Url", "postUrl", "");
		// Each URL may hold several servers separated by |; PostData.setHttpServer splits them.
		GlobalCache.vipPost.setHttpServer(postUrl);
		String aiUrl = getMainConfig("Url", "aiUrl", "");
		GlobalCache.aiPost.setHttpServer(aiUrl);
		
		serviceCode = getMainConfig("System", "serviceCode", "");
	}

	public static void showLog(String msg) {
		String sNow = StrCls.timeToStr(StrCls.time());
		System.out.println(String.format("http://showLog [%s] %s", sNow, msg));

		FileCls.appendTextFile(appPath + getUserId() + ".log", String.format("[%s] %s", sNow, msg));
	}

	public static void setMannualOpen() {
		FileCls.writeIniFile(appPath + "MannualOpen.ini", "MannualOpen", "MannualOpen", "ulove");
	}
	
	/**
	 * Checks in order. Test mode is never review. review=false in main_book.txt ends review, and
	 * so does the manual-open marker. Update/Review in the root file, true or missing, keeps
	 * review. Otherwise review lasts while codeVer is above newVer: 500 against 499 gives true,
	 * against 500 false. A missing newVer reads as 0.
	 */
	public static boolean isReviewTime()
	{
		if (isTestMode()) {
			return false;
		}

		boolean review = FileCls.readIniFile(appPath + "main_book.txt", "AppInfo", "review", true);
		if (!review) {	//只要有一个不是true,就不是审核时期
			return false;
		}

		// Written by setMannualOpen; only that exact marker, compared with compareCase, ends
		// review.
		String sMannual = FileCls.readIniFile(appPath + "MannualOpen.ini", "MannualOpen", "MannualOpen", "");
		if (StrCls.compareCase(sMannual, "ulove") == 0) { //如果是手动开启审核期,忽略审核版本
			return false;
		}

		boolean bRoot = FileCls.readIniFile(appPath + rootFile, "Update", "Review", true);
		if (bRoot) {
			return true;
		}

		int newVer = FileCls.readIniFile(appPath + rootFile, "Update", "newVer", 0);
		return (codeVer > newVer);
	}

	/**
	 * During review only main_book.txt answers. Otherwise the first non-empty value from rootFile,
	 * then appConfig, then mainFile wins. A value of none stops the search and returns empty, so a
	 * higher file can blank a key set lower down. Only the last layer uses def, and these files
	 * are passed to CacheDB by name, without appPath.
	 */
	public static String getMainConfig(String field, String key, String def)
	{
		if (isReviewTime()) {
			return CacheDB.readIniFile("main_book.txt", field, key, def);
		}
		
		String val = CacheDB.readIniFile(rootFile, field, key, ""); 
		if (!StrCls.isEmpty(val)) {
			if (!StrCls.isEquals(val, "none")) {
				return val;
			} else {
				return "";
			}
		}
		
		val = CacheDB.readIniFile(appConfig, field, key, "");
		if (!StrCls.isEmpty(val)) {
			if (!StrCls.isEquals(val, "none")) {
				return val;
			} else {
				return "";
			}
		}
		
		val = CacheDB.readIniFile(mainFile, field, key, def);
		if (!StrCls.isEquals(val, "none")) {
			return val;
		} else {
			return "";
		}
	}

	public static int getMainConfig(String field, String key, int def)
	{
		// A missing key comes back empty and reaches strToInt with def as its fallback argument.
		String sVal = getMainConfig(field, key, "");
		return StrCls.strToInt(sVal, def);
	}

	public static String getMainConfig(String field, String key)
	{
		return getMainConfig(field, key, "");
	}

	/**
	 * Same layering for whole sections: a file's lines are appended to list, and the next file is
	 * tried only when the previous one added 0 lines. There is no none handling here.
	 */
	public static int getMainConfig(String field, List<String> list)
	{
		int res = 0;
		if (isReviewTime()) {
			res = FileCls.readIniList(appPath + "main_book.txt", field, list);
			return res;
		}

		res = FileCls.readIniList(appPath + rootFile, field, list);
		if (res == 0) {
			res = FileCls.readIniList(appPath + appConfig, field, list);
		}
		
		if (res == 0) {
			res = FileCls.readIniList(appPath + "main_book.txt", field, list);
		}
		
		return res;
	}

	public static String getAppInfo(String key) {
		return getMainConfig("AppInfo", key, "");
	}

	public static void clearCache() {
		FileCls.deleteFile(appPath + "runmode.ini");
		FileCls.deleteFile(appPath + "cache.ini");
	}

	/**
	 * Newlines are stored as a backslash followed by n (see saveCache) and restored here, so a
	 * stored literal backslash-n also comes back as a newline.
	 */
	public static String getCache(String field, String key, String def) {
		String val = FileCls.readIniFile(appPath + cacheFile, field, key, def);
		val = val.replaceAll("\\\\n", "\n");
		return val;
	}

	public static int getCache(String field, String key, int def)
	{
		String tmp = getCache(field, key, "");
		// Empty text means the key is missing, so def is returned; other text goes through
		// strToInt.
		int val = (StrCls.isEmpty(tmp) ? def : StrCls.strToInt(tmp)); 
		return val;
	}

	public static boolean getCache(String field, String key, boolean def)
	{
		// The boolean travels as an int through the int overload, so a missing key yields def.
		int val = StrCls.boolToInt(def);
		val = getCache(field, key, val);
		return StrCls.intToBool(val);
	}

	public static void saveCache(String field, String key, String val) {
		val = val.replaceAll("\n", "\\\\n");
		FileCls.writeIniFile(appPath + cacheFile, field, key, val);
		showLog("saveCache:" + key);
	}

	public static void saveCache(String field, String key, int val)
	{
		String tmp = "" + val;
		saveCache(field, key, tmp);
	}

	public static void saveCache(String field, String key, boolean val)
	{
		int intVal = StrCls.boolToInt(val);
		saveCache(field, key, intVal);
	}

	/**
	 * Clears the in-memory account fields and the saved vipName; rights saved under the old
	 * account's section, and deviceRight, stay as they are.
	 */
	public static void clearVip()
	{
		saveCache("System", "vipName", "");
		vipName = "";
		bookRight = "";
		movieRight = "";
		funcRight = "";
		bindDevice = "";
	}
	
	//获取当前用户ID
	public static String getUserId() {
		// Logged-in users are keyed by account, others by device; this also names the log file.
		if (StrCls.isEmpty(vipName)) {
			return deviceId;
		}
		return vipName;
	}

	public static boolean isOwner(String UserId) {
		return StrCls.isEquals(UserId, getUserId());
	}

	public static String getVipExpireDate() {
		// funcRight holds name,value pairs separated by semicolons; the aivip value is parsed as
		// yyyyMMdd and reformatted for display.
		KVCode kv = new KVCode(false, ";", ",");
		kv.decode(AppData.funcRight);
		String sDate = kv.getString("aivip");
		Date dtDate = StrCls.strToDate(sDate, "yyyyMMdd");
		return StrCls.dateToStr(dtDate, "yyyy年MM月dd日");
	}

	public static boolean isExpire(String sDate) {
		// Both sides are fixed-width yyyyMMdd strings, so text order matches date order; a date
		// equal to today is not expired.
		String sNow = StrCls.dateToStr(new Date(), "yyyyMMdd");
		int res = StrCls.compareCase(sDate, sNow);
		return (res < 0) ? true : false;
	}
		
	public static boolean isAIVip()
	{
		if (StrCls.isEmpty(funcRight)) {
			return false;
		}
			
		// Requires deviceId and bindDevice to match exactly, whereas isBindDevice uses
		// StrCls.find.
		if (!StrCls.isEquals(deviceId, bindDevice)) {
			return false;
		}

		String[] vect = StrCls.splitString(funcRight, ";");
		for (int i = 0; i < vect.length; i++) {
			// Only the first aivip entry decides; each entry is split into at most 3 parts, with
			// the date second.
			String[] each = StrCls.splitString(vect[i], ",", 3);
			if (each[0].equals("aivip")) {
				return !isExpire(each[1]);
			}
		}

		return false;
	}
	
	public static boolean isVip() {
		return !StrCls.isEmpty(vipName);
	}

	public static boolean isBindDevice()
	{
		if (StrCls.isEmpty(bindDevice)) {
			return false;
		}
		return StrCls.find(bindDevice, deviceId);
	}

	public static String getRightStr()
	{
		// Account rights apply only when logged in on a bound device; otherwise the device's own
		// rights are used.
		if (isVip() && isBindDevice()) {
			return bookRight;
		} else {
			return deviceRight;
		}
	}

	// 设置vipName
	public static void setVipName(String vipName) {
		// Stored lowercased, so later cache sections and requests use the lowercase name.
		vipName = StrCls.toLower(vipName);
		AppData.vipName = vipName;
		saveCache("System", "vipName", vipName);
		showLog("setVipName:" + vipName);
	}

	public static String getUrlConfig(String key) {
		
		String url = getMainConfig("Url", key, "");
		return url;
	}

	/**
	 * Rebuilds the configured URL's query. Existing parameters are decoded, then the pay, group,
	 * account, version, device and product values are set over them, so base?a=1 keeps a=1 and
	 * gains these keys. A URL without a query comes back unchanged, with none of them added. An
	 * empty key or missing URL gives empty.
	 */
	public static String getVipUrl(String key, String payType, String productType, String groupId, int serviceRight) {
		if (StrCls.isEmpty(key)) {
			return "";
		}

		String url = getUrlConfig(key);
		if (StrCls.isEmpty(url)) {
			return "";
		}

		String sUrl = StrCls.getParam(url, 0, "?");
		String sParam = StrCls.getParam(url, 1, "?");

		if (StrCls.isEmpty(sParam)) {
			return url;
		}

		KVCode kv = new KVCode(false, "&", "=");
		kv.decode(sParam);

		kv.setString("payType", payType);
		kv.setString("groupId", groupId);
		kv.setString("vipName", vipName);

		kv.setInteger("codeVer", codeVer);
		kv.setString("termType", termType);
		kv.setString("bundId", bundId);
		kv.setString("deviceId", deviceId);
		kv.setString("productType", productType);
		kv.setInteger("serviceRight", serviceRight);

		url = sUrl + "?" + kv.encode();
		return url;
	}
	
	// 设置绑定设备
	public static void setBindDevice(String bindDevice) {
		AppData.bindDevice = bindDevice;
		saveCache(vipName, "bindDevice", bindDevice);
		showLog("setBindDevice:" + bindDevice);
	}

	// 设置功能权限
	public static void setFuncRight(String funcRight) {
		AppData.funcRight = funcRight;
		saveCache(vipName, "funcRight", funcRight);
		showLog("setFuncRight:" + funcRight);
	}

	//设置电子书权限
	public static void setBookRight(String rightStr) {
		bookRight = rightStr;
		saveCache(vipName, "bookRight", rightStr);
		showLog("setBookRight:" + rightStr);
	}

	public static void setMovieRight(String rightStr) {
		movieRight = rightStr;
		saveCache(vipName, "movieRight", rightStr);
		showLog("setFuncRight:" + rightStr);
	}
	
	//设置设备权限
	public static void setDeviceRight(String deviceRight) {
		AppData.deviceRight = deviceRight;
		saveCache("device", "deviceRight", deviceRight);
		showLog("setDeviceRight:" + deviceRight);
	}

	public static void setVipFormWeb(String vipName, String bookRight, String movieRight, String bindDevice)
	{
		//设置vipName
		AppData.vipName = vipName;
		
		// The value noch leaves a field untouched; any other value, even empty, is saved. vipName
		// is set in memory only, before the setters, because they save under its section.
		if (!StrCls.isEquals(bookRight, "noch")) {
			setBookRight(bookRight);					
		}
		
		if (!StrCls.isEquals(movieRight, "noch")) {
			setMovieRight(movieRight);
		}
		
		if (!StrCls.isEquals(bindDevice, "noch")) { 
			setBindDevice(bindDevice);
		}
	}

	/**
	 * Fills result from the MainList section; returns false and leaves result untouched when no
	 * lines are found. Each line is split on | into up to 10 fields. Field 0 names the icon, 1 and
	 * 2 go to AIFuncInfo as given, 3 is a Url key and 4 is the type.
	 */
	public static boolean loadMainList(List<AIFuncInfo> result) {
		List<String> list = new ArrayList<>();
		getMainConfig("MainList", list); // 功能列表
		if (list.size() == 0) {
			return false;
		}

		result.clear();

		String icon;
		for (int i = 0; i < list.size(); i++) {
			String line = list.get(i);
			if (StrCls.isEmpty(line)) {
				continue;
			}

			String[] vect = StrCls.splitString(line, "|", 10);
			String sUrl = "";
			// web and share entries get the account and device parameters added through getVipUrl;
			// other types use the configured URL as it is.
			if (StrCls.isEquals(vect[4], "web") || StrCls.isEquals(vect[4], "share")) { // 根据type值决定
				sUrl = getVipUrl(vect[3], "", "", "", 0);
			} else {
				sUrl = getUrlConfig(vect[3]);
			}

			String sPng = "";
			if (!StrCls.isEmpty(vect[0])) {
				sPng = vect[0] + "_icon.png";
			}

			String sJpg = vect[0] + "_icon.jpg";

			// png first, jpg when no png exists
			icon = sPng;
			if (!StrCls.isEmpty(vect[0])) {
				// Falls back to the jpg only when the png is neither a file nor an image resource
				// and the jpg file exists; otherwise the png name stays, even if absent.
				if (!FileCls.fileExists(sPng) && (anUtils.getImageId(sPng) == 0)) {
					if (FileCls.fileExists(sJpg)) {
						icon = sJpg;
					}
				}
			}

			result.add(new AIFuncInfo(vect[0], vect[1], vect[2], icon, sUrl));
		}

		return true;
	}

	public static List<SetInfo> loadSetList(String field) {
		List<SetInfo> result = new ArrayList<>();

		List<String> list = new ArrayList<>();
		getMainConfig(field, list); // 功能列表
		// Outside review the Test lines from main_book.txt are appended after the section's own
		// lines.
		if (!isReviewTime()) {
			FileCls.readIniList(appPath + "main_book.txt", "Test", list); // 测试的功能
		}

		for (int i = 0; i < list.size(); i++) {
			if (StrCls.isEmpty(list.get(i))) {
				continue;
			}

			KVCode kv = new KVCode();
			kv.decode(list.get(i));

			String name = kv.getString("name");
			// login shows only when logged out, vip only when logged in, flow only for users who
			// are not AI vips and flowvip only for AI vips.
			if ((name.equals("login")) && !StrCls.isEmpty(vipName)) {
				continue;
			}

			if ((name.equals("vip")) && StrCls.isEmpty(vipName)) {
				continue;
			}

			if ((name.equals("flow")) && isAIVip()) {			//AI会员不显示不要再提示充值
				continue;
			}
			
			if ((name.equals("flowvip")) && !isAIVip()) {
				continue;
			}

			SetInfo node = new SetInfo();

			String text = kv.getString("text"); // 显示说明
			node.name = name;
			node.type = kv.getString("type");
			node.color = kv.getString("color");
			node.icon = kv.getString("icon");
			node.url = kv.getString("url");

			if (name.equals("version")) {
				// e.g. softVer 2.1 shows V 2.1 during review and V 2.1.500 otherwise, replacing
				// #version in the text.
				String version = isReviewTime() ? ("V " + softVer) : String.format("V %s.%d", softVer, codeVer);
				text = text.replaceAll("#version", version);
			}

			node.text = text;
			result.add(node);
		}

		return result;
	}

	public static int getButtonList(String key, List<KEY_VALUE_INFO> appButton) {
		// A value such as a,b,c|d,e,f appends two entries, each split into key, val and info; the
		// number appended is returned.
		String value = getMainConfig("AppInfo", key, "");
		String[] vect = StrCls.splitString(value, "|");

		int res = 0;
		int i;
		for (i = 0; i < vect.length; i++) {
			String[] each = StrCls.splitString(vect[i], ",", 3);
			KEY_VALUE_INFO info = new KEY_VALUE_INFO();
			info.key = each[0];
			info.val = each[1];
			info.info = each[2];

			appButton.add(info);
			res++;
		}

		return res;
	}

	public static void setPayReadyTime()
	{
		// Records the current book's group and the time as group|time for isPayReady.
		payReadyInfo = GlobalCache.LocalDB.getGroupId(GlobalCache.LocalDB.getBookId());
		payReadyInfo += "|";
		payReadyInfo += StrCls.intToStr(StrCls.time());
	}

	public static boolean isPayReady()
	{
		String GroupId = GlobalCache.LocalDB.getGroupId(GlobalCache.LocalDB.getBookId());
		
		String[] vect = StrCls.splitString(payReadyInfo, "|", 2);
		if (!StrCls.isEquals(vect[0], GroupId)) {
			return false;
		}
		
		int readyTime = StrCls.strToInt(vect[1]);
		int nowTime = StrCls.time();
		
		// True only for the same group and within 24*60*60 = 86400 of the recorded value, in
		// StrCls.time units.
		return (nowTime < (readyTime + 24 * 60 * 60));
	}

	public static boolean isTestMode() {
		return testMode;
	}
}
