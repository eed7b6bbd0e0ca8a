/*
 * Runs the app's home screen. On creation it fills shared static state in anUtils, AppData and
 * GlobalCache, opens the local database, builds the tab bar and two lists, then starts a remote
 * update check. Update progress and the device post reply come back as messages to mHandler. A
 * check leads to downloads or straight to DownloadFinish, which reloads the root config, may show
 * an upgrade dialog, refreshes the main list and posts device rights, whose reply updates AppData.
 * Tabs come from the "HomeTab" button list: the "about" tab shows the settings list, and other
 * tabs show a content list whose source depends on review mode and the tab index. Clicking a
 * content row sets LocalDB fields and then opens one of several activities.
 */
package com.elnelor.ulovebb;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AIFuncInfo;
import com.elnelor.ai.AppData;
import com.elnelor.ai.PostData;
import com.elnelor.ai.SetInfo;
import com.elnelor.common.BookDown;
import com.elnelor.common.CacheDB;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.HttpUpdate;
import com.elnelor.common.KEY_VALUE_INFO;
import com.elnelor.common.KVCode;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.LESSON_INFO;
import com.elnelor.ulovebb.acceleration.AccelerationSettings;
import com.elnelor.ulovebb.acceleration.VersionTapTracker;
import com.elnelor.ulovebb.acceleration.WebPageRouter;
import com.elnelor.ulovebb.databinding.ActivityMainListBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainListActivity extends fsActivity
{
	/**
	 * Length of tabButton; the "HomeTab" list must hold no more than this many entries, because
	 * showTabButton and setTabIndex index tabButton by list position.
	 */
	static int TAB_BUTTON_MAX = 4;
	ActivityMainListBinding b;

    LocalDatabase LocalDB;
	HttpUpdate httpUpdate;

    ContentAdapter contentAdapter;
    SimListAdapter setListAdapter;
    List<SetInfo> setList = new ArrayList<SetInfo>();
	List<AIFuncInfo> bookList = new ArrayList<AIFuncInfo>();
	Button[] tabButton = new Button[TAB_BUTTON_MAX];
	/**
	 * Filled by AppData.getButtonList: key picks the page ("about" shows settings, otherwise the
	 * book id used in review mode), val is the label and info is the icon name prefix.
	 */
	List<KEY_VALUE_INFO> btnTabList = new ArrayList<KEY_VALUE_INFO>();
	int tabCount = 0;
	/**
	 * Kept across pause and resume so that onResume reopens the same tab.
	 */
	int tabIndex = 0;
	/**
	 * Once set by a forced upgrade or a first-run message, every content click shows the upgrade
	 * dialog instead of opening content.
	 */
	boolean forceUpgrade = false;
	/**
	 * Taps on the version row count only while unbroken: the count is reset on pause, on a tab
	 * switch and on a click on any other settings row.
	 */
	private final VersionTapTracker accelerationVersionTaps = new VersionTapTracker();

	/**
	 * Ends with a slash because callers append file names directly, as in AppPath + bookId +
	 * ".ini".
	 */
	String getAppPath()
	{
		File extFile = getFilesDir();
		return extFile.getPath() + "/";
	}

	/**
	 * Lower-cased device id, cut to its last 30 characters; a 40-character id gives substring(10,
	 * 40).
	 */
	String getDeviceId1()
	{
		String deviceId = anUtils.getDeviceId(this).toLowerCase();
		if (deviceId.length() <= 30)
			return deviceId;
		return deviceId.substring(deviceId.length() - 30, deviceId.length());
	}

	/**
	 * Replies that StrCls.find does not match against "KVCode" are dropped, and only the "Device"
	 * command is handled.
	 */
	void onPostDataResp(String kvcode)
	{
		if (!StrCls.find(kvcode, "KVCode"))
			return;

		KVCode kv = new KVCode();
		kv.decode(kvcode);
		String cmd = kv.getString("cmd");

		if (StrCls.isEquals(cmd, "Device"))
			onDeviceResp(kvcode);
	}
	/**
	 * Device right is saved for any successful reply, before the VIP check; VIP book and movie
	 * rights, bound device and free-play cache values are applied only when the reply's vipName
	 * equals the local AppData.vipName.
	 */
	void onDeviceResp(String kvCode)
	{
		KVCode kv = new KVCode();
		kv.decode(kvCode);
		String status = kv.getString("status");
		if (!StrCls.isEquals(status, "success"))
			return;

		String rightStr = kv.getString("rightStr");
		AppData.setDeviceRight(rightStr);

		String vipName = kv.getString("vipName");
		if (StrCls.isEmpty(vipName))
			return;

		if (StrCls.isEquals(AppData.vipName, vipName))
		{
			String bookRight = kv.getString("bookRight");
			String movieRight = kv.getString("movieRight");
			String bindDevice = kv.getString("bindDevice");
			AppData.setVipFormWeb(vipName, bookRight, movieRight, bindDevice);

			String freePlayList = kv.getString("freePlayList");
			String freePlayCount = kv.getString("freePlayCount");
			AppData.saveCache("Video", "freePlayList", freePlayList);
			AppData.saveCache("Video", "freePlayCount", freePlayCount);
		}
	}


	/**
	 * Order matters: paths, OS versions and device id go into anUtils before AppData.initData and
	 * LocalDB.Init read them; config files are copied to the app path before titles and tabs are
	 * read; lists exist before loadRootConfig, whose finish may refresh the content list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b = DataBindingUtil.setContentView(this, R.layout.activity_main_list);

		// Kept globally so that content clicks can reapply this size through
		// anUtils.setScreenSize.
		Display display = getWindowManager().getDefaultDisplay();
		anUtils.ScreenWidth = display.getWidth();
		anUtils.ScreenHeight = display.getHeight();

		anUtils.AppPath = getAppPath();
		anUtils.osVer = anUtils.getOsVer();
		anUtils.sdkVer = anUtils.getSdkVer();
		anUtils.imei = getDeviceId1();
		AppData.softVer = anUtils.getAppVersion(this);
		String str = "第2季";
		StrCls.splitString(str, "(");

		anUtils.setResources(getResources(), getPackageName(), anUtils.AppPath);
		anUtils.appName = getString(R.string.app_name);
        if (anUtils.isTablet(this))
			AppData.termType = "Pad-" + anUtils.getTermType();
        else
			AppData.termType = "Phone-" + anUtils.getTermType();

		GlobalCache.Debug = new DebugCls(null);
        anUtils.resToFile("main_book.txt", true);
		anUtils.rawToFile("main_setui.txt", true);
        anUtils.rawToFile("bookconfig.txt");
		AppData.initData(anUtils.imei);

		GlobalCache.LocalDB = LocalDB = new LocalDatabase();
		LocalDB.Init(anUtils.AppPath, AppData.bundId, AppData.deviceId, AppData.deviceId,
                     anUtils.sdkVer + "," + anUtils.osVer, AppData.termType, AppData.softVer);

		String s = AppData.getMainConfig("AppInfo", "title");
        b.textTitle.setText(s);
		// The option button shows only in test mode and opens SuggestActivity.
		setViewVisible(b.btnOption, AppData.isTestMode());
		b.btnOption.setOnClickListener(onbtnTestClick);

		tabButton[0] = b.btnTab0;
		tabButton[1] = b.btnTab1;
		tabButton[2] = b.btnTab2;
		tabButton[3] = b.btnTab3;
		showTabButton();
		initContentList();
		initSetList();
		loadRootConfig();
	}

	@Override
	protected void onResume()
	{
		// Runs on first start too, redrawing the tabs and reloading the list, so a return from a
		// reader shows fresh data such as the recent-book list on later tabs.
		switchTabPage(tabIndex);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		accelerationVersionTaps.reset();
		super.onPause();
	}

	/**
	 * The reply arrives at mHandler as PostData.POST_KVCODE and goes through onPostDataResp.
	 */
	void postDevice()
	{
		GlobalCache.vipPost.postDevice(AppData.deviceRight, AppData.bookRight, AppData.movieRight, mHandler);
	}

    /**
     * Sets the book and video roots, then asks HttpUpdate to check with resource update on; the
     * results come back to mHandler as CHECK_SUCCESS and DOWNLOAD_FINISH.
     */
    void loadRootConfig()
    {
		LocalDB.bookRoot = LocalDB.GetBookRoot("");
		LocalDB.videoRoot = LocalDB.GetBookRoot("video");

		boolean updateRes = true;

		httpUpdate = new HttpUpdate(AppData.rootPath, AppData.appPath, AppData.rootFile, updateRes, mHandler);
		httpUpdate.checkUpdate(0, "Download");
    }

	/**
	 * Each message is handled inside its own try block, so an exception in one step is printed and
	 * the handler keeps running.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				if (msg.what == HttpUpdate.CHECK_SUCCESS)
					CheckSuccess();
				else if (msg.what == HttpUpdate.DOWNLOAD_FINISH)
					DownloadFinish();
				else if (msg.what == PostData.POST_KVCODE)
					onPostDataResp((String)msg.obj);
			} catch(Exception e){e.printStackTrace();}
		}
	};

	View.OnClickListener onbtnTestClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				showActivity(SuggestActivity.class, 0, "1", "");
			}
			catch(Exception e){e.printStackTrace();}
		}
	};

	/**
	 * Each visible button stores its position as its tag, which onTabButtonClick parses back into
	 * a tab index; buttons past tabCount are hidden.
	 */
	void showTabButton()
	{
		tabCount = AppData.getButtonList("HomeTab", btnTabList);
		for(int i=0; i<tabCount; i++)
		{
			tabButton[i].setText(btnTabList.get(i).val);
			tabButton[i].setTag(i);
			tabButton[i].setOnClickListener(onTabButtonClick);
		}
		for(int i=tabCount; i<TAB_BUTTON_MAX; i++)
			tabButton[i].setVisibility(View.GONE);
	}
	View.OnClickListener onTabButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				int index = StrCls.strToInt(v.getTag().toString());
				switchTabPage(index);
			}
			catch(Exception e){e.printStackTrace();}
		}
	};
	/**
	 * The "about" key shows the settings list and hides the book header and content list; any
	 * other key shows the content list, with the header only in review mode.
	 */
	void switchTabPage(int index)
	{
		accelerationVersionTaps.reset();
		setTabIndex(index);
		String id = btnTabList.get(index).key.trim();
		String title = btnTabList.get(index).val.trim();
		if (StrCls.isEquals(id,"about"))
		{
			setViewVisible(b.imageBook, false);
			setViewVisible(b.textBook, false);
			setViewVisible(b.listTopLine, false);
			setViewVisible(b.contentList, false);
			setViewVisible(b.setList, true);
			refreshSetList();
		}
		else
		{
			// The review build shows the book cover above the list
			if (AppData.review)
			{
				// The cover name comes from the tab key, so key "b1" loads "b1_icon.jpg".
				setImage(b.imageBook, id + "_icon.jpg", 10);

				if (StrCls.isEmpty(title)) title = AppData.getAppInfo("bookName");
				b.textBook.setText(title);
			}
			int visibleInt = AppData.review ? View.VISIBLE : View.GONE;
			b.imageBook.setVisibility(visibleInt);
			b.textBook.setVisibility(visibleInt);
			b.listTopLine.setVisibility(visibleInt);
			setViewVisible(b.contentList, true);
			setViewVisible(b.setList, false);

			refreshContentList();
		}
	}

	/**
	 * Gives the selected tab the highlight colours and the others grey text; both load
	 * "<info>_gray40.png" when it exists, with top padding of 10 in review mode or 0 otherwise,
	 * passed through getPx.
	 */
	void setTabIndex(int index)
	{
		tabIndex = index;
		int gap = AppData.review ? 10 : 0;
		for(int i=0; i<TAB_BUTTON_MAX; i++)
		{
			if (i >= tabCount)
				tabButton[i].setVisibility(View.GONE);
			else
			{
				String key = btnTabList.get(i).info;
				if (i == tabIndex)
				{
					tabButton[i].setBackgroundColor(0xFF008AE9);
					tabButton[i].setTextColor(Color.WHITE);
					tabButton[i].setTextSize(12);
					int pic = anUtils.getImageId(key + "_gray40.png");
					if (pic != 0)
					{
						Drawable drawable = ContextCompat.getDrawable(this, pic);
						tabButton[i].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
						tabButton[i].setPadding(0,(int)anUtils.getPx(gap),0,0);
					}
				}
				else
				{
					tabButton[i].setBackgroundColor(0xFF0762B6);
					tabButton[i].setTextColor(0xFF999999);
					tabButton[i].setTextSize(12);
					int pic = anUtils.getImageId(key + "_gray40.png");
					if (pic != 0)
					{
						Drawable drawable = ContextCompat.getDrawable(this, pic);
						tabButton[i].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
						tabButton[i].setPadding(0,(int)anUtils.getPx(gap),0,0);
					}
				}
			}
		}
	}

    private void initContentList()
    {
        contentAdapter = new ContentAdapter(this, onContentItemClick);
		b.contentList.setAdapter(contentAdapter);
		b.contentList.setLayoutManager(new LinearLayoutManager(this));
		b.contentList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

	/**
	 * At the bottom when the visible extent plus the scroll offset reaches the full range: extent
	 * 800 and offset 1200 against range 2000 gives true; null gives false.
	 */
	private boolean isSlideToBottom(RecyclerView recyclerView) {
		if (recyclerView == null) return false;
		int extent = recyclerView.computeVerticalScrollExtent();
		int range = recyclerView.computeVerticalScrollRange();
		int offset = recyclerView.computeVerticalScrollOffset();
		int index = extent + offset;
		if (index >= range)
			return true;
		else
			return false;
	}

	/**
	 * Review mode builds one row per lesson of the tab's book; otherwise tab 0 uses
	 * LocalDB.mainList itself as bookList, not a copy, and later tabs load recent books. The
	 * adapter is filled in bookList order, so a row's position is its bookList index.
	 */
	public void refreshContentList()
	{
		if (AppData.review)
		{
			String bookId = btnTabList.get(tabIndex).key;
			LocalDB.setBookId(bookId);
			bookList.clear();
			List<LESSON_INFO> lessonList = LocalDB.getLessonList();
			LocalDB.lessonList = lessonList;
			for(int i=0; i<lessonList.size(); i++)
			{
				LESSON_INFO lesson = lessonList.get(i);
				String title = lesson.title + " " + lesson.subject;
				// Lesson image name: book "b1" with startPage 3 gives "b1_03.jpg"; the page is
				// also stored as the url so a click can pass it to startLearn.
				String imageFile = String.format("%s_%02d.jpg",bookId,lesson.startPage);
				AIFuncInfo data = new AIFuncInfo(lesson.unit,title,"",imageFile,StrCls.intToStr(lesson.startPage));
				bookList.add(data);
			}
			BookDown.splitBookDataFile(this, bookId);
		}
		else if (tabIndex == 0)
		{
			AppData.loadMainList(LocalDB.mainList);
			bookList = LocalDB.mainList;
		}
		else
			bookList = LocalDB.loadRecentBookList();

		contentAdapter.clear();
		for(int i=0; i<bookList.size(); i++)
			contentAdapter.addItem(bookList.get(i));
		contentAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks in order: forced upgrade, review mode (read the lesson), url "#" (nothing), other url
	 * (web page), "aitranslate", plain category or group ids (category list), then the group type
	 * and tab decide between enterSchBook and enterCategory.
	 */
	View.OnClickListener onContentItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				// Resets the screen size from the values saved in onCreate before any screen
				// opens.
				anUtils.setScreenSize(anUtils.ScreenWidth, anUtils.ScreenHeight);
				if (forceUpgrade)
				{
					showUpgrade();
					return;
				}
				int index = StrCls.strToInt(v.getTag().toString());
				AIFuncInfo data = bookList.get(index);
				if (AppData.review)
					startLearn(data.funcId, StrCls.strToInt(data.url));
				else if (StrCls.isEquals(data.url, "#"))
				{
					// placeholder entry, nothing to open
				}
				else if (!StrCls.isEmpty(data.url))
					WebPageRouter.open(MainListActivity.this, 0, data.title, data.url, "1");
				else if (StrCls.isEquals(data.funcId, "aitranslate"))
				{
					showActivity(DicActivity.class, 0, data.title, "aitranslate", "-1");
				}
				else if ((LocalDB.isCategoryId(data.funcId) || LocalDB.isGroupId(data.funcId))
						&& !LocalDB.isCET4(data.funcId) && !LocalDB.isAIBook(data.funcId))
					enterCategory(index);
				else
				{
					String groupId = LocalDB.getGroupId(data.funcId);
					String groupType = LocalDB.getGroupType(groupId);
					if (StrCls.isEquals(groupType, "wave"))
						enterSchBook(index);
					else if (tabIndex != 0 || LocalDB.isCET4(data.funcId) || LocalDB.isAIBook(data.funcId))
						enterSchBook(index);
					else
						enterCategory(index);
				}
			}
			catch (Exception e) { }
		}
	};

	/**
	 * Uses the book id set in refreshContentList; the unit, UI info and read config are loaded and
	 * readStatus reset to 0 before ReadActivity opens at the start page.
	 */
	void startLearn(String unitId, int startPage)
	{
		try
		{
			LocalDB.curUnit = unitId;
			LocalDB.getUIInfo();
			LocalDB.openReadConfig(LocalDB.getBookId());
			LocalDB.readStatus = 0;
			LocalDB.setPage(startPage);
			showActivity(ReadActivity.class, 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Points LocalDB at the book's own root and "/<bookId>.ini" with configSize 1; rootType is
	 * "movie" only for book id "movie".
	 */
	void enterCategory(int index)
	{
		try
		{
			AIFuncInfo data = bookList.get(index);
			String bookId = data.funcId;
			LocalDB.bookRoot = LocalDB.GetBookRoot(bookId);
			String configName = bookId + ".ini";
			LocalDB.setBookId(bookId);
			LocalDB.bookName = data.title;
			LocalDB.setBookFunc("");
			if (StrCls.isEquals(bookId,"movie"))
				LocalDB.rootType = "movie";
			else
				LocalDB.rootType = "";
			LocalDB.bookConfig = "/" + configName;
			LocalDB.configSize = 1;
			showActivity(BookListActivity.class, 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Config path sits under the group folder: group "g1" and book "b2" give "/g1/b2.ini". The
	 * .ini and _pay.ini resources are copied to the app path first, so configSize is the size of
	 * the copied file.
	 */
	void enterSchBook(int index)
	{
		AIFuncInfo data = bookList.get(index);
		String bookId = data.funcId;
		LocalDB.bookName = data.text;
		String groupId = LocalDB.getGroupId(bookId);
		String bookConfig = "/" + groupId + "/" + bookId + ".ini";
		LocalDB.bookConfig = bookConfig;

        anUtils.rawToFile(bookId + ".ini");
		LocalDB.configSize = FileCls.getFileSize(anUtils.AppPath + bookId + ".ini");
		anUtils.rawToFile(bookId + "_pay.ini");

        LocalDB.setBookId(bookId);
        LocalDB.rootType = "";
        String groupType = LocalDB.getGroupType(bookId);
		// AI books open AIBookActivity; wave, video, paypic and pic groups open TrackActivity;
		// outside review time, non-CET4 books open BookActivity; the rest open ExamBookActivity
		// with the title as bookName.
		if (LocalDB.isAIBook(data.funcId))
			showActivity(AIBookActivity.class, 0, data.funcId, data.title);
        else if (StrCls.isEquals(groupType,"wave") || StrCls.isEquals(groupType,"video")
				|| StrCls.isEquals(groupType,"paypic") || StrCls.isEquals(groupType,"pic"))
            showActivity(TrackActivity.class, 0);
		else if (!AppData.isReviewTime() && !LocalDB.isCET4(data.funcId))
			showActivity(BookActivity.class, 0);
        else
        {
            LocalDB.bookName = data.title;
            showActivity(ExamBookActivity.class, 0);
        }

	}

	private void initSetList()
	{
		setListAdapter = new SimListAdapter(this, onSetItemClick);
		b.setList.setAdapter(setListAdapter);
		b.setList.setLayoutManager(new LinearLayoutManager(this));
		b.setList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
	}

	/**
	 * A row is clickable only when it has a url or type "func"; the version row gets a suffix
	 * while acceleration is on, and this list is rebuilt after each toggle so the suffix follows.
	 */
	private void refreshSetList()
	{
		setList = AppData.loadSetList("SetList");
		setListAdapter.clear();
		for(int i=0; i < setList.size(); i++)
		{
			SetInfo data = setList.get(i);
			boolean isClick = false;
			if (!StrCls.isEmpty(data.url) || StrCls.isEquals(data.type, "func"))
				isClick = true;
			String title = data.text;
			if (StrCls.isEquals(data.name, "version") && AccelerationSettings.isEnabled(this))
				title += getString(R.string.acceleration_version_suffix);
			setListAdapter.addItem(title, data.icon, data.color, isClick);
		}
		setListAdapter.notifyDataSetChanged();
	}

	View.OnClickListener onSetItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				int index = StrCls.strToInt(v.getTag().toString());
				SetInfo data = setList.get(index);
				if (StrCls.isEquals(data.name, "version"))
				{
					// Toggles only when the tracker accepts this tap; any result other than
					// ENABLED or DISABLED shows the unsupported message.
					if (accelerationVersionTaps.tap(SystemClock.elapsedRealtime()))
					{
						AccelerationSettings.ToggleResult result = AccelerationSettings.toggle(MainListActivity.this);
						int messageResId;
						if (result == AccelerationSettings.ToggleResult.ENABLED)
							messageResId = R.string.acceleration_enabled;
						else if (result == AccelerationSettings.ToggleResult.DISABLED)
							messageResId = R.string.acceleration_disabled;
						else
							messageResId = R.string.acceleration_unsupported;
						Toast.makeText(MainListActivity.this, messageResId, Toast.LENGTH_SHORT).show();
						refreshSetList();
					}
					// The version row always returns here, so it never reaches the url or name
					// handling below.
					return;
				}
				accelerationVersionTaps.reset();
				if (StrCls.isEquals(data.type, "test"))
					showActivity(SuggestActivity.class, 0, "0", "test " + data.url);
				else if (!StrCls.isEmpty(data.url))
				{
					String url = AppData.getVipUrl(data.url, "", "", "", 1);
					// The VIP url is split on "|" into at most two parts; "x|out" opens "x"
					// outside the app, and anything else opens the whole url in WebActivity.
					String[] arrStr = StrCls.splitString(url, "|", 2);
					if (StrCls.isEquals(arrStr[1], "out"))
						openURL(arrStr[0]);
					else
						showActivity(WebActivity.class, 0, data.text, url);
				}
				else if (StrCls.isEquals(data.name, "suggest"))
					showActivity(SuggestActivity.class, 0);
				else if (StrCls.isEquals(data.name, "cache"))
				{
					// The cache row opens BookListActivity on the "mybook" config with the "cache"
					// function.
					LocalDB.setBookId("mybook");
					LocalDB.setBookFunc("cache");
					LocalDB.setBookFunc("cache");
					LocalDB.bookConfig = "/mybook.ini";
					LocalDB.bookName = "清理缓存";
					LocalDB.rootType = "";
					LocalDB.configSize = FileCls.getFileSize(anUtils.AppPath + "/mybook.ini");
					showActivity(BookListActivity.class, 0);
				}
			} catch(Exception e){}
		}
	};

	/**
	 * Opens the Update url from the root file when one is set, then ends the process in either
	 * case.
	 */
	View.OnClickListener onUpgradeOKClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			String url = FileCls.readIniFile(AppData.appPath + AppData.rootFile, "Update", "Url", "");
			if (!StrCls.isEmpty(url)) openURL(url);
			System.exit(0);
		}
	};

	/**
	 * Nothing shows unless Update Type is positive and newVer exceeds codeVer. Type 2 forces the
	 * upgrade with a message dialog; other types ask first, so Type 1 with newVer 12 and codeVer
	 * 10 shows a confirm dialog.
	 */
	void showUpgrade()
	{
		String filePath = AppData.appPath + AppData.rootFile;
		int type = FileCls.readIniFile(filePath, "Update", "Type", 0);
		if (type <= 0) return;
		int newVer = FileCls.readIniFile(filePath, "Update", "newVer", 0);
		if (AppData.codeVer >= newVer) return;
		String title = FileCls.readIniFile(filePath, "Update", "Title", "更新");
		String text = FileCls.readIniFile(filePath, "Update", "Text", "");
		if (type == 2)
		{
			forceUpgrade = true;
			msgDlg(text, onUpgradeOKClick);
		}
		else
			confirmDlg(title, text, onUpgradeOKClick, null);
	}

	/**
	 * Used in review mode: shows the "First" text from the cached root file, if any, and then
	 * blocks content clicks like a forced upgrade.
	 */
	void showUpdateDlg()
	{
		String str = CacheDB.readIniFile(AppData.rootFile, "Update", "First", "");
		if (StrCls.isEmpty(str)) return;
		forceUpgrade = true;
		AppData.setMannualOpen();
		msgDlg(str, onUpgradeOKClick);
	}

	void CheckSuccess()
	{
		try
		{
			// Downloads start only when the check found files to fetch; with none, the update
			// ends here.
			if (httpUpdate.totalCount > 0)
				httpUpdate.start();
			else
				DownloadFinish();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	void DownloadFinish()
	{
		try {
			AppData.showLog("DownloadFinish");
			// The root file may have been fetched again: read it anew.
			CacheDB.reloadFile(AppData.rootFile);
			if (AppData.review)
				showUpdateDlg();
			else
				showUpgrade();
			// The root config is refreshed before the list reload; outside review mode only tab 0
			// reads the main list, so other tabs are not reloaded here.
			AppData.refreshRootConfig();
			if (!AppData.review && tabIndex == 0)
				refreshContentList();
			// Posted after each update pass, so the device rights reach the server even when
			// nothing was downloaded.
			postDevice();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
