/*
 * Builds request bodies as key-value text and posts them to a server chosen from a |-separated
 * list, handing each reply handler to HttpPost. Each request method clears the one shared kvCode,
 * writes the common header through addHead, adds its own fields, then encodes and posts. So one
 * instance builds one request at a time. setHttpServer must fill the server list first; otherwise
 * post logs and sends nothing.
 */
package com.elnelor.ai;

import android.os.Handler;

import com.elnelor.common.FileCls;
import com.elnelor.common.HttpPost;
import com.elnelor.common.KVCode;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostData {
	/**
	 * Passed with every request to HttpPost.postData along with the handler.
	 */
	static public int POST_KVCODE = 3000;	
	
	/**
	 * Shared by all request methods, each of which clears it before use.
	 */
	KVCode kvCode = new KVCode();	
	
	private int svrIndex;
	private List<String> regSvr = new ArrayList<String>();
	
	void showLog(String msg)
	{
		String sNow = StrCls.dateTimeToStr(new Date());
		System.out.println(String.format("http://showLog[%s] %s", sNow, msg));  
		
		FileCls.appendTextFile(AppData.appPath + AppData.getUserId() + ".log", String.format("[%s] %s", sNow, msg));		
	}		
	
	public void  setHttpServer(String str) {
		// Splits a|b into the server list, and selection starts again at its first entry.
		StrCls.splitToList(str, "|", regSvr);
		svrIndex = 0;
		showLog(String.format("setRegSvr[%d]:%s",  svrIndex, regSvr.get(svrIndex)));
	}
	
	String getHttpServer() {	//获取网址串，如果有多个网址
		if (regSvr.size() <= 0) {
			return "";
		}
		
		// The modulo keeps the index inside the list even if the list has shrunk.
		svrIndex = svrIndex % regSvr.size();	
		return regSvr.get(svrIndex); 	
	}
		
	void post(String data, Handler handler)
	{
		// Without servers the request is dropped after logging, and the handler gets nothing from
		// here.
		if (regSvr.size() == 0) {
			showLog("httpSvr is null");
			return;
		}			
		
		HttpPost.postData(getHttpServer(), data, handler, POST_KVCODE);									
		showLog("post:" + data);		
	}
	
	//加头	
	void  addHead(String cmdStr) {
		// Every request carries the command name, app and code version, OS version, terminal,
		// bundle, account and device.
		kvCode.addVal("cmd", cmdStr);
		kvCode.addVal("softVer", AppData.softVer);		
		kvCode.addVal("codeVer", AppData.codeVer);
		kvCode.addVal("osVer", anUtils.osVer);
		kvCode.addVal("termType", AppData.termType);
		kvCode.addVal("bundId", AppData.bundId);
		kvCode.addVal("vipName", AppData.vipName);
		kvCode.addVal("deviceId", AppData.deviceId);
	}
	
	//获取设备
	public void postDevice(String rightStr, String bookRight, String movieRight, Handler handler) {		
		kvCode.clear();
		addHead("Device");
		kvCode.addVal("language", AppData.language);
		kvCode.addVal("rightStr", rightStr);
		kvCode.addVal("bookRight", bookRight);
		kvCode.addVal("movieRight", movieRight);		
		post(kvCode.encode(), handler);
	}
	
	//设置绑定设备服务
	public void postBindDevice(String rightStr, String bookRight, String movieRight, Handler handler) {
		kvCode.clear();	
		addHead("BindDevice");		
		post(kvCode.encode(), handler);		
	}
	
	public void postCheckRight(String rightStr, String bookRight, String movieRight, Handler handler) {
		kvCode.clear();	
		addHead("CheckRight");		
		post(kvCode.encode(), handler);		
	}
	
	//统计
	public void totalDownFile(String type, String enFile, int etype, int nTimes, Handler handler)
	{
		kvCode.clear();
		addHead("totalDownFile");	
		kvCode.addVal("type", type);
		kvCode.addVal("file", enFile);
		// etype is sent under the key len and nTimes under time.
		kvCode.addVal("len", etype);
		kvCode.addVal("time", nTimes);
		post(kvCode.encode(), handler);
	}	
	
	//Like
	public void postLike(String questType, String title, String resId, boolean like, Handler handler) {
		kvCode.clear();
		addHead("Like");	
		kvCode.addVal("questType", questType);
		kvCode.addVal("title", title);
		kvCode.addVal("resId", resId);
		kvCode.addVal("like", like);
		post(kvCode.encode(), handler);
	}
	
	//AI提问
	public void postAskQuest(String quest, boolean kid, String unlikeID, Handler handler) {
		kvCode.clear();
		addHead("AIAsk");	
		kvCode.addVal("quest", quest);
		kvCode.addVal("kid", kid);
		// unlikeId is sent only when given; the short overload below sends kid false and no
		// unlikeId.
		if (!StrCls.isEmpty(unlikeID)) {
			kvCode.addVal("unlikeId", unlikeID);
		}
		post(kvCode.encode(), handler);
	}
		
	//AI提问
	public void postAskQuest(String quest, Handler handler) {
		postAskQuest(quest, false, "", handler);
	}
	
	//获取答案
	public void postGetAnswer(Handler handler)
	{
		kvCode.clear();
		addHead("GetAnswer");	
		post(kvCode.encode(), handler);
	}

	//获取AIWrite
	public void postAIWrite(String title, String language, String type, String grade, int wordCount, String require, Handler handler)
	{
		kvCode.clear();
		addHead("AIWrite");
		kvCode.addVal("title", title);
		kvCode.addVal("language", language);
		kvCode.addVal("type", type);
		kvCode.addVal("grade", grade);
		kvCode.addVal("wordCount", wordCount);
		kvCode.addVal("require", require);
		
		String sContent = kvCode.encode();
		// The encoded body is logged here and again by post.
		showLog(sContent);
		
		post(sContent, handler);
	}
		
	//AIPOEM		
	public void postAIPoem(String title, String poemType, String wordType, String require, Handler handler)
	{
		kvCode.clear();
		addHead("AIPoem");
		kvCode.addVal("title", title); 		
		kvCode.addVal("poemType", poemType);
		kvCode.addVal("wordType", wordType);
		kvCode.addVal("require", require);
		
		String sContent = kvCode.encode();		
		showLog(sContent);
		
		post(sContent, handler);
	}

	public void postAITranslate(String word, boolean phonetic, boolean explain, boolean example,
		boolean sentence, boolean similar, String condition, String unlikeID, Handler handler)
	{
		kvCode.clear();
		addHead("AITranslate");
		kvCode.addVal("word", word);
		kvCode.addVal("phonetic", phonetic);
		kvCode.addVal("explain", explain);
		kvCode.addVal("example", example);
		kvCode.addVal("sentence", sentence);
		kvCode.addVal("similar", similar);
		kvCode.addVal("condition", condition);
		
		if (!StrCls.isEmpty(unlikeID)) {
			kvCode.addVal("unlikeId", unlikeID);
		}
		
		String sContent = kvCode.encode();
		showLog(sContent);
		
		post(sContent, handler);
	}

	public void postAIChineseDic(String word, boolean example, boolean sentence, String condition, Handler handler)
	{
		kvCode.clear();
		addHead("AIChineseDic");
		kvCode.addVal("word", word);
		kvCode.addVal("example", example);
		kvCode.addVal("sentence", sentence);
		kvCode.addVal("condition", condition);
		
		String sContent = kvCode.encode();
		showLog(sContent);
		
		post(sContent, handler);
	}

	public void postAIAnalyze(String type, String sentence, String condition, Handler handler)
	{
		kvCode.clear();
		addHead("AIAnalyze");
		kvCode.addVal("type", type);
		kvCode.addVal("sentence", sentence);
		kvCode.addVal("condition", condition);
		
		String sContent = kvCode.encode();
		showLog(sContent);
		
		post(sContent, handler);
	}
	
	//云端发音服务
	public void textToSpeech(String text, String voiceId, String language, boolean bSplit, Handler handler)
	{
		// Empty text returns before anything is built or posted.
		if(StrCls.isEmpty(text)) {
			return;
		}
		
		kvCode.clear();
		addHead("TextToSpeech");
		kvCode.addVal("language", language);	
		kvCode.addVal("voiceId", voiceId);
		
		// bSplit picks the mode value split or whole.
		String mode = bSplit ? "split" : "whole";
		kvCode.addVal("mode", mode);
		kvCode.addVal("text", text);
		
		String sContent = kvCode.encode();
		showLog(sContent);
		
		post(sContent, handler);		
	}		
}
