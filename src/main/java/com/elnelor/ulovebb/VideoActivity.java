/*
 * Plays a video file full screen in landscape and scales the VideoView to the clip once its size
 * is known. The file path comes from Param2 and the scaling mode from the parsed parameter. When
 * the database reports a movie root, per-book settings supply a test flag, a speed rate and mask
 * sizes chosen by device checks. Screen size is captured in onCreate and video size in the
 * prepared callback, and refreshScreen combines both, so it depends on preparation having run.
 * Coloured overlay bands go on the fore layout when their heights are set, and playback pauses in
 * onPause.
 */
package com.elnelor.ulovebb;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.ulovebb.databinding.ActivityVideoBinding;

public class VideoActivity extends fsActivity {
    ActivityVideoBinding binding;
    TextView enMask,chMask;
    boolean iPad,iPhoneX,fullScreen;
    String speedRate;
    int screenWidth,screenHeight,mVideoWidth,mVideoHeight,maskMode,mode;
    boolean test,endClose;
    String noMaskStr;
    int maskChY=0,maskChH=0,maskEnY=0,maskEnH=0,blackMaskWidth=0,blackMaskHeight=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video);

        // Mode 1 selects stretched scaling in refreshScreen; any other value keeps the clip's
        // aspect ratio.
        mode=StrCls.strToInt(getParam());
        String fileName=Param2;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);				// 全屏
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );		// 横屏

        iPad=anUtils.isPad();
        iPhoneX=anUtils.isPhoneX();

        LocalDatabase LocalDB=GlobalCache.LocalDB;

        if(LocalDB.isMovieRoot()){
            String bookName=LocalDB.getBookId();
            test=StrCls.intToBool( LocalDB.getMovieSet(bookName,"test",0) );
            LocalDB.getMovieAndroid(bookName,"ChSubTitle","");
            LocalDB.getMovieAndroid(bookName,"EnSubTitle","");
            String brB =LocalDB.getMovieAndroid(bookName,"BottomRight","");
            speedRate=LocalDB.getMovieSet(bookName,"SpeedRate","");		// 播放速度
            maskMode=LocalDB.movieMaskMode;

            // Fixed subtitle bands: Chinese from y 300 and English from y 330, each 30 high, so
            // the two bands touch.
            maskChY=300;	maskChH=30;		// 中文
            maskEnY=330;	maskEnH=30;		// 英文

            // Both values come from the BottomRight entry; getMaskY describes its layout.
            blackMaskWidth=getMaskY(brB);		// 宽度
            blackMaskHeight=getMaskH(brB);	// 高度
        }


        setBackColor(Color.BLACK);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth=display.getWidth();
        screenHeight=display.getHeight();

        binding.videoView.setVideoPath(fileName);
        binding.videoView.start();

        //创建MediaController对象
        MediaController mediaController = new MediaController(this);
        binding.videoView.setMediaController(mediaController);
        //VideoView与MediaController建立关联
        mediaController.setMediaPlayer(binding.videoView);
        // Until the prepared callback supplies the video size, the view covers the whole display.
        setPosSize(binding.videoView,0,0,display.getWidth(),display.getHeight(),binding.backLayout);

        binding.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                refreshScreen();	// 刷新显示范围
            }
        });

        // 播放错误
        binding.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error unhandled here, so VideoView falls back to its
                // default handling.
                return false;
            }
        });

        // 中文遮罩
        if(maskChH>0){
            chMask=showTextView("aaaaaa",0,maskChY,screenWidth,maskChH,binding.foreLayout);
            chMask.setBackgroundColor(Color.BLUE);
        }

        if(maskEnH>0){
            enMask=showTextView("aaaaaa",0,maskEnY,screenWidth,maskEnH,binding.foreLayout);
            enMask.setBackgroundColor(Color.GREEN);
        }

    }

    /**
     * Reads a '#'-separated string of up to three "a,b" pairs: index 0 when isPad is true, else 1
     * when isPhoneX is true, else 2. For example, "10,20#30,40#50,60" on a device where both
     * checks are false gives 50 here and 60 from getMaskH.
     */
    int getMaskY(String str){
        String[] list=StrCls.splitString(str,"#",3);
        str=list[iPad?0:iPhoneX?1:2];
        list=StrCls.splitString(str,",",2);
        return StrCls.strToInt(list[0]);
    }

    int getMaskH(String str){
        String[] list=StrCls.splitString(str,"#",3);
        str=list[iPad?0:iPhoneX?1:2];
        list=StrCls.splitString(str,",",2);
        return StrCls.strToInt(list[1]);
    }


    // 获得真正的显示范围
    void refreshScreen(){
        // Fits the video to the screen and centres it. For a 1920x1080 screen and a 640x480 clip,
        // 1.33 is below 1.78, so the height stays 1080, the width becomes 1440 and the left edge
        // sits at 240. In mode 1 the width works out to screenWidth, so the view fills the screen
        // and the clip is stretched.
        float videoProportion,screenProportion;
        int w,h;
        videoProportion=(float) mVideoWidth/(float)mVideoHeight;
        screenProportion=(float) screenWidth/(float)screenHeight;
        if(mode==1){		// 非等比缩放
            w=(int) ((float)screenHeight*screenProportion);
            h=screenHeight;
            setPosSize( binding.videoView,(screenWidth-w)/2,(screenHeight-h)/2,w,h,binding.backLayout );
            return;
        }else{
            // A clip wider than the screen fills the width and leaves equal bands above and below.
            if( videoProportion>screenProportion ){
                w=screenWidth;
                h=(int)( (float)w/videoProportion );
                setPosSize(binding.videoView, (screenWidth - w) / 2, (screenHeight - h) / 2, w, h,binding.backLayout );
            }else{
                h=screenHeight;
                w=(int) ((float)h*videoProportion);
                setPosSize(binding.videoView, (screenWidth - w) / 2, (screenHeight - h) / 2, w, h,binding.backLayout );
            }
        }
    }

    View.OnClickListener onbtnUpClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        }
    };

    View.OnClickListener onbtnDownClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        }
    };


    @Override
    protected void onPause() {
        // The video is paused before super so it does not play on while the activity is hidden.
        // onResume does not restart it.
        binding.videoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
