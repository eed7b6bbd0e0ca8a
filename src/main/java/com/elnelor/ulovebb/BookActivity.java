/*
 * Shows one book's lesson list and sends the user into reading, word study or a whole-book test
 * once the book's data files are in place. onCreate loads the book from the shared LocalDB, locks
 * lessons past the free count, builds every list row up front, and shows buy buttons to unpaid
 * users. Each entry path calls checkBookConfig, which stores enterIndex and starts an HttpUpdate
 * check. mHandler then gets CHECK_SUCCESS, may start a download, and on DOWNLOAD_FINISH
 * DownloadFinish reads enterIndex (or helpFile for the help video) to open the right screen.
 * Purchase and device-binding replies arrive through the same handler and unlock the rows in
 * place.
 */
package com.elnelor.ulovebb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.ai.AppData;
import com.elnelor.ai.PostData;
import com.elnelor.common.BookDown;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.HttpUpdate;
import com.elnelor.common.KEY_VALUE_INFO;
import com.elnelor.common.KVCode;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.BaseDB;
import com.elnelor.data.ExamDatabase;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.LESSON_INFO;

import java.util.ArrayList;
import java.util.List;

public class BookActivity extends fsActivity {
    /**
     * This is a Handler message code, while SHOW_READ_ID is an activity request code, so sharing
     * the value 2 causes no clash.
     */
    private static final int REFRESH_PROGRESS = 2 ;
	private static final int SHOW_BUY_ID = 1 ;
	private static final int SHOW_READ_ID = 2 ;
    LocalDatabase LocalDB;
    ExamDatabase examDB;
    DebugCls Debug;
    public static int downWord = 1 ;
    public static int downUnit ;
    public static int downAll = 2 ;
    
