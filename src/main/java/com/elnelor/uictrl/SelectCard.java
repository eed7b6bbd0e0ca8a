/*
 * Shows a grid of numbered cells for choosing a question. Touches are mapped through DP and
 * getIndex to a cell index, and each change of selection redraws the whole grid into a new bitmap
 * in refresh. On release the card hides itself, stores the chosen index as its tag and calls the
 * onClick listener. Each cell's fill shows either the selection or its AnswerFlag value.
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
import com.elnelor.data.GlobalCache;

public class SelectCard extends FSView {
    int rowCount;
    int colCount;
    int questCount;
    int selIndex;
    public View.OnClickListener onClick;
    int ANS_EDGE_WIDTH = 5;
    /**
     * AnswerFlag is indexed by cell: 1 and 2 each get their own fill with white numbers, and 0
     * leaves the cell unfilled. refresh reads it for every cell except the selected one, so rows
     * times columns must not exceed QUSET_MAX.
     */
    int[] AnswerFlag = new int[GlobalCache.QUSET_MAX];

    View.OnTouchListener onTouchClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {

            int x = (int) e.getX();
            int y = (int) e.getY();

            CGPoint pt = DP(x, y);

            if (e.getAction() == MotionEvent.ACTION_DOWN)
                OnTouchDown(pt.x, pt.y);
            else if (e.getAction() == MotionEvent.ACTION_UP)
                OnTouchUp(pt.x, pt.y);
            else if (e.getAction() == MotionEvent.ACTION_MOVE)
                OnTouchMove(pt.x, pt.y);
            // Every event is consumed so that move and up events keep arriving after the down
            // event.
            return true;
        }
    };

    /**
     * Adds itself to the parent layout and starts hidden, with cell 0 selected and drawn.
     */
    public SelectCard(Context context, CGRect rect, int rowCnt, int colCnt, ConstraintLayout parentLayout) {
        super(context, rect, parentLayout.getId());
        rowCount = rowCnt;
        colCount = colCnt;
        questCount = rowCnt * colCnt;
        selIndex = 0;
        setOnTouchListener(onTouchClick);
        parentLayout.addView(this);
        setIndex(0);
        setVisible(false);
    }

    void refresh() {
        Bitmap bmp = Bitmap.createBitmap(frame.Width(), frame.Height(), Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(bmp);
        can.drawColor(Color.LTGRAY);

        float colWid = getCellWidth();
        float colHi = getCellHeight();
        int idx = 0;
        int fontColor;
        float left, top, right, bottom;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++, idx++) {
                left = ANS_EDGE_WIDTH + j * colWid;
                right = left + colWid;
                top = ANS_EDGE_WIDTH + i * colHi;
                bottom = top + colHi;
                if (idx == selIndex) {
                    fillRectangle(can, left, top, right, bottom, 0xFF00008B);
                    fontColor = Color.WHITE;
                } else if (AnswerFlag[idx] == 1) {
                    fillRectangle(can, left, top, right, bottom, 0xFF006400);
                    fontColor = Color.WHITE;
                } else if (AnswerFlag[idx] == 2) {
                    fillRectangle(can, left, top, right, bottom, Color.RED);
                    fontColor = Color.WHITE;
                } else
                    fontColor = Color.BLACK;

                // Cells at or beyond questCount are drawn without a number; questCount starts as
                // the full cell count.
                if (idx < questCount)
                    TextOut(StrCls.intToStr(idx + 1), can, left, top + colHi / 2.0f, colWid, fontColor, anUtils.getFontSize(fontSize), 0);
            }
        }

        drawTable(can, ANS_EDGE_WIDTH, ANS_EDGE_WIDTH, frame.Width() - ANS_EDGE_WIDTH, frame.Height() - ANS_EDGE_WIDTH, rowCount, colCount, Color.BLACK);
        setImageBitmap(bmp);
    }

    float getCellWidth() {
        // Both edge margins are removed before dividing, so a width of 410 with 4 columns gives
        // 100-pixel cells.
        return (frame.width - ANS_EDGE_WIDTH * 2) / colCount;
    }

    float getCellHeight() {
        return (frame.height - ANS_EDGE_WIDTH * 2) / rowCount;
    }

    public int getIndex(int x, int y) {
        float ww = getCellWidth();
        float hh = getCellHeight();
        // Out-of-grid touches clamp to the nearest edge cell, so with at least one row and column
        // k is never negative. With 100 by 50 cells and 4 columns, (255, 130) gives column 2, row
        // 2 and index 10.
        int c = (int) ((x - ANS_EDGE_WIDTH) / ww);
        int r = (int) ((y - ANS_EDGE_WIDTH) / hh);
        if (c < 0)
            c = 0;
        if (c >= colCount)
            c = colCount - 1;
        if (r < 0)
            r = 0;
        if (r >= rowCount)
            r = rowCount - 1;
        return r * colCount + c;
    }

    public void setIndex(int sel) {
        selIndex = sel;
        refresh();
    }

    public void setQuestCount(int count) {
        // Resets every flag but does not redraw; the next refresh shows the change.
        questCount = count;
        for (int i = 0; i < GlobalCache.QUSET_MAX; i++)
            AnswerFlag[i] = 0;
    }

    public void setStatus(int idx, int flag) {
        // Takes effect at the next refresh.
        AnswerFlag[idx] = flag;
    }

    public boolean OnTouchDown(int x, int y) {
        int k = getIndex(x, y);
        if (k >= 0) {
            selIndex = k;
            refresh();
        }
        return false;
    }

    public boolean OnTouchMove(int x, int y) {
        int k = getIndex(x, y);
        if (k != selIndex) {
            selIndex = k;
            refresh();
        }
        return true;
    }

    public boolean OnTouchUp(int x, int y) {
        int k = getIndex(x, y);
        if (k >= 0) {
            selIndex = k;
            refresh();
            // Hiding happens before the listener runs, so the listener can show the card again.
            setVisible(false);
            if (onClick != null) {
                // The tag holds the zero-based cell index as a string for the listener to read
                // with getTag.
                setTag(Integer.toString(selIndex));
                onClick.onClick(this);
                return true;
            }
        }
        return false;
    }

    public void setOnSelectClick(View.OnClickListener listener) {
        onClick = listener;
    }

}
