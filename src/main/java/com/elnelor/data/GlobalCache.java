/*
 * Process-wide static state shared across the app: database objects, posting clients, a debug
 * handle and feature flags.
 */
package com.elnelor.data;

import com.elnelor.ai.PostData;
import com.elnelor.common.DebugCls;

public class GlobalCache {

	/**
	 * Must be assigned before ExamDatabase.init, which copies this reference.
	 */
	public static LocalDatabase LocalDB;
	public static ExamDatabase examDB = new ExamDatabase();
	public static PostData vipPost = new PostData();
	public static PostData aiPost = new PostData();
	public static DebugCls Debug;

	public static int QUSET_MAX = 1000;

	public static boolean pauseTask = false;
	
	public static boolean CHANGE_RESFILENAME = true;
	public static int SEL_ANSWER_MAX = 4;

	public static boolean chinese = true;
	public static boolean noWave = false;

	public static String agentCode = "";
	public static boolean recommend = true;
}
