/*
 * A single-line text field drawn as a bitmap: each redraw paints the text over a rescaled
 * background image and, when the field has focus, a bar just after the text. A touch-down shows
 * the attached keyboard, loads the current text into it and sets focus. After that, each keyboard
 * click copies the keyboard's text back, cut to maxLen when that is positive, and redraws. A timer
 * posts to mHandler, which flips the cursor flag and redraws so the bar blinks. The timer is
 * stopped when the view is detached.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;

public class FSEdit extends FSView
{
    long cursorTime = 0;
    boolean cursor = true;
    String backImage;
    private String text = "";
    public View.OnClickListener onEnterClick;
    public boolean canFocus = false;
    public boolean focus = false;
    FSKeyboard keyboard;
    public boolean editable = true;
    public int maxLen = 0;
    fsTimer cursorTimer;

    View.OnClickListener OnKeyboardClick = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            try {
                String k = view.getTag().toString();
                System.out.println(k);
                System.out.println(keyboard.getText());

                // Keyboard clicks are ignored until a touch on this field has set focus.
                if (!focus)
                    return;
                if (keyboard == null) return;
                String s = keyboard.getText();
                // A maxLen of 0 or less means no limit; the cut text is also written back to the
                // keyboard so both hold the same string.
                if (maxLen>0) {
                    if (s.length()>maxLen) {
                        s = StrCls.strCopy(s,0,maxLen);
                        keyboard.setText(s);
                    }
                }
                setText(s);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    View.OnTouchListener onTouchClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int x = (int)motionEvent.getX();
            int y = (int) motionEvent.getY();
            // Only ACTION_DOWN is handled, and returning true consumes the whole gesture.
            CGPoint p = DP(x,y);
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                OnTouchDown(p.x, p.y);
            }
            return true;
        }
    };

    // Toggles the cursor on each timer tick
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                cursor = !cursor;
                refresh(cursor);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };


    public FSEdit(Context context,int iX,int iY,int iWidth,int iHeight,String BackImage, ConstraintLayout layout, FSKeyboard keyboard)
    {
        super(context,new CGRect(iX,iY,iWidth,iHeight),layout.getId());
        fontSize = 18;
        canFocus = true;
        this.keyboard = keyboard;
        this.backImage = BackImage;
        // Add Control
        layout.addView(this);
        if (keyboard!=null) {
            // The keyboard reports its edits through OnKeyboardClick, which pulls the keyboard's
            // full text rather than the single key.
            keyboard.setOnEdit(OnKeyboardClick);
        }
        setOnTouchListener(onTouchClick);
        // The timer is given mHandler, so its messages reach handleMessage; it is stopped in
        // onDetachedFromWindow.
        cursorTimer = new fsTimer(500,true,mHandler,1);
    }

    // The cursor's timer ends when the control leaves its screen.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cursorTimer.stop();
    }

    public void setText(String s) {
        text = s;
        // The redraw always hides the cursor; the next timer message brings back the blink state.
        refresh(false);
    }


    void refresh(boolean cursorx)

    {
        Bitmap backImg = scaleImage(backImage, frame.width, frame.height);
        Canvas dv = new Canvas(backImg);
        // TextOut's return value marks where the text ends; the cursor bar is drawn 5 pixels after
        // it.
        int iLeft = TextOut(text, dv, 5, frame.height/2.0F, frame.width, textColor, fontSize, -1);

        // The bar is drawn only when this redraw wants it and the field has a keyboard, is
        // editable and has focus.
        if (cursorx&&keyboard != null && editable&&focus) {
            iLeft += 5;
            showCursor(iLeft,frame.Height()/2,dv);
        }
        setImageBitmap(backImg);
    }

    void showCursor(int iX,int iY,Canvas dv)
    {
        TextOut("|",dv, iX, iY, 20, Color.BLACK, anUtils.getFontSize(fontSize), -1);
    }
    void OnTouchDown(int iX,int iY)
    {
        // Focus is set only when a keyboard is attached, but onEnterClick fires either way.
        if (!isVisible() || !editable) return;
        if (keyboard != null) {
            keyboard.setVisible(true);
            keyboard.setText(text);
            focus = true;
        }
        if (onEnterClick != null) {
            setTag(getTag());
            onEnterClick.onClick(this);
        }
    }
    /**
     * Color used by refresh for the field's text.
     */
    int textColor = Color.BLACK;
    public String getText()
    {
        return text;
    }

    public void setOnEnterClick(View.OnClickListener click)
    {
        onEnterClick = click;
    }
}
