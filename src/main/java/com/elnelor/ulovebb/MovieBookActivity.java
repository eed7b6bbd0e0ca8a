/*
 * Shows a movie's detail page and controls whether and how it can be played. onCreate reads
 * titles, run time and part count from the movie's _book.txt ini file, and reads price, free-trial
 * and expiry settings from LocalDB; it also builds one button per part. A play click checks
 * membership and then payment (isMoviePay) before downloadBook syncs the part's ini file through
 * one shared HttpUpdate. The results of that sync come back as messages to mHandler. CheckSuccess
 * starts the download, the timer shows its percentage while downFlag is set, and DownloadSuccess
 * plays the part once its file arrives. onResume rereads payment and, after a part ends, moves on
 * to the next part.
 */
package com.elnelor.ulovebb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;

import com.elnelor.ai.AppData;
import com.elnelor.ai.PostData;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.HttpUpdate;
import com.elnelor.common.KEY_VALUE_INFO;
import com.elnelor.common.KVCode;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.BaseDB;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.ulovebb.databinding.ActivityMovieBookBinding;

import java.util.ArrayList;
import java.util.List;

public class MovieBookActivity extends fsActivity {

    /**
     * Start of the current download in seconds, from StrCls.time(); DownloadSuccess subtracts it
     * to report how long the download took.
     */
    int startTime=0;

    ActivityMovieBookBinding binding;
    LocalDatabase LocalDB;
    DebugCls Debug;
    String movieId;

    String chTitle,enTitle;
    boolean expireDelete;
    /**
     * Both are written as a side effect of isMoviePay(), so they are current only after that
     * method has run; onResume reads them right after calling it.
     */
    String limitDate,limitDateText;
    int partCount;
    int freeTime;
    int price;
    int limitDay;
    boolean isPay;
    int btnBuyCount;
    /**
     * Zero-based part being played; part n is stored as file movieId_0n.mp4, so partIndex 2 maps
     * to movieId_03.mp4.
     */
    int partIndex;
    boolean downAll;

