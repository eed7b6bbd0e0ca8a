/*
 * Draws a grid keypad from a key-definition string and turns touches into text. The constructor
 * splits the string into a row-major keyList, refresh paints the grid with the selected cell
 * filled, and getIndex maps a point to a key index. Down and move only move the highlight. Release
 * acts on the key: it appends it, deletes the last character or hides the keypad, then passes the
 * caption to the listener as the view's tag.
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
import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;

import java.util.ArrayList;
import java.util.List;

public class FSNumKeyBoard extends FSView {
    private View.OnClickListener onClick;

    List<String> keyList = new ArrayList<String>();
    int rowCount, colCount;
    float rowHeight, colWidth;
    int selIndex;
    int keyCount;
    String text = "";

    public FSNumKeyBoard(Context context, CGRect Vrect, String defKeys, ConstraintLayout lay) {
        super(context, Vrect, lay.getId());
        fontSize = 18;
        // Both special indices start at -1, so no key acts as back or enter until setBackKey or
        // setEnterKey finds one. Left at the default 0, the first key would.
        backKeyIndex = -1;
        enterKeyIndex = -1;

        String[] cols;

        // Rows are separated by ';' and keys by ','; for example, "1,2,3;4,5,6;7,8,9;<,0,OK" gives
        // 4 rows of 3. The first row fixes colCount, so keyList holds rowCount * colCount entries,
        // with cell (row, col) at row * colCount + col.
        String[] rows = StrCls.splitString(defKeys, ";");
        rowCount = rows.length;
        for (int i = 0; i < rowCount; i++) {
            if (i == 0) {
                cols = StrCls.splitString(rows[i], ",");
                colCount = cols.length;
            } else cols = StrCls.splitString(rows[i], ",", colCount);    //colCount 划分列数
            for (int j = 0; j < colCount; j++) {
                keyList.add(cols[j]);
            }
        }
        selIndex = -1;
        keyCount = keyList.size();
        // All cells are the same size: a 300 by 400 rect with the layout above gives 100 by 100
        // cells.
        colWidth = Vrect.width / colCount;
        rowHeight = Vrect.height / rowCount;

        this.setOnTouchListener(onTouchClick);
        lay.addView(this);
        refresh();
    }

    int backKeyIndex;
    int enterKeyIndex;

    /**
     * Matches by caption and keeps the first match. A caption that is not found leaves -1, so no
     * key deletes.
     */
    public void setBackKey(String key) {
        backKeyIndex = -1;
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).equals(key)) {
                backKeyIndex = i;
                break;
            }
        }
    }

    public void setEnterKey(String key) {
        enterKeyIndex = -1;
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).equals(key)) {
                enterKeyIndex = i;
                break;
            }
        }
    }

    /**
     * Redraws the whole pad. Each caption is centred in its cell, the cell at selIndex is filled
     * and its caption turned white, and grid lines go on top.
     */
    public void refresh() {
        Bitmap tempBmp = Bitmap.createBitmap(frame.Width(), frame.Height(), Bitmap.Config.ARGB_8888);    //新建一个空位图
        Canvas canvas = new Canvas(tempBmp);
        canvas.drawColor(Color.LTGRAY);

        float cw = colWidth, ch = rowHeight;

        float tx, ty;
        int tcol;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                tx = col * cw;   ty = row * ch;
                tcol = Color.BLACK;

                int kix = col + row * colCount;
                if ( kix == selIndex) {      //选定
                    fillRectangle(canvas, tx, ty, tx + cw, ty + ch, 0xFF00008B);
                    tcol = Color.WHITE;
                }
                TextOut(keyList.get( kix), canvas,tx, ty + ch / 2, cw, tcol, anUtils.getFontSize(fontSize), 0);
            }
        }
        //线
        drawTable(canvas, 1, 1, frame.width - 1, frame.height - 1, rowCount, colCount, Color.BLACK);
        setImageBitmap(tempBmp);
    }

    public void setIndex(int index) {
        selIndex = index;
        refresh();
    }

    public boolean OnTouchDown(int x, int y) {
        int kix = getIndex(x, y);
        if (kix >= 0) {
            selIndex = kix;
            refresh();
        }
        return false;
    }

    /**
     * The highlight follows the cell under the finger and redraws only when that cell changes.
     */
    public boolean OnTouchMove(int x, int y) {
        int kix = getIndex(x, y) ;
        if ( kix != selIndex){
            selIndex = kix ;
            refresh();
        }
        return true;
    }

    /**
     * The key is the cell under the finger at release, so sliding to another key before lifting
     * picks that key. Enter hides the pad but leaves text unchanged, and the listener is still
     * called for enter and back.
     */
    public boolean OnTouchUp(int x, int y) {
        int kix = getIndex(x, y);
        if (kix >= 0) {
            selIndex = -1;
            refresh();

            String key = keyList.get(kix);

            if ( kix == enterKeyIndex) this.setVisible(false);
            else if (kix == backKeyIndex) {
                if (text.length() > 0) text = text.substring(0, text.length() - 1);
            } else text += key;

            if ( onClick != null){
                this.setTag(key);
                onClick.onClick(this);
            }
        }

        return false;
    }

    /**
     * Clamping maps touches outside the grid to the nearest edge cell. With 100 by 100 cells,
     * (250, 130) gives column 2, row 1, index 5.
     */
    public int getIndex(int x, int y) {  //取坐标的序号
        float cw = colWidth, ch = rowHeight;
        int col = (int) (x / cw);
        int row = (int) (y / ch);

        if (col < 0) col = 0;
        if (col >= colCount) col = colCount - 1;
        if (row < 0) row = 0;
        if (row >= rowCount) row = rowCount - 1;
        return row * colCount + col;
    }

    View.OnTouchListener onTouchClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x, y;
            CGPoint pt;
            x = (int) event.getX();
            y = (int) event.getY();
            pt = DP(x, y);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                OnTouchDown(pt.x, pt.y);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                OnTouchUp(pt.x, pt.y);
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                OnTouchMove(pt.x, pt.y);
            }

            return true;
        }
    };

    public String getText() { return text; }
    public void setText(String tex) { this.text = tex; }

    public void setOnKeyClick(View.OnClickListener l) {
        onClick = l;
    }

}