    private ListViewAdapter LessonListAdapter;
    private ListView LessonListView;
    Button btnBack, btnWord, btnExam, btnScanPay, btnTaobao, btnWeChat, btnRecommend, btnEnterPage ;
    ConstraintLayout helpView ;
    Button helpPlay, btnWxService ;
    ImageView imgService, imgBook ;
    TextView textAllWord, textExam, helpTitle ;
    LinearLayout bottomBar ;
    /**
     * isPay is true when the book is bought or free; downFlag is true from confirmDownload until
     * DownloadFinish, and while it is set the word and test entries ignore taps.
     */
    boolean isPay, downFlag, favorite ;
    int lessonCount ; 
    List<LESSON_INFO> lessonList = new ArrayList<LESSON_INFO>() ;
    /**
     * enterIndex is a lesson index when 0 or more, -1 for whole-book words or -2 for the
     * whole-book test; checkBookConfig sets it and DownloadFinish reads it. freeLesson counts the
     * leading lessons that stay open to unpaid users.
     */
    int Progress, enterIndex, freeLesson = 1 ;
    HttpUpdate httpUpdate ;
    int lastProgress = 0 ;
    long lastProgressTime = 0 ;
    /**
     * When non-empty, DownloadFinish plays this file instead of entering a lesson; downloadBook
     * clears it so a book download is not taken for the help video.
     */
    String helpFile = "" ; // 正在下载的帮助文件   
    String waitUnit ;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * download and server callbacks run on the UI thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Dispatch is by msg.what; any exception is printed and dropped so one bad message
                // does not end the activity.
                if ( msg.what == HttpUpdate.CHECK_SUCCESS ) CheckSuccess() ;
                else if ( msg.what == HttpUpdate.DOWNLOAD_FINISH ) DownloadFinish() ;
                else if ( msg.what == HttpUpdate.DOWNLOAD_SUCCESS ) DownloadSuccess() ;
                else if ( msg.what == REFRESH_PROGRESS ) {  // 定时刷新下载进度
                    // The timer keeps firing outside downloads, and this guard makes those ticks
                    // do nothing.
                    if ( httpUpdate != null && downFlag ) {
                        setWaitInfo( "正在下载[" + httpUpdate.getProgress() + "%]..." ) ;
                    }
                }
                else if ( msg.what == PostData.POST_KVCODE ) onPostDataResp((String) msg.obj) ;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        
        LessonListView = (ListView) findViewById(R.id.lessonList);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnWxService = (Button) findViewById(R.id.btnWxService);
        imgBook = (ImageView) findViewById(R.id.imgBook) ;
        btnWord = (Button) findViewById(R.id.btnAllWord);
        textAllWord = (TextView) findViewById(R.id.textAllWord) ;
        btnExam = (Button) findViewById(R.id.btnExam);
        textExam = (TextView) findViewById(R.id.textExam) ;
        btnScanPay = (Button) findViewById(R.id.btnScanPay);
        btnWeChat = (Button) findViewById(R.id.btnWeChat) ;
        btnTaobao = (Button) findViewById(R.id.btnTaobao);
        btnRecommend = (Button) findViewById(R.id.btnRecommend) ;
        btnEnterPage = (Button) findViewById(R.id.btnEnterPage) ;
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar) ;
        helpView = (ConstraintLayout) findViewById(R.id.helpView) ;
        helpTitle = (TextView) findViewById(R.id.helpTitle) ;
        helpPlay = (Button) findViewById(R.id.helpPlay) ;
        
        imgService = (ImageView) findViewById(R.id.imgService) ;
        imgService.setVisibility(View.INVISIBLE);
        setImage(imgService, "wechat_service.jpg") ;
        
        btnBack.setOnClickListener(onbtnBackClick) ;
        btnWxService.setOnClickListener(onbtnServiceClick) ;  
        btnWord.setOnClickListener(onbtnAllWordClick) ;  
        btnExam.setOnClickListener(onbtnExamClick) ;
        btnScanPay.setOnClickListener(onbtnScanPayClick) ;
        btnWeChat.setOnClickListener(onbtnWeChatClick) ;
        btnTaobao.setOnClickListener(onbtnTaobaoClick) ;
        btnRecommend.setOnClickListener(onbtnRecommendClick) ;
        btnEnterPage.setOnClickListener(onbtnEnterPageClick) ;
        imgBook.setOnClickListener(onbtnEnterPageClick);
        helpPlay.setOnClickListener(onbtnBuyHelpClick);
        
        // GlobalCache must already hold the databases before this page opens; everything below
        // reads the current book through LocalDB.
        LocalDB = GlobalCache.LocalDB ;
        examDB = GlobalCache.examDB ;
        Debug = GlobalCache.Debug ;
        String bookId = LocalDB.getBookId() ;
        // A maths book has papers instead of lessons: its exam book opens in place of this page.
        if ( LocalDB.isMathBook() ) {
            enterMathExam() ;
            finish() ;
            return ;
        }
        // A free book counts as paid here, so it gets the full unlock path too.
        isPay = LocalDB.isBookPay(bookId) || LocalDB.isFreeBook(bookId) ;
        // openBookConfig must run before getUIInfo and getLessonList, which read the opened book.
        // The list is shared with LocalDB.lessonList, so the lock flags set below are visible to
        // the other screens.
        LocalDB.openBookConfig(bookId);
        LocalDB.getUIInfo();  
        setLabelText(R.id.bookVerText, LocalDB.bookName) ;
        lessonList = LocalDB.lessonList = LocalDB.getLessonList() ;
        lessonCount = lessonList.size() ;
        // The free count comes from the main config, keyed by the book's group id, and falls back
        // to 1.
        freeLesson = AppData.getMainConfig("FreeLesson", LocalDB.getGroupId(LocalDB.getBookId()), 1) ;
        // This must run before CreateListView, because the adapter reads each lesson's lock flag
        // when it builds its rows.
        setLessonLock(freeLesson) ;
        CreateListView(LessonListView) ;   
        showEnterPageButton() ;
        textAllWord.setText(LocalDB.isChBook() ? "全册生字" : "全册单词") ;
        setImage( imgBook, bookId + "_icon.jpg", 10) ;
        // The word and test buttons and their labels appear only when the book has word data.
        boolean isWord = LocalDB.hasWord(bookId) ;
    	setViewVisible(btnWord, isWord) ;
    	setViewVisible(textAllWord, isWord) ;
    	setViewVisible(btnExam, isWord) ;
    	setViewVisible(textExam, isWord) ;
        // The service button shows only when serviceCode is set, is not the text "null", and names
        // a file that exists under appPath.
        boolean isServiceFile = !StrCls.isEmpty(AppData.serviceCode) && !StrCls.isEquals(AppData.serviceCode, "null") 
        		&& FileCls.fileExists(AppData.appPath + AppData.serviceCode) ;
        setViewVisible(btnWxService, isServiceFile) ;
        
        // For an unpaid user outside review time, all four buy buttons are hidden and then only
        // those named in the "buyButton" list are shown, each labelled with its value. For
        // example, an entry with key "wechat" shows btnWeChat with that entry's text. Unknown keys
        // are ignored, and for a repeated key the last label wins.
        if ( !isPay && !AppData.isReviewTime() ) {  // 未付费用户
        	String helpUrl = AppData.getUrlConfig("unLockHelp") ;
            // The help panel appears only when an unLockHelp URL is configured.
            setViewVisible(helpView, helpUrl.length() > 0) ;    		
        	btnScanPay.setVisibility(View.GONE);
        	btnWeChat.setVisibility(View.GONE) ;
        	btnTaobao.setVisibility(View.GONE);
        	btnRecommend.setVisibility(View.GONE) ;
        	
	        List<KEY_VALUE_INFO> buttonList = new ArrayList<KEY_VALUE_INFO>() ;
	        int count = AppData.getButtonList("buyButton", buttonList) ;
	        for( int i = 0; i < count ; i ++ ) {
	        	String key = buttonList.get(i).key ;
	        	if ( StrCls.isEquals(key, "alipay") ) {
	        		btnScanPay.setVisibility(View.VISIBLE);
	        		btnScanPay.setText(buttonList.get(i).val);
	        	}
	    		else if ( StrCls.isEquals(key, "wechat") ) {
	        		btnWeChat.setVisibility(View.VISIBLE) ;
	        		btnWeChat.setText(buttonList.get(i).val) ;
	        	}
	        	else if ( StrCls.isEquals(key, "taobao") ) {
	        		btnTaobao.setVisibility(View.VISIBLE);
	        		btnTaobao.setText(buttonList.get(i).val);
	        	}
	    		else if ( StrCls.isEquals(key, "paypal") ) {
	        		btnRecommend.setVisibility(View.VISIBLE) ;
	        		btnRecommend.setText(buttonList.get(i).val) ;
	        	}
	        }
        }
        else {
            setViewVisible(helpView, false) ;
        }
        // The bottom bar follows isPay alone, so during review time an unpaid user still sees it
        // with the buttons at their layout visibility.
        setViewVisible( bottomBar, !isPay ) ;
        
        // The handler shows progress only while downFlag is set and httpUpdate exists.
        setTimer( 100, true, mHandler, REFRESH_PROGRESS) ; // 定时更新
    }
    /**
     * Called from onCreate, which finishes this page right after, so the exam book screen takes
     * its place.
     */
    void enterMathExam() {
    	showActivity(ExamBookActivity.class, 0);
    }
    @Override
    protected void onResume() {
    	super.onResume() ;
    	// The pay state is read again each time the page comes to the front, so a purchase made
    	// elsewhere clears the lock icons without rebuilding the list.
    	isPay = LocalDB.isBookPay(LocalDB.getBookId()) || LocalDB.isFreeBook(LocalDB.getBookId()) ;
    	if ( isPay ) {
    		LocalDB.lockPage = -1 ;
    		clearLockImage() ;
            helpView.setVisibility(View.INVISIBLE);
        	bottomBar.setVisibility(View.INVISIBLE) ;
    	}
    	// The binding prompt shows only for an unpaid VIP on an unbound device outside review
    	// time, and only if the VIP's bookRight covers this book. Pressing OK runs onbtnBindClick.
    	if ( !AppData.isReviewTime() && !isPay && AppData.isVip() && !AppData.isBindDevice() ) {
    		if ( !LocalDB.isBookPay(LocalDB.getBookId(), AppData.bookRight ) ) return ;
        	String hintText = AppData.getAppInfo("BindHint") ;
        	confirmDlg("提示", hintText, onbtnBindClick , null ) ;
    	}
    }
    /**
     * 处理与服务器的应答信息
     * @param msg
     */
    void onPostDataResp(String msg) {
    	// Only cmd is read here; each handler decodes the same message again for its own fields.
    	KVCode vl = new KVCode() ;
    	vl.decode(msg);
    	String cmd = vl.getString("cmd") ;
    	if ( StrCls.isEquals(cmd, "BindDevice") ) onBindDeviceResp(msg) ;
    	else if ( StrCls.isEquals(cmd, "CheckRight" )) onCheckRightResp(msg) ;
    }
    /**
     * 绑定设备后的应答处理
     * @param msg
     */
    void onBindDeviceResp(String msg) {
    	KVCode vl = new KVCode() ;
    	vl.decode(msg);
    	String status = vl.getString("status") ;
    	// On failure the server's info text is shown, or a default "bind failed" text, and nothing
    	// is unlocked.
    	if ( !StrCls.isEquals(status, "success") ) {  // 未解锁
    		msgDlg(vl.getString("info", "绑定失败" )) ;
    		return ;
    	}
    	String bookRight = vl.getString("bookRight") ;
    	String movieRight = vl.getString("movieRight") ;
    	String bindDevice = vl.getString("bindDevice") ;
    	// The new rights are stored first, because the isBookPay check below reads them.
    	AppData.setVipFormWeb(AppData.vipName, bookRight, movieRight, bindDevice);  
    	msgDlg("绑定成功") ; // 解锁了

    	isPay = LocalDB.isBookPay(LocalDB.getBookId()) || LocalDB.isFreeBook(LocalDB.getBookId()) ;
    	if ( isPay ) {
    		LocalDB.lockPage = -1 ;
    		clearLockImage() ;
            helpView.setVisibility(View.INVISIBLE);
        	bottomBar.setVisibility(View.INVISIBLE) ;
    	}
    }
    /**
     * 检查解锁信息后的应答处理
     * @param msg
     */
    void onCheckRightResp(String msg) {
    	// The reply is ignored unless status is success. A VIP gets full rights stored, while
    	// other users only get the device's book right.
    	KVCode vl = new KVCode() ;
    	vl.decode(msg);
    	String status = vl.getString("status") ;
    	if ( !StrCls.isEquals(status, "success") ) {  // 未解锁
    		return ;
    	}
    	String bookRight = vl.getString("bookRight") ;
    	if ( AppData.isVip() ) {
        	String movieRight = vl.getString("movieRight") ;
        	String bindDevice = vl.getString("bindDevice") ;
        	AppData.setVipFormWeb(AppData.vipName, bookRight, movieRight, bindDevice);  
    	}
    	else {
    		AppData.setDeviceRight(bookRight) ;
    	}
    	
    	// A page that was already paid or free has nothing to unlock, so a free book stops here.
    	if ( isPay ) return ;  // 以前就是付费用户
    	
    	isPay = LocalDB.isBookPay(LocalDB.getBookId()) ;
    	
    	if ( isPay ) {  // 解锁了
    		LocalDB.lockPage = -1 ;
    		clearLockImage() ;
            helpView.setVisibility(View.INVISIBLE);
        	bottomBar.setVisibility(View.INVISIBLE) ;
        	msgDlg("解锁成功") ; // 解锁了
    	}
    }
    /**
     * A bought or free book unlocks every lesson, sets lockPage and lockLesson to -1, and is added
     * to the user's books. Otherwise every lesson is locked and the first freeLesson lessons are
     * reopened. The first locked lesson then sets lockLesson, and lockPage is its start page
     * capped at the first lesson's start page plus 10. For example, start pages 1, 9 and 17 with
     * freeLesson 2 lock lesson 2, and since 17 is above 11, lockPage becomes 11. The list must not
     * be empty.
     */
    void setLessonLock( int freeLesson ) {
    	if ( LocalDB.isBookPay(LocalDB.getBookId()) || LocalDB.isFreeBook(LocalDB.getBookId()) ) {
			for( int i = 0; i < lessonCount; i ++ ) {
				lessonList.get(i).lock = false ;
			}	 			
	        LocalDB.lockPage = -1 ;
	        LocalDB.lockLesson = -1 ;
	        LocalDB.addMyBook(LocalDB.getBookId(), true, true) ; // 加入到我的课件列表
			LocalDB.setRecentBook(LocalDB.getBookId());
            return ;
		}
        for( int i = 0; i < lessonCount; i ++ ) {
        	lessonList.get(i).lock = true ;
        }
        for( int i = 0; i < lessonCount; i ++ ) {
        	if ( i < freeLesson ) lessonList.get(i).lock = false ;
        }
        
		int endPage = lessonList.get(0).startPage + 10 ;
		for( int i = 0; i < lessonCount; i ++ ) {
		    if (lessonList.get(i).lock) {
		        LocalDB.lockPage = lessonList.get(i).startPage ;
		        if ( LocalDB.lockPage > endPage ) LocalDB.lockPage = endPage ;
		        LocalDB.lockLesson = i ;
		        return ;
		    }
		}
		// This is reached only when no lesson is locked, which happens when freeLesson is at least
		// lessonCount.
		LocalDB.lockPage = 1 ;
        LocalDB.lockLesson = 1 ;
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    // After a buy page returns, a finished payment triggers a rights check whose reply comes
	    // back through mHandler and is routed by its cmd.
	    if ( requestCode == SHOW_BUY_ID ) {
	        if ( AppData.isPayReady() ) {  // 已支付完成
	        	GlobalCache.vipPost.postCheckRight(AppData.vipName, AppData.deviceId, AppData.termType, mHandler) ;
	        }
	    }
	    else if ( requestCode == SHOW_READ_ID ) {
	    	// Reading may have moved the saved last page, so the continue button is refreshed.
	    	showEnterPageButton() ;
	    }
	}
    /**
     * Both the stored row views and the model flags are cleared, so the adapter must already
     * exist.
     */
    void clearLockImage() {
    	for( int i = 0; i < lessonCount; i ++ ) {
    		LessonListAdapter.setItemLock( i, false ) ;
    		lessonList.get(i).lock = false ;
    	}
    }
    View.OnClickListener onbtnBindClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
            	// The post server URL is set from main config before each bind request; any error
            	// is dropped silently.
            	String httpUrl = AppData.getMainConfig("Url", "postUrl", "") ;
            	GlobalCache.vipPost.setHttpServer(httpUrl) ;
            	GlobalCache.vipPost.postBindDevice(AppData.vipName, AppData.deviceId, AppData.termType, mHandler) ;
            } catch (Exception e) {
            }
        }
    } ;
    View.OnClickListener onbtnBackClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
            	finish() ;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    View.OnClickListener onbtnServiceClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
            	switchHidden(imgService) ;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    View.OnClickListener onbtnAllWordClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
            	// Only a bought book passes this check, since isFreeBook is not consulted;
            	// otherwise the HintText info is shown.
            	if ( !LocalDB.isBookPay(LocalDB.getBookId()) ) {
            		String hintText = AppData.getAppInfo("HintText") ;
            		msgDlg(hintText) ;
            		return ;
            	}
            	if ( downFlag ) return ;
            	// Outside review time checkBookConfig returns false, so the word screen is opened
            	// later by DownloadFinish through enterIndex -1.
            	LocalDB.lessonIndex = -1 ;
            	if ( checkBookConfig(-1) ) {
            		enterWordLesson("all") ;
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    // 支付宝购买
    View.OnClickListener onbtnScanPayClick = new View.OnClickListener() { 
        public void onClick(View view) {
            try {
                String payCode = LocalDB.getGroupId(LocalDB.getBookId()) ;  // 产品值
                // The tag is made by StrCls.setBit from 0 and the book's service-right index,
                // while the other buy buttons use LocalDB.bookTag. Opening with SHOW_BUY_ID makes
                // onActivityResult check rights when the page closes.
                int payTag = StrCls.setBit(0, LocalDB.getServiceRightIndex(LocalDB.getBookId()) , 1);
                String url = LocalDB.getVipUrl("payUrl", "alipay", "book", payCode, payTag ); 
                showActivity(WebActivity.class, SHOW_BUY_ID, "支付宝扫码购买", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    // 微信
    View.OnClickListener onbtnWeChatClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                String payCode = LocalDB.getGroupId(LocalDB.getBookId()) ;  // 产品值
                int payTag = StrCls.setBit(0, GlobalCache.LocalDB.bookTag , 1);
                String url = LocalDB.getVipUrl("payUrl", "wechat", "book", payCode, payTag);   
                showActivity(WebActivity.class, SHOW_BUY_ID, "微信扫码购买", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    // 淘宝
    View.OnClickListener onbtnTaobaoClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                String payCode = LocalDB.getGroupId(LocalDB.getBookId()) ;  // 产品值
                int payTag = StrCls.setBit(0, GlobalCache.LocalDB.bookTag , 1);
                String url = LocalDB.getVipUrl("payUrl", "taobao", "book", payCode, payTag);   
                showActivity(WebActivity.class, SHOW_BUY_ID, "淘宝购买", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    // PayPal
    View.OnClickListener onbtnRecommendClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                String payCode = LocalDB.getGroupId(LocalDB.getBookId()) ;  // 产品值
                int payTag = StrCls.setBit(0, GlobalCache.LocalDB.bookTag , 1);
                String url = LocalDB.getVipUrl("payUrl", "paypal", "book", payCode, payTag);   
                showActivity(WebActivity.class, SHOW_BUY_ID, "PayPal购买", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    // 继续上次学习
    View.OnClickListener onbtnEnterPageClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                // A saved page of 0 means there is no saved position, so learning starts at the
                // first lesson's first page; the unit is found from the page.
                int page = LocalDB.GetAccountConfig("LastPage", LocalDB.getBookId(), 0) ;
                if ( page == 0 ) page = lessonList.get(0).startPage ;  // 从第一页开始
                String curUnit = LocalDB.getUnitFromPage(page) ;
                startLearn( curUnit, page) ;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    /**
     * 单词学习
     */
    View.OnClickListener onListWordClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
            	if ( downFlag ) return ;
                // The row index is read from the button tag that makeItemView2 sets.
                int index = StrCls.strToInt(view.getTag().toString()) ;
                if ( checkLessonLock(index)) return ;
                LESSON_INFO lesson = lessonList.get(index);
                if ( checkBookConfig(index) ) {
	                enterWordLesson(lesson.unit) ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    View.OnClickListener onbtnExamClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
            	if ( downFlag ) return ;
                String bookId = LocalDB.getBookId() ;
                // The test is blocked while the last lesson is locked. Outside review time
                // checkBookConfig returns false, so TestReadyActivity is reached only after
                // DownloadFinish handles enterIndex -2.
                if ( checkLessonLock(lessonCount - 1 ) ) return ;
            	if ( !checkBookConfig(-2) ) return ;
            		
                if ( !LocalDB.openWordConfig(bookId) ) {
                	msgDlg("openWordConfig failed") ;
                	return ;
                }
                LocalDB.testCategory = LocalDatabase.TC_RAND ;
                LocalDB.curUnit = "all" ;
                showActivity(TestReadyActivity.class, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    View.OnClickListener onbtnBuyHelpClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
            	String helpUrl = AppData.getUrlConfig("unLockHelp") ;
            	// A URL without "downhttp" is opened as is. One with it has that prefix turned
            	// into http, and the file named at its end, such as help.mp4, is played from
            	// AppPath if it exists or downloaded first.
            	if ( !StrCls.find(helpUrl, "downhttp" )) {
            		openURL(helpUrl) ;
            		return ;
            	}
            	// 如果下载帮助文档到本地
            	helpUrl = helpUrl.replaceAll("downhttp", "http") ;
            	String fileName = FileCls.extractFileName(helpUrl) ;
            	helpFile = FileCls.extractFileName(helpUrl) ;
            	if ( FileCls.fileExists( anUtils.AppPath + fileName) ) {
            		showActivity(VideoActivity.class, 0, "1", anUtils.AppPath + fileName);
            	}
            	else {
            		downloadHelp(helpUrl) ;
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;
    /**
     * Returns true and shows the hintLesson text when the lesson is locked; callers stop on true.
     */
    boolean checkLessonLock( int idx ) {
		if ( !lessonList.get(idx).lock ) return false ;
		String hint = AppData.getAppInfo("hintLesson") ;
		msgDlg(hint);
		return true ;
    }	 
    /**
     * Sets the unit, opens the read config, resets readStatus and moves to the page before
     * starting ReadActivity. The SHOW_READ_ID request code makes the return refresh the continue
     * button.
     */
    void startLearn( String curUnit, int page ) {
        try {
            LocalDB.curUnit = curUnit ;
            LocalDB.openReadConfig(LocalDB.getBookId());
            LocalDB.readStatus = 0 ;
            LocalDB.setPage(page);
            showActivity(ReadActivity.class, SHOW_READ_ID);
            LocalDB.addMyBook(LocalDB.getBookId(), isPay ) ; // 加入到我的课件列表
            LocalDB.setRecentBook(LocalDB.getBookId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	 
    /**
     * In review time a lesson opens its word study directly, with no download check. Otherwise
     * checkBookConfig starts the download check, and DownloadFinish then calls startLearn for
     * enterIndex.
     */
    void enterLesson( int index ) {
    	
		if ( checkLessonLock(index) ) return ;
		LESSON_INFO lesson = lessonList.get(index) ;
		if ( AppData.isReviewTime() ) {
			LocalDB.setWordLesson(lesson.title) ;
			enterWordLesson(lessonList.get(index).unit) ;
		}
		else {
    		if ( !checkBookConfig(index) ) return ;
    		startLearn( lesson.unit, lesson.startPage ) ;
		}
    }
    /**
     * 进入单词学习界面
     */
    void enterWordLesson( String unit ) { 
    	// curUnit is set before the word config is opened; "all" stands for the whole book.
    	LocalDB.curUnit = unit ;
        LocalDB.openWordConfig(LocalDB.getBookId());
        showActivity(WordActivity.class, 0, unit, ""); 
        LocalDB.addMyBook(LocalDB.getBookId(), isPay )  ; // 加入到我的课件列表
        LocalDB.setRecentBook(LocalDB.getBookId());
    }
    /**
     * Gives the last page a download should cover: the book's end page when paid or when no lesson
     * is locked, and otherwise the start page of the first locked lesson.
     */
    int getDownEndPage() { 
    	if (isPay) return LocalDB.getEndPage() ;
		for(int i = 0; i < lessonCount; i ++ ) {
			LESSON_INFO lesson = lessonList.get(i) ;
			if ( lesson.lock ) return lesson.startPage ;
		}
		return LocalDB.getEndPage() ;		
    }
    /**
     * 检查课本是否需要下载，返回 true 表示可以直接进入
     */
    boolean checkBookConfig(int iIndex) {
    	if ( AppData.isReviewTime() ) return true ;
    	if ( !isPay && iIndex < 0 ) { // 全课件学习，不能使用
    		msgDlg("付费用户才能使用此功能") ;
    		return false ;
    	}
    	
    	String bookId = LocalDB.getBookId() ;
    	String group = LocalDB.getGroupId(bookId) ;
    	String bookType = LocalDB.getBookType(group) ;
    	String downFile  ;
    	int fileSize ;
    	
    	// A negative index only gets this far when the user has paid.
    	if ( isPay || StrCls.isEquals(bookType, "pic") || iIndex < 0 ) {  // 付费用户，或图片本，或进入全册示读，单词)
    		downFile = "/" + group + "/" + bookId + "_pay.ini" ;
    		fileSize = BookDown.getDownConfigSize(bookId + ".ini", bookId + "_pay.ini") ;
    	}
    	else {  // 生成免费本的更新文件
            downFile = bookId + "_unit.ini" ;
            BookDown.setFreeDown(downFile, bookId, freeLesson, lessonList) ;
            fileSize = FileCls.getFileSize(downFile) ;
        }
    	enterIndex = iIndex ;
    	return downloadBook( downFile, fileSize, "" ) ;
    }
    /**
     * One HttpUpdate is created on first use and then reused; each check passes the root, data
     * path and config file again. The mask file is empty for the calls shown.
     */
    boolean downloadBook( String downFile, int fileSize, String maskFile ) {
    	helpFile = "" ;
        if ( httpUpdate == null ) {
            httpUpdate = new HttpUpdate(LocalDB.bookRoot, BaseDB.DataPath, downFile, LocalDB.updateRes, mHandler) ;
        }
        httpUpdate.setMaskFile(maskFile);
        // Entry continues from the CHECK_SUCCESS message that checkUpdate sends, also when there
        // is nothing to fetch, so the caller does not enter here.
        httpUpdate.checkUpdate(LocalDB.bookRoot, BaseDB.DataPath, downFile, fileSize) ;
        return false ;
    }
    /**
     * Writes a one-line download list naming the help file into DataPath, then checks it against
     * the folder of the help URL. helpFile is set so DownloadFinish plays the video when the
     * download ends.
     */
    void downloadHelp( String helpUrl ) {
    	String path = FileCls.extractFilePath(helpUrl) ;
    	String downFile = FileCls.extractFileName(helpUrl) ;
    	helpFile = FileCls.extractFileName(helpUrl) ;
        String tmpFile = LocalDatabase.DataPath + "video_down.ini" ;
        FileCls.writeTextFile(tmpFile, downFile + "|14193416");
        int fileSize = FileCls.getFileSize(tmpFile) ;
        showWaitInfo( "正在下载...", 60 );
        if ( httpUpdate == null ) {
            httpUpdate = new HttpUpdate(path, BaseDB.DataPath, "video_down.ini", LocalDB.updateRes, mHandler) ;
        }
        httpUpdate.checkUpdate( path, BaseDB.DataPath, "video_down.ini", fileSize) ;
    }
    /**
     * When files are pending, the wait estimate is totalSize / 1024 / 30, so a totalSize of
     * 3,072,000 gives 100. With nothing to fetch, the code goes straight to DownloadFinish, which
     * is how an up-to-date book gets opened.
     */
    void CheckSuccess() {
        try {
            Debug.ShowLog( String.format("fileCount:%d,totalSize:%d", httpUpdate.totalCount, httpUpdate.totalSize) );
            if ( httpUpdate.totalCount > 0 && httpUpdate.totalSize > 0 ) {
                int seconds = httpUpdate.totalSize / 1024 / 30 ;
                confirmDownload( seconds) ;
            }
            else {
            	DownloadFinish() ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * No dialog is shown: the download starts at once. Setting downFlag lets the 100 ms timer
     * update the percentage and makes the entry buttons ignore taps.
     */
    void confirmDownload(int seconds) {
        showWaitInfo( "正在下载课本[0%]" , seconds );
        httpUpdate.start() ;
        downFlag = true ;
        Progress = 0 ;
        lastProgress = 0 ;
        lastProgressTime = System.currentTimeMillis() ;
    }
    /**
     * The wait text and downFlag are cleared first, so the page stays usable even if entering
     * fails below. A pending help file takes priority over enterIndex.
     */
    void DownloadFinish() {
        try {
            Debug.ShowHint("onDownloadFinish");
            setWaitInfo( "下载完成" ) ;
            clearWaitInfo() ;
            downFlag = false ;
            if ( !StrCls.isEmpty(helpFile)) { // 帮助文件下载完成后直接播放
            	showActivity(VideoActivity.class, 0, "1", anUtils.AppPath + helpFile);
            	return ;
            }
            if ( enterIndex >= 0 ) {
                LocalDB.openReadConfig(LocalDB.getBookId());
                startLearn( lessonList.get(enterIndex).unit, lessonList.get(enterIndex).startPage) ;
            }
            else if ( enterIndex == -2 ) {  // 全课件测试
                LocalDB.openWordConfig(LocalDB.getBookId());
                LocalDB.testCategory = LocalDatabase.TC_RAND ;
                LocalDB.curUnit = "all" ;
                showActivity(TestReadyActivity.class, 0);
            }
            else if ( enterIndex == -1 ) {
            	enterWordLesson("all") ;
            }
            LocalDB.addMyBook(LocalDB.getBookId(), isPay ) ; // 加入到我的课件列表
            LocalDB.setRecentBook(LocalDB.getBookId()); 
            
        } catch (Exception e) {
            e.printStackTrace();
            clearWaitInfo();
        }
    }

    /**
     * The percentage comes from httpUpdate, which must already exist.
     */
    void DownloadSuccess() {
        Debug.ShowHint("DownloadSuccess");
        setWaitInfo( "正在下载["+httpUpdate.getProgress()+"%]..." ) ; 
    }
    
    // 根据页码显示相应的按钮
    void showEnterPageButton() {
    	
        // The button is hidden when no page is saved (0) or the saved page is at or before the
        // first lesson's start. Otherwise it shows that page's name.
        int page = LocalDB.GetAccountConfig("LastPage", LocalDB.getBookId(), 0) ;
        	
        if ( page <= lessonList.get(0).startPage ) {
        	btnEnterPage.setVisibility(View.INVISIBLE) ;
        }
        else {
	        String pageName = LocalDB.getPageName(page) ;
	    	btnEnterPage.setText(pageName) ;
	    	btnEnterPage.setVisibility(View.VISIBLE) ;
        }
    }

    /**
     * Tapping a row enters that lesson; any error is dropped.
     */
    void CreateListView(ListView view) {
        LessonListAdapter = new ListViewAdapter();
        view.setAdapter(LessonListAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                	enterLesson(position) ;
                } catch (Exception e) { 
                }
            }
        });

        view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
                System.out.printf("Test") ;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { 
            }
        });

        // Returning false leaves the long press unconsumed.
        view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
    }

    /**
     * Every row view is built once in the constructor, one per lesson, and getView returns these
     * stored views and ignores convertView. That lets setItemLock change an icon on a stored view
     * and have the list show it. The row count is fixed at the lessonCount seen when the adapter
     * is built.
     */
    public class ListViewAdapter extends BaseAdapter {
    	int lesson_layout ;
        View[] itemViews;

        public ListViewAdapter() {        	
            itemViews = new View[lessonCount];
            for (int i = 0; i < itemViews.length; i++) {  
            	LESSON_INFO lesson = lessonList.get(i) ;
            	String menu = lesson.title + " " + lesson.subject ;
                // The title joins the lesson title and subject with a space, and the page label
                // uses the name of the lesson's start page.
                itemViews[i] = makeItemView( menu, LocalDB.getPageName(lesson.startPage), lesson.image, lesson.lock, lesson.word, i);
            }
        } 

        public int getCount() { return itemViews.length; }

        public View getItem(int position) { return itemViews[position]; } 

        public long getItemId(int position) { return position; }

        /**
         * The row index goes into the word button's tag, which onListWordClick turns back into a
         * lesson index.
         */
        private View makeItemView2( String title, String page, String image, String subject, boolean lock, boolean showWord, int index ) {
        	View View = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.lesson_item2, null); // layout里面的界面组件  
        	
            ImageView imgLock = (ImageView) View.findViewById(R.id.imgLock);
            setViewVisible(imgLock, lock) ;
            
            TextView lbl = (TextView) View.findViewById(R.id.textTitle);
            lbl.setText(title);
            
            Button btnWord = (Button) View.findViewById(R.id.btnWord);
            if ( showWord ) {
            	btnWord.setTag(index);
            	btnWord.setOnClickListener(onListWordClick); 
            }
            else {
            	btnWord.setVisibility(View.INVISIBLE);
            }
            return View;
        }
        // 英语版
        private View makeItemView( String title, String page, String image, boolean lock, boolean word, int index ) {
        	View View = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.lesson_item, null); // layout里面的界面组件  
            ImageView imgLock = (ImageView) View.findViewById(R.id.imgLock);
            setViewVisible(imgLock, lock) ;
            
            ImageView imgIcon = (ImageView) View.findViewById(R.id.imgIcon);
            // An empty image name collapses the icon, while a failed thumbnail keeps its space as
            // INVISIBLE.
            if ( StrCls.isEmpty(image)) {
            	imgIcon.setVisibility(View.GONE);
            }
            else {
	            if ( !setThumbnail( imgIcon, image, 160, 160, 20 ) ) {
	            	imgIcon.setVisibility(View.INVISIBLE);
	            }
            }
            
            TextView lblTitle = (TextView) View.findViewById(R.id.textTitle);
            lblTitle.setText(title);
            
            TextView lblPage = (TextView) View.findViewById(R.id.textPage);
            lblPage.setText("page " + page);
            
            // This layout always hides the word button, whatever the word argument is.
            Button btnWord = (Button) View.findViewById(R.id.btnWord);
            btnWord.setVisibility(View.GONE);
            return View;
        }
        
        /**
         * The page name is shown in square brackets, and the word button is always hidden.
         */
        private View makeChItemView( String title, String page, boolean lock, boolean showWord, int index ) {
        	View View = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.lesson_item_ch, null); // layout里面的界面组件  
            ImageView imgLock = (ImageView) View.findViewById(R.id.imgLock);
            setViewVisible(imgLock, lock) ;
            
            TextView lblTitle = (TextView) View.findViewById(R.id.textTitle);
            lblTitle.setText(title);
            
            TextView lblPage = (TextView) View.findViewById(R.id.textPage);
            lblPage.setText("[" + page + "]");
            
            Button btnWord = (Button) View.findViewById(R.id.btnWord);
            btnWord.setVisibility(View.GONE);
            return View;
        }
 
        public View getView(int position, View convertView, ViewGroup parent) {
            return itemViews[position];
        }
        /**
         * INVISIBLE keeps the row layout unchanged when the lock icon is hidden.
         */
        public void setItemLock( int position, boolean lock ) {
        	View view = getItem(position) ;
        	ImageView imgLock = (ImageView) view.findViewById(R.id.imgLock);
        	if ( lock ) imgLock.setVisibility(View.VISIBLE);
        	else imgLock.setVisibility(View.INVISIBLE);
        }
     }
}
