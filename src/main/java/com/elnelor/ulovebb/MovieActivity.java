/*
 * Plays one video file in forced landscape full screen and lays black rectangles over the picture
 * to hide burned-in Chinese and English subtitle bands and a bottom-right corner. Mask and layout
 * settings are read per book from LocalDB as '#'-separated triples, and the slot used depends on
 * the device class. Once the player reports the video size, refreshScreen sizes the video (fit or
 * fill) and repositions every mask. setSubtitle and maskSubtitle then place and colour the
 * subtitle masks. When `test` is true, buttons and labels appear for nudging the mask offsets and
 * heights by one pixel at a time. The end of playback sets LocalDB.playEnd and closes the
 * activity.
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
import com.elnelor.ulovebb.databinding.ActivityMovieBinding;

public class MovieActivity extends fsActivity {
    
    String speedRate;
    int mode;
    boolean test;

    ActivityMovieBinding binding;
    TextView blackMask;
    TextView chMask;
    TextView enMask;
    LocalDatabase LocalDB;

    /**
     * Y values are distances from the bottom edge of the screen and H values are band heights,
     * both in pixels; zero height means that mask is never created.
     */
    int maskChY=0;
    int maskChH =0;
    int maskEnY=0;
    int maskEnH =0;
    int blackMaskWidth=0;
    int blackMaskHeight=0;
    int maskMode;
    boolean ctrlSubTitle;
    boolean fullScreen;
    String noMaskStr;
    /**
     * Mask modes used by setMaskMode, which chooses which subtitle masks are active and the label
     * on btnSubtitle.
     */
    static int MASK_CH_EN=0;
    static int MASK_EN=1;
    static int MASK_CH=2;
    static int MASK_NO=3;

    int mVideoWidth;
    int mVideoHeight;
    int screenWidth;
    int screenHeight;
    boolean iPad;
    boolean iPhoneX;
    boolean endClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_movie);
        mode = StrCls.strToInt(getParam());
        // Param2 holds the path of the video to play; getParam() supplies the numeric mode.
        String SubFileName =Param2;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制横屏
        iPad=anUtils.isPad();
        iPhoneX=anUtils.isPhoneX();

        LocalDB= GlobalCache.LocalDB;
        String bookId=LocalDB.getBookId();

        // Each setting holds three '#'-separated slots: pad, phone-X, then any other device. The
        // getters below pick one slot per device.
        String CtrlSubTitle = LocalDB.getMovieAndroid(bookId, "CtrlSubTitle", "");
        String FullScreen= LocalDB.getMovieAndroid(bookId,"FullScreen","");
        String ChSubTitle= LocalDB.getMovieAndroid(bookId,"ChSubTitle","");
        String EnSubTitle = LocalDB.getMovieAndroid(bookId, "EnSubTitle", "");
        String BottomRight= LocalDB.getMovieAndroid(bookId,"BottomRight","");
        speedRate= LocalDB.getMovieSet(bookId,"SpeedRate","");

        maskMode=MASK_CH_EN;
        ctrlSubTitle=getFullScreen(CtrlSubTitle);
        fullScreen=getFullScreen(FullScreen);
        maskChY=getMaskY(ChSubTitle);
        maskChH =getMaskH(ChSubTitle);
        maskEnY =getMaskY(EnSubTitle);
        maskEnH =getMaskH(EnSubTitle);
        // The BottomRight setting reuses the "y,h" parsers, so its first number is the corner
        // mask's width and its second is its height.
        blackMaskWidth =getMaskY(BottomRight);
        blackMaskHeight =getMaskH(BottomRight);

        setBackColor(Color.BLACK);

        WindowManager wm=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display= wm.getDefaultDisplay();
        // These sizes are used as the full drawing area for the video and for every mask position
        // below.
        screenWidth=display.getWidth();
        screenHeight=display.getHeight();

        binding.videoView.setVideoPath(SubFileName);
        binding.videoView.start();
        MediaController mMediaController=new MediaController(this);
        binding.videoView.setMediaController(mMediaController);
        mMediaController.setMediaPlayer(binding.videoView);
        setPosSize(binding.videoView,0,0,display.getWidth(),display.getHeight(),binding.backLayout);

        binding.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // 当底层解码准备就绪的时候回掉
            public void onPrepared(MediaPlayer mp) {
                // The video dimensions are only known at this point, so the real layout must wait
                // until refreshScreen runs here; before this, mVideoWidth and mVideoHeight are 0.
                mVideoWidth=mp.getVideoWidth();
                mVideoHeight=mp.getVideoHeight();
                refreshScreen();
            }
        });
        // The end of a part goes back to the movie page, which plays the next part or ends the
        // trial.
        binding.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                LocalDB.playEnd = true;
                finish();
            }
        });
        binding.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // 当底层解码有问题时回调
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error to the player's default handling, which then
                // calls the completion listener, so a playback error also sets playEnd and
                // finishes.
                return false;
            }
        });

        //是否显示字幕
        if (maskChH >0){
            // With screenHeight 1080, maskChH 60 and maskChY 40, the band's top is at 980 and it
            // covers up to 1040, which is 40 px above the bottom.
            chMask = showTextView("",0, screenHeight - maskChH - maskChY, screenWidth, maskChH,binding.foreLayout);
            if (test) chMask.setBackgroundColor(Color.BLUE);
            else chMask.setBackgroundColor(Color.BLACK);
        }
        if (maskEnH >0){
            enMask = showTextView("",0, screenHeight - maskEnH - maskEnY, screenWidth, maskEnH,binding.foreLayout);
            if (test) enMask.setBackgroundColor(Color.GREEN);
            else enMask.setBackgroundColor(Color.BLACK);
        }
        if (blackMaskWidth >0){
            blackMask = showTextView("",screenWidth - blackMaskWidth, screenHeight - blackMaskHeight, blackMaskWidth, blackMaskHeight,binding.foreLayout);
            if (test) blackMask.setBackgroundColor(Color.RED);
            else blackMask.setBackgroundColor(Color.BLACK);
        }

        binding.btnSubtitle.setOnClickListener(onbtnSubtitleClick);
        binding.btnUpY.setOnClickListener(onbtnUpYClick);
        binding.btnDownY.setOnClickListener(onbtnDownYClick);
        binding.btnUpH.setOnClickListener(onbtnUpHClick);
        binding.btnDownH.setOnClickListener(onbtnDownHClick);

        // The tuning buttons and the value labels are visible only in test mode.
        setViewVisible(binding.btnUpY,test);
        setViewVisible(binding.btnDownY,test);
        setViewVisible(binding.btnUpH,test);
        setViewVisible(binding.btnDownH,test);
        setViewVisible(binding.chMaskLabel,test);
        setViewVisible(binding.enMaskLabel,test);
    }

    void refreshScreen(){
        float videoProportion = (float)mVideoWidth / (float)mVideoHeight;//VideoView中视频的大小
        float screenProportion = (float)screenWidth / screenHeight;//屏幕的大小

        float scale = 1.0f;
        // Fill mode scales by the width ratio on both axes, so aspect is kept and overflow is
        // cropped. The ratio is to the width the video is fitted to on the screen, not its pixels.
        if (fullScreen){
            // Example on a 2340x1080 screen with a 16:9 video: 1080*1.778 is 1920, so scale is
            // 2340/1920, about 1.22. A 2.35:1 video gives 2538, which is capped at 2340, so scale
            // is 1.
            scale = (float)screenWidth / Math.min(screenWidth, screenHeight * videoProportion);
            binding.videoView.setScaleX(scale);
            binding.videoView.setScaleY(scale);
            setPosSize(binding.videoView,0,0,screenWidth,screenHeight,binding.backLayout);
        }
        else{
            // Reset to 1 so that switching back from fill mode drops the earlier enlargement.
            binding.videoView.setScaleX(scale);
            binding.videoView.setScaleY(scale);
            // A video wider than the screen is fitted to full width and centred vertically.
            // Otherwise it is fitted to full height and centred horizontally. For example, a
            // 2340x1080 screen with a 16:9 video gives w 1920 and x 210.
            if (videoProportion > screenProportion) {
                int h=(int)((float)screenWidth / videoProportion);
                setPosSize(binding.videoView,(screenWidth-screenWidth)/2,(screenHeight-h)/2,screenWidth,h,binding.backLayout);
            } else {
                int w = (int)((float)screenHeight * videoProportion);
                setPosSize(binding.videoView,(screenWidth-w)/2,(screenHeight-screenHeight)/2,w,screenHeight,binding.backLayout);
            }
        }
        // The corner mask is re-anchored to the bottom-right each time the layout is refreshed.
        setPosSize(blackMask,screenWidth - blackMaskWidth, screenHeight - blackMaskHeight, blackMaskWidth, blackMaskHeight,binding.foreLayout);

        // The masks are placed before being recoloured, and both subtitle masks are set as active.
        setSubtitle();
        maskSubtitle(true,true);
    }

    boolean getFullScreen(String prm){
        // The string is split into three parts on '#', and the slot index is 0 for pad, 1 for
        // phone-X and 2 for other devices. The selected part is parsed as a boolean.
        return StrCls.strToBool(StrCls.splitString(prm,"#",3)[iPad?0:(iPhoneX?1:2)]);
    }
    int getMaskY(String prm){
        // Picks the device slot, then splits it on ',' into "y,h". For example,
        // "10,50#20,60#30,70" on another device gives slot "30,70", so Y is 30 and H is 70.
        return StrCls.strToInt(StrCls.splitString(StrCls.splitString(prm,"#", 3)[iPad ? 0 : (iPhoneX?1:2)],",",2)[0]);
    }
    int getMaskH(String prm){
        return StrCls.strToInt(StrCls.splitString(StrCls.splitString(prm,"#", 3)[iPad ? 0 : (iPhoneX?1:2)],",",2)[1]);
    }

    /**
     * Maps maskMode onto the two flags passed to maskSubtitle and updates the button's text to
     * match.
     */
    void setMaskMode(){
        if (maskMode==MASK_CH_EN) {
            maskSubtitle(true, true);
            binding.btnSubtitle.setText("中英");
        }
        else if (maskMode==MASK_EN) {
            maskSubtitle(false,true);
            binding.btnSubtitle.setText("英");
        }
        else if (maskMode==MASK_CH) {
            maskSubtitle(true,false);
            binding.btnSubtitle.setText("中");
        }
        else {
            maskSubtitle(false,false);
            binding.btnSubtitle.setText("无");
        }
    }

    View.OnClickListener onbtnSubtitleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This button toggles between fill and fit layout, then recomputes the video and mask
            // geometry.
            try {
                fullScreen=!fullScreen;
                refreshScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnUpYClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Chinese and English offsets move together by one pixel, so the spacing between
            // the two bands stays the same.
            maskChY++;
            maskEnY++;
            setSubtitle();
            showMaskValue();
        }
    };
    View.OnClickListener onbtnDownYClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            maskChY--;
            maskEnY--;
            setSubtitle();
            showMaskValue();
        }
    };
    View.OnClickListener onbtnUpHClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The heights change together. Because the top edge is screenHeight - H - Y, a larger
            // H grows the band upward while its bottom edge stays put.
            maskChH++;
            maskEnH++;
            setSubtitle();
            showMaskValue();
        }
    };
    View.OnClickListener onbtnDownHClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            maskChH--;
            maskEnH--;
            setSubtitle();
            showMaskValue();
        }
    };

    /**
     * The colour int 0xFFFFFF has an alpha of zero, so it makes a mask fully transparent. In test
     * mode an active mask is coloured and an inactive one is cleared. Otherwise an active mask is
     * cleared and an inactive one is painted black. A mask with zero height is treated as
     * inactive.
     */
    void maskSubtitle(boolean ch,boolean en){
        if (test) {
            if (chMask != null) {
                if (maskChH > 0 && ch) chMask.setBackgroundColor(Color.BLUE);
                else chMask.setBackgroundColor(0xFFFFFF);
            }
            if (enMask != null) {
                if (maskEnH > 0 && en) enMask.setBackgroundColor(Color.GREEN);
                else enMask.setBackgroundColor(0xFFFFFF);
            }
        }
        else{
            if (chMask != null) {
                if (maskChH > 0 && ch) chMask.setBackgroundColor(0xFFFFFF);
                else chMask.setBackgroundColor(Color.BLACK);
            }
            if (enMask != null) {
                if (maskEnH > 0 && en) enMask.setBackgroundColor(0xFFFFFF);
                else enMask.setBackgroundColor(Color.BLACK);
            }
        }
    }

    /**
     * Recomputes both band positions from the current Y and H values, so it must run after any
     * change to them.
     */
    void setSubtitle(){
        int y = screenHeight - maskChH - maskChY;
        setPosSize(chMask,0, y, screenWidth, maskChH,binding.foreLayout);
        y = screenHeight - maskEnH - maskEnY;
        setPosSize(enMask,0, y, screenWidth, maskEnH,binding.foreLayout);
    }

    @Override
    protected void onPause() {
        // Playback is paused when the activity leaves the foreground, and onResume does not start
        // it again.
        binding.videoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void showMaskValue(){
        // Shows the current offset/height pairs, for example "chMask:40/60", so that values found
        // by tuning can be copied into the settings.
        binding.chMaskLabel.setText(String.format("chMask:%d/%d",maskChY,maskChH));
        binding.enMaskLabel.setText(String.format("enMask:%d/%d",maskEnY,maskEnH));
    }
}