    /**
     * Created lazily by the first downloadBook call and reused for every later ini file of this
     * page.
     */
    HttpUpdate httpUpdate;
    /**
     * True from confirmDownload until DownloadFinish; the refresh tick and the buffering notice in
     * onResume only act while it is set.
     */
    boolean downFlag;
    long lastProgressTime;
    int lastProgress;
    int Progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_movie_book);

        // Shared state comes from GlobalCache, so the book id chosen before this activity started
        // decides which movie is shown.
        LocalDB=GlobalCache.LocalDB;
        Debug=GlobalCache.Debug;
        movieId=LocalDB.getBookId();
        // Clears any end-of-play flag left from earlier playback, so onResume does not treat the
        // first resume as the end of a part.
        LocalDB.playEnd=false;
        binding.textWait.setVisibility(View.INVISIBLE);

        binding.imgService.setVisibility(View.INVISIBLE);
        setImage(binding.imgService, "wechat_service.jpg");
        binding.btnBack.setOnClickListener(onbtnBackClick);
        binding.btnPlay.setOnClickListener(onbtnPlayClick);
        binding.btnPlay2.setOnClickListener(onbtnPlayClick);
        binding.btnScanPay.setOnClickListener(onbtnScanPayClick);
        binding.btnWeChat.setOnClickListener(onbtnWeChatClick);
        binding.btnTaobao.setOnClickListener(onbtnTaobaoClick);
        binding.btnService.setOnClickListener(onbtnServiceClick);
        String movieFile=LocalDatabase.DataPath +movieId+"_book.txt";
        chTitle=FileCls.readIniFile(movieFile, "Movie", "ChTitle", "");
        enTitle=FileCls.readIniFile(movieFile, "Movie", "EnTitle", "");
        String subTitle=FileCls.readIniFile(movieFile, "Movie", "Subtitle", "");
        String agelimit=FileCls.readIniFile(movieFile, "Movie", "Agelimit", "");
        String runTime=FileCls.readIniFile(movieFile, "Movie", "RunTime", "");
        String releaseDate=FileCls.readIniFile(movieFile, "Movie", "ReleaseDate", "");
        // Defaults to 1 when the key is missing; a value of 0 or less is handled at the end of
        // onCreate as "not ready yet".
        partCount=FileCls.readIniFile(movieFile, "Movie", "partCount", 1);
        expireDelete=StrCls.intToBool(LocalDB.getMovieSet(movieId,"ExpireDelete",1));
        downAll=StrCls.intToBool(LocalDB.getMovieSet(movieId,"downAll",1));
        price=LocalDB.getMovieSet(movieId,"price",5);
        freeTime=LocalDB.getMovieSet(movieId,"freeTime",5);
        limitDay=LocalDB.getMovieSet(movieId,"limitDay",30);
        binding.chTitle.setText(chTitle);
        binding.enTitle.setText(enTitle);
        binding.textRunTime.setText(runTime);
        binding.textSubtitle.setText(subTitle);
        binding.textAgeLimit.setText(agelimit);
        binding.textReleaseDate.setText(releaseDate);

        setImage(binding.imageMovie, movieId+"_book.jpg");

        // The tag is the zero-based part index read by onbtnPlayClick, so both main play buttons
        // start part one.
        binding.btnPlay.setTag("0");
        binding.btnPlay2.setTag("0");

        String hint=FileCls.readIniList(movieFile, "Detail");
        binding.textHint.setText(hint);
        binding.textHint.setEnabled(false);

        int btnWidth,btnHeight;
        btnWidth=70;
        btnHeight=60;

        // 多段电影：每个分段一个按钮，按行排列
        if(partCount>1)
        {
            int btnCount=5;
            if(anUtils.isPad())
                btnCount=10;

            // Horizontal spacing gives each row an equal share of the screen width; for example,
            // dpWidth 400 with 5 per row gives btnSep 80.
            int btnSep=anUtils.dpWidth/btnCount;
            Button oBtn;
            int iRow;
            int iCol;
            int top;
            int left;
            // Part buttons wrap into rows 50 units apart; with 5 per row and btnSep 80, index 7
            // lands at row 1, column 2, so top 50 and left 160, and showUrlButton receives left
            // 210 after the fixed 50 offset.
            for(int i=0;i<partCount;i++)
            {
                iRow=i/btnCount;
                iCol=i%btnCount;
                top=iRow*50;
                left=iCol*btnSep;
                oBtn=showUrlButton(String.format("%d",i+1),left+50,top,btnWidth,btnHeight,binding.partLayout);
                oBtn.setTextSize(24);
                // Stored as an Integer rather than the "0" string used by the main buttons;
                // onbtnPlayClick turns both into an int through toString().
                oBtn.setTag(i);
                oBtn.setOnClickListener(onbtnPlayClick);
            }
        }
        // Calling isMoviePay here also fills limitDate and limitDateText before the first onResume
        // shows them.
        if(!isMoviePay())
        {
            showBuyButton();
        }
        else
            binding.bottomBar.setVisibility(View.GONE);
        // Asks the base activity to post REFRESH_PROGRESS to mHandler at a 100 interval, which
        // keeps the buffering percentage up to date.
        setTimer(100,true,mHandler,REFRESH_PROGRESS);

        // With no parts listed, nothing can be bought or played, so only the waiting text stays
        // visible.
        if(partCount<=0)
        {
            binding.bottomBar.setVisibility(View.INVISIBLE);
            binding.btnPlay.setVisibility(View.INVISIBLE);
            binding.textWait.setVisibility(View.VISIBLE);
        }
    }

    static final int SHOW_BUY_ID=1;
    static final int SHOW_PLAY_ID=2;
    static final int REFRESH_PROGRESS=2;


    @Override
    protected void onResume()
    {
        super.onResume();
        clearWaitInfo();

        // Payment is checked again on every resume, so a purchase made in WebActivity takes effect
        // when the user comes back.
        boolean isPay=isMoviePay();
        boolean isFreePlay=LocalDB.isFreePlay(movieId);
        setViewHidden(binding.imageLock,isPay);
        setViewHidden(binding.bottomBar,isPay || partCount<=0);

        setViewHidden(binding.textLimitDate,StrCls.isEmpty(limitDate));
        binding.textLimitDate.setText(limitDateText);

        // Trial mode applies only while unpaid, with a positive freeTime, and while LocalDB still
        // allows a free play; the end of a trial is reported and never advances to another part.
        if(!isPay && freeTime>0 && isFreePlay)
        {
            binding.btnPlay.setText("免费试看");
            if(LocalDB.playEnd==true)
            {
                msgDlg("试看结束");
                LocalDB.playEnd=false;
            }
        }
        else
        {
            binding.btnPlay.setText("立即观看");
            if(LocalDB.playEnd==true)
            {
                // 上一段播放结束，继续播放下一段
                partIndex+=1;
                if(partIndex<partCount)
                {
                    String movieIndex=String.format("%s_%02d.mp4",movieId,partIndex+1);
                    String bookFile;
                    // With downAll, the whole paid ini file is synced; otherwise only the track
                    // ini is synced, after setPlayFileDown marks the one part that is needed.
                    if(downAll) bookFile=String.format("/%s/%s_pay.ini",movieId,movieId);
                    else
                    {
                        bookFile = String.format("/%s/%s_track.ini", movieId, movieId);
                        LocalDB.setPlayFileDown(bookFile,movieIndex,true);
                    }
                    downloadBook(bookFile,0);
                    // If the file is missing, playMovie returns false and DownloadSuccess starts
                    // the part when its file arrives.
                    boolean bFind=playMovie(movieIndex, false);
                    // The buffering notice appears only when the part is not on disk yet and a
                    // download is running.
                    if(!bFind && downFlag) showWaitInfo("缓冲...",200);
                    // Returns early so that playEnd stays set until playMovie clears it.
                    return;
                }
                else
                {
                    msgDlg("观看结束");
                    LocalDB.playEnd=false;
                }
            }
        }

    }


    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try{
                if(msg.what== HttpUpdate.CHECK_SUCCESS)
                    CheckSuccess();
                else if(msg.what==HttpUpdate.DOWNLOAD_FINISH)
                    DownloadFinish();
                else if(msg.what==HttpUpdate.DOWNLOAD_SUCCESS)
                    DownloadSuccess((String) msg.obj);
                else if(msg.what==REFRESH_PROGRESS)
                {
                    // The tick fires all the time, but the percentage is shown only while a
                    // download started by confirmDownload is running.
                    if(httpUpdate!=null && downFlag==true)
                    {
                        int fileProgress=httpUpdate.getProgress();
                        setWaitInfo(String.format("缓冲[%d%%]...",fileProgress));
                    }
                }
                else if(msg.what==PostData.POST_KVCODE)
                    onTotalDownFileResp((String)msg.obj);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };



   OnClickListener onbtnScanPayClick=new OnClickListener() {
       @Override
       public void onClick(View v)
       {
           try
           {
                // Opens the payment page for this movie in WebActivity with request code
                // SHOW_BUY_ID; the outcome is not read from the result but rechecked in onResume.
                String url=LocalDB.getVipUrl("payUrl","alipay","movie",movieId,90);
                showActivity(WebActivity.class,SHOW_BUY_ID,"支付宝扫码购买",url);
           }catch(Exception ex){
                   ex.printStackTrace();
           }
       }
   };

   OnClickListener onbtnWeChatClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                String url=LocalDB.getVipUrl("payUrl","wechat","movie",movieId,90);
                showActivity(WebActivity.class,SHOW_BUY_ID,"微信扫码购买",url);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

   OnClickListener onbtnTaobaoClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // The hint text can be overridden per movie; if it is not, a default no-refund
                // notice is used, and confirming it goes to onbtnEnterTaobaoClick.
                String msg=LocalDB.getMovieSet(movieId,"TaobaoHint","电影购买不支持退款。从淘宝店铺购买后，请把您要购买的“电影名称”，和“会员名”告诉店铺客服，由客服为您解锁。");
                confirmDlg("确认",msg,onbtnEnterTaobaoClick,null);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener onbtnServiceClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // Each click toggles the customer-service image, which starts invisible in
                // onCreate.
                switchHidden(binding.imgService);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener onbtnEnterTaobaoClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // The shop link comes from the movie's settings and defaults to an empty string.
                String url=LocalDB.getMovieSet(movieId,"TaobaoUrl","");
                openURL(url);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };


    //监测用户登陆
    OnClickListener onbtnPlayClick=new OnClickListener() {
        @Override
        public void onClick(View view)
        {
            try
            {

                // Works for both string and Integer tags; partIndex is set before the login check,
                // so it is already in place when playback begins.
                String sIndex=view.getTag().toString();
                partIndex=StrCls.strToInt(sIndex);
                // Non-members are sent to the login page first; payment is checked only after
                // that.
                if(!AppData.isVip()){
                    msgDlg("请先登录会员",onbtnLoginClick);
                    return;
                }

                //如果已经支付，直接播放
                boolean isFreePlay=LocalDB.isFreePlay(movieId);
                // Paid movies sync the part's ini file and try to play at once; if the file is not
                // there yet, playback starts from DownloadSuccess.
                if(isMoviePay())
                {
                    String movieIndex=String.format("%s_%02d.mp4",movieId,partIndex+1);
                    String bookFile;
                    if(downAll) bookFile=String.format("/%s/%s_pay.ini",movieId,movieId);
                    else
                    {
                        bookFile = String.format("/%s/%s_track.ini", movieId, movieId);
                        LocalDB.setPlayFileDown(bookFile,movieIndex,true);
                    }
                    downloadBook(bookFile,0);
                    playMovie(movieIndex,true);
                }
                else if(freeTime>0 && isFreePlay)
                {
                    String hintMsg=String.format("当前电影需要付款观看，免费可以试看%d分钟",freeTime);
                    // Offers buying or a trial of freeTime minutes; for example, freeTime 5 gives
                    // "免费试看5分钟".
                    confirmDlg("确认",hintMsg,"现在购买",onbtnScanPayClick,"免费试看",onbtnFreePlayClick);
                }
                else
                {
                    // Without payment and without a trial left, the only action offered is the
                    // Alipay payment page.
                    msgDlg("当前电影需要付款才能观看",onbtnScanPayClick);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };


    OnClickListener onbtnLoginClick=new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            try
            {
                // Opens the member login page; its result is not handled here, so AppData.isVip()
                // is checked again on the next play click.
                String url=LocalDB.getVipUrl("loginUrl","","","",0);
                showActivity(WebActivity.class,0,"会员登录",url);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    OnClickListener onbtnFreePlayClick=new OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                freePlay();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false for an expired purchase and, if expireDelete is set, also deletes the movie's
     * parts from storage, so expiry can remove files as a side effect.
     */
    boolean isMoviePay()
    {
        // 已过期视为未支付，按设置删除过期电影
        limitDate=LocalDB.isMoviePay(movieId);
        limitDateText="观看有效期至："+LocalDB.getLimitDateText(limitDate);
        if(LocalDB.movieIsExpire(limitDate)){
            if(expireDelete) LocalDB.deleteMovie(movieId,partCount);
            return false;
        }
        return true;
    }


    /**
     * Hides all four purchase buttons, then shows only those whose keys appear in AppData's
     * "buyButton" list, using the list's text. Unknown keys are ignored, and the service button
     * stays hidden here.
     */
    void showBuyButton()
    {
        binding.btnScanPay.setVisibility(View.GONE);
        binding.btnWeChat.setVisibility(View.GONE);
        binding.btnTaobao.setVisibility(View.GONE);
        binding.btnService.setVisibility(View.GONE);
        List<KEY_VALUE_INFO> btnList=new ArrayList<>();
        // This local count hides the btnBuyCount field, which is left untouched.
        int btnBuyCount=AppData.getButtonList("buyButton",btnList);
        for(int i=0;i<btnBuyCount;i++){
            String key=btnList.get(i).key;
            if(StrCls.isEquals(key,"alipay")){
                binding.btnScanPay.setVisibility(View.VISIBLE);
                binding.btnScanPay.setText(btnList.get(i).val);
            }
            else if(StrCls.isEquals(key,"wechat")){
                binding.btnWeChat.setVisibility(View.VISIBLE);
                binding.btnWeChat.setText(btnList.get(i).val);
            }
            else if(StrCls.isEquals(key,"taobao")){
                binding.btnTaobao.setVisibility(View.VISIBLE);
                binding.btnTaobao.setText(btnList.get(i).val);
            }
        }
        binding.bottomBar.setVisibility(View.VISIBLE);
    }


    /**
     * Starts a purchase activity with the movie id, Chinese title, validity days, price and pay
     * type as extras, for the given request code.
     */
    protected void showBuyActivity(Class<?> cls,int requestCode,String payType)
    {
        Intent i = new Intent(MovieBookActivity.this, cls);
        Bundle bundle = new Bundle();
        bundle.putString("movieId",movieId);
        bundle.putString("movieName",chTitle);
        bundle.putInt("limitDay",limitDay);
        bundle.putInt("price",price);
        bundle.putString("payType",payType);
        i.putExtras(bundle);
        startActivityForResult(i, requestCode);
        return;
    }


    /**
     * Returns true only when the file already exists on disk and MovieActivity was started; a
     * false result lets callers wait for the download instead.
     */
    boolean playMovie(String fileName,boolean hintPlay)
    {
        //如果视频文件不存在，本次不播放
        if(FileCls.fileExists(LocalDatabase.DataPath+fileName)==false)
            return false;
        String txtTitle=chTitle;
        // Multi-part movies get the one-based part number in the title, for example "Title[2]" for
        // partIndex 1.
        if(partCount>1)
            txtTitle+=String.format("[%d]",partIndex+1);
        // Playback started by a user action resets movieMaskMode to 0 before the player opens.
        if(hintPlay) LocalDB.movieMaskMode=0;
        showActivity(MovieActivity.class,0,txtTitle,anUtils.AppPath+ fileName);
        // Clears the end flag now so the next onResume can detect when this part ends.
        LocalDB.playEnd=false;
        clearWaitInfo();
        return true;
    }


    void freePlay()
    {
        // 下载免费片段配置并播放试看文件
        String movieIndex=movieId+"_00.mp4";
        // The trial always uses part 00 and the _free.ini file, separate from the paid files.
        String bookFile=String.format("/%s/%s_free.ini",movieId,movieId);
        downloadBook(bookFile,0);
        playMovie(movieIndex,true);
    }



    /**
     * The check runs asynchronously: its results reach mHandler as CHECK_SUCCESS and then as
     * download messages. The return value is true when checkUpdate returns zero or less.
     */
    boolean downloadBook(String bookFile,int createFlag)
    {
        int result=0;
        if(httpUpdate==null)
        {
            httpUpdate=new HttpUpdate(LocalDB.bookRoot,BaseDB.DataPath,bookFile,LocalDB.updateRes, mHandler);
        }
        result=httpUpdate.checkUpdate(LocalDB.bookRoot, BaseDB.DataPath, bookFile, createFlag);
        return result<=0;
    }

    void CheckSuccess()
    {
        try {
            Debug.ShowLog(String.format("fileCount:%d,totalSize:%d",
                    httpUpdate.totalCount,
                    httpUpdate.totalSize));

            // Starts a download only when the check found at least one file with a nonzero total
            // size.
            if(httpUpdate.totalCount>0 && httpUpdate.totalSize>0)
            {
                // The wait estimate assumes 30 KB per second; for example, a totalSize of
                // 3,072,000 bytes is 3000 KB, which gives 100 seconds.
                confirmDownload(httpUpdate.totalSize/1024/30); //下载时间=30K/S
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void confirmDownload(int downTime)
    {
        showWaitInfo("正在下载课本["+0+"%]",downTime);
        httpUpdate.start(); //启动开始下载
        downFlag=true;
        Progress=0;
        lastProgress=0;
        lastProgressTime= System.currentTimeMillis();
        // Marks the download start in seconds so DownloadSuccess can report the elapsed time.
        startTime= StrCls.time(); //秒
    }


    void DownloadFinish()
    {
        try {
            Debug.ShowHint("onDownloadFinish");
            setWaitInfo("下载完成");
            clearWaitInfo();
            // Clearing the flag stops the refresh tick from overwriting the wait text after the
            // download is done.
            downFlag=false;
        } catch (Exception e) {
            e.printStackTrace();
            clearWaitInfo();
        }
    }

    /**
     * Runs once for each downloaded file; msg holds its path, and only its file name is compared
     * with the part waited for.
     */
    void DownloadSuccess(String msg)
    {
        //判断下载的文件是否在播放范围
        Debug.ShowHint("DownloadSuccess");
        int fileProgress=httpUpdate.getProgress();
        showWaitInfo(String.format("缓冲[%d%%]...",fileProgress));
        if(isMoviePay())
        {
            String movieIndex = String.format("%s_%02d.mp4", movieId, partIndex + 1);
            String fileName=FileCls.extractFileName(msg);
            // Plays as soon as the file for the current partIndex arrives, which finishes a play
            // request that found no file.
            if(StrCls.isEquals(fileName,movieIndex)) playMovie(movieIndex,true);
        }
        else {
            //向服务器统计下载
            String movieIndex=String.format("%s_00.mp4",movieId);
            // For example, with startTime 1000 and a current time of 1045, 45 seconds are
            // reported.
            int downTime = StrCls.time() - startTime; //秒
            String trackMovie=FileCls.extractFileName(msg);
            int movieSize=FileCls.getFileSize(trackMovie);
            // Unpaid downloads are reported to the server; the reply comes back to mHandler as
            // POST_KVCODE and is handled by onTotalDownFileResp.
            GlobalCache.vipPost.totalDownFile("video",trackMovie,movieSize,downTime,mHandler);
            if(StrCls.isEquals(FileCls.extractFileName(msg),movieIndex))
                playMovie(movieIndex,true);
        }
    }

    /**
     * Decodes the key-value reply from the download report and stores the free-play list and count
     * in AppData's "Video" cache.
     */
    void onTotalDownFileResp(String response)
    {
        KVCode kvCode=new KVCode();
        kvCode.decode(response);

        String freePlayList=kvCode.getString("freePlayList");
        String freePlayCount=kvCode.getString("freePlayCount");

        AppData.saveCache("Video","freePlayList",freePlayList);
        AppData.saveCache("Video","freePlayCount",freePlayCount);
    }

}
