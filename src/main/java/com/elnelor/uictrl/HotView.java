/*
 * Shows a text label with a background that adds itself, hidden, to a given ConstraintLayout and
 * is placed by pixel margins from the view with id layoutId. setAnimation moves and resizes it
 * over time: a background AnimationThread steps frame toward newRect every 5 ms and posts a
 * message after each step, and mHandler then applies the current frame to the layout params on its
 * looper's thread. frame is therefore written by the worker and read by the handler.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;

public class HotView extends AppCompatTextView {
    CGRect frame; // 当前位置及大小
    CGRect newRect;
    int layoutId; //相对位置=本视图的父视图

    public static int MSG_HOT_MOVE_FINISH = 123; //动画每一步发送的消息

    ConstraintLayout layout;
    Handler eventHandler;

    /**
     * id is a background resource and textSize is in sp; the padding of 5 goes through
     * anUtils.getPx. The view starts invisible and is added to the layout before any position is
     * set.
     */
    public HotView(Context ctx, ConstraintLayout layout, int layoutId, int id, int textSize, Handler eventHdr){
        super(ctx);
        this.layout = layout;
        this.layoutId = layoutId;
        this.eventHandler = eventHdr;
        frame = new CGRect(0,0,0,0);

        setTextColor(Color.BLACK); // 文字颜色
        setTextSize(textSize); // 都是sp单位
        setBackgroundResource(id);
        int padding = (int)anUtils.getPx(5);
        setPadding(padding,padding,padding,padding);
        setVisibility(INVISIBLE);
        layout.addView(this);
    }
    /**
     * Margins from the top-left corner of layoutId place the view, and frame takes the same pixel
     * values, which the animation thread reads as its starting point.
     */
    public boolean setPosSize(int x, int y, int w, int h){
        ConstraintLayout.LayoutParams para;
        para = new ConstraintLayout.LayoutParams(w, h);
        para.topToTop = layoutId;
        para.leftToLeft = layoutId;
        para.topMargin = y;
        para.leftMargin = x;

        setLayoutParams(para);
        requestLayout();
        frame.setRect(x,y,w,h);
        return true;
    }
    /**
     * Fractions are truncated, e.g. an interpolated x of 12.8 becomes 12.
     */
    public boolean setPosSize( float x, float y, float w, float h){
        return setPosSize((int)x, (int)y, (int)w, (int)h);
    }
    public boolean isVisible() {
        return getVisibility() == VISIBLE ? true : false;
    }
    public void setVisible(View v, boolean visible) {
        if(visible)
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.INVISIBLE);
    }
    public void setHidden(boolean hide) {
        if(hide)
            setVisibility(View.INVISIBLE);
        else
            setVisibility(View.VISIBLE);
    }
    public void GUISendMessage(Handler h, int w, String s) {
        if(h == null)
            return;

        Message m = new Message();
        m.what = w;
        m.obj = s;
        h.sendMessage(m);
    }
    /**
     * Any running animation is flagged to stop, and it only notices after its current 5 ms sleep.
     * The new thread starts from the present frame and moves toward rc.
     */
    public void setAnimation(int nMilSeconds, CGRect rc){
        this.newRect = rc;
        if(aniThread != null)
            aniThread.terminated = true;
        aniThread = new AnimationThread(nMilSeconds);
        new Thread(aniThread).start();
    }
    AnimationThread aniThread = null;
    /**
     * Built with the no-argument constructor, it is bound to the looper of the thread that
     * constructs the view. Every message, whatever its what code, reapplies frame through
     * setPosSize and redraws the view.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                //收到新消息，按当前位置刷新界面
                default:
                    try {
                        setPosSize(frame.x,frame.y,frame.width,frame.height);
                        invalidate();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
            }
        }
    };
    class AnimationThread implements Runnable{
        int duration;
        boolean terminated = false;

        public AnimationThread(int nDuration){
            duration = nDuration;
        }
        @Override
        public void run() {
            try{
                float ox = frame.x; //old rect
                float oy = frame.y;
                float ow = frame.width;
                float oh = frame.height;

                // 300 ms gives 60 steps, each moving 1/60 of the distance. Under 5 ms, nStep is 0,
                // the loop does not run and the view moves to newRect directly.
                int nStep = duration/5; //每5毫秒一步
                float dx = (newRect.x - ox)/nStep;
                float dy = (newRect.y - oy)/nStep;
                float dw = (newRect.width - ow)/nStep;
                float dh = (newRect.height - oh)/nStep;

                for(int i=1; i<nStep; i++){
                    Thread.sleep(5); //毫秒单位
                    if(terminated)
                        return;
                    // Step i places the view at fraction i/nStep of the way, e.g. x moving from 0
                    // to 60 over 300 ms advances by 1 per step.
                    frame.setRect(ox + i*dx, oy + i*dy, ow + i*dw, oh + i*dh);
                    GUISendMessage(mHandler, MSG_HOT_MOVE_FINISH, "");
                }
                // The last step is skipped in the loop. frame becomes the caller's rc object
                // itself, and the view is moved there.
                frame = newRect;
                GUISendMessage(mHandler, MSG_HOT_MOVE_FINISH, "");
            }catch(Exception e){
                e.printStackTrace();
            }
            aniThread = null;
        }
    }
}
