/*
 * Shows a row of segments as one image. Each index has its own background image, and the
 * comma-separated captions are drawn over it in equal slices, with the selected one in
 * pushTextColor. A touch picks the segment by its x position, redraws through setIndex and then
 * notifies the listener.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGPoint;
import com.elnelor.common.StrCls;

import java.util.ArrayList;
import java.util.List;

public class FSSwitch extends FSView {

    List<String> bmpList = new ArrayList<String>();
    List<String> txtList = new ArrayList<String>();
    private View.OnClickListener onSwitchClick;      //点击时的事件

    private int imgCount;
    private int switchIndex = 0;     //按下的按钮
    public int normalTextColor;
    public int pushTextColor;

    public FSSwitch(Context context, String imgs, String text, int x, int y, int width, int heig, ConstraintLayout lay) {
        super(context, width, heig);

        StrCls.splitToList(imgs, ",", bmpList);
        StrCls.splitToList(text,",", txtList);
        // imgCount sets the number of selectable segments and the slice width, whatever the number
        // of captions.
        imgCount = bmpList.size();          //求出有几种
        normalTextColor = Color.BLACK;
        pushTextColor = Color.WHITE;

        //触屏事件
        this.setOnTouchListener(onTouchClick);

        setDpFrame(x, y, width, heig, lay.getId());
        lay.addView(this);
        setIndex(0);
    }

    /**
     * New captions appear only on the next setIndex call, which does the drawing.
     */
    public void setTextList(String text){
        txtList.clear();
        StrCls.splitToList(text,",", txtList);
    }

    /**
     * Out-of-range indices are ignored and keep the current state; with no images, the
     * constructor's setIndex(0) draws nothing.
     */
    public void setIndex(int index) {
        if (index < 0) return;
        if (index >= imgCount) return;
        switchIndex = index;
        Bitmap Bmp = scaleImage( bmpList.get( index), frame.width, frame.height);

        Canvas canvas = new Canvas(Bmp);

        float x, y;
        // Captions start 2 pixels in and are spaced (width - 4) / imgCount apart.
        float dw = (frame.width - 4) / imgCount;
        int color;
        for (int i = 0; i < txtList.size(); i++ ){
            x = 2 + i * dw;  y = frame.height / 2 ;
            color = normalTextColor ;
            if ( i == switchIndex )  //找到按下的钮
                color = pushTextColor ;

            TextOut(txtList.get(i), canvas,x, y, frame.width/imgCount, color, fontSize, 0);
        }
        setImageBitmap(Bmp);
    }

    public String getItemText(int index) { return txtList.get(index) ; }

    public void OnTouchDown(int x, int y) {
        // For a 300-wide switch with 3 images, dw is 100. x = 150 fails 150 <= 100, passes 150 <=
        // 200 and selects segment 1; an x beyond the width selects nothing.
        float dw = frame.width / imgCount;
        for ( int i = 0; i < imgCount ; i ++) {
            if ( x <= ( i + 1) * dw) {
                setIndex(i);     //哪个钮
                if (onSwitchClick != null) {
                    // A tag the caller has already set is kept. Listeners can read the new state
                    // with getIndex.
                    if (this.getTag() == null) this.setTag(i);    //原先未赋值的
                    onSwitchClick.onClick(FSSwitch.this);
                }
                return;
            }
        }
    }

    public int getCount() {
        return imgCount;
    }
    public int getIndex() {
        return switchIndex;
    }

    public void setOnSwitchClick(View.OnClickListener l) {   //设置按下时的事件
            onSwitchClick = l;
    }

    View.OnTouchListener onTouchClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int x, y;
                CGPoint pt;
                x = (int) event.getX();
                y = (int) event.getY();
                pt = DP(x, y);

                OnTouchDown(pt.x, pt.y);
            }
            return true;
        }
    };

}
