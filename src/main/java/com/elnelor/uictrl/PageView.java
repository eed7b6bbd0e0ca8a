/*
 * Shows one page bitmap and animates page turns using three cached bitmaps: previous, current and
 * next. A repeating fsTimer started in the constructor posts REFRESH_DRAW to mHandler, which
 * invalidates the view only while a turn is running. prevPage and nextPage start a turn. Each
 * onDraw splits the two pages at trunX, draws fold shadows and advances trunX by a twelfth of the
 * width. When trunX reaches the edge, the bitmaps rotate, status returns to 0 and onFinish is
 * called.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;

import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;

public class PageView extends FSView {
    int REFRESH_DRAW = 1;

    GradientDrawable mFolderShadowDrawableRL;
    GradientDrawable mFolderShadowDrawableLR;
    GradientDrawable mFrontShadowDrawableVRL;
    private int trunX;

    protected Bitmap prevImage = null;
    protected Bitmap curImage = null;
    protected Bitmap nextImage = null;

    public OnClickListener onFinish = null;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == REFRESH_DRAW) {
                    // While idle there is nothing to animate, so timer ticks cause no redraw.
                    if (status == 0) return;
                    invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public PageView(Context context, int width, int height) {
        super(context, width, height);
        createDrawable();
        setTimer(30, true, mHandler, REFRESH_DRAW);
    }

    protected LocalDatabase LocalDB = GlobalCache.LocalDB;

    // 0: idle, -1: turning to the previous page, 1: turning to the next page
    private int status = 0;

    public void setTimer(int delaySec, boolean rep, Handler h, int msg) {
        new fsTimer(delaySec, rep, h, msg);
    }

    private void createDrawable() {
        // The fold shadow fades from fully transparent grey to a partly opaque grey.
        int[] color = {0x00666666, 0xb0666666};
        mFolderShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, color);
        mFolderShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mFolderShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
        mFolderShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int[] mFrontShadowColors = new int[]{0x80111111, 0x00111111};
        mFrontShadowDrawableVRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, mFrontShadowColors);
        mFrontShadowDrawableVRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    void drawTrunEffect(Canvas can, int xPos) {
        // For width 640 and xPos 400, the back of the turning page is the white strip from 280 to
        // 400. A 20-pixel front shadow sits left of 280, and 40-pixel fold shadows sit on each
        // side of 400.
        int mCrossStrut = xPos - (getWidth() - xPos) / 2;
        int mFoldShadowWidth = getWidth() / 32;
        fillRectangle(can, mCrossStrut, 0, xPos, getBottom(), Color.WHITE);

        mFrontShadowDrawableVRL.setBounds(mCrossStrut - mFoldShadowWidth, 0, mCrossStrut, getBottom());
        mFrontShadowDrawableVRL.draw(can);

        mFolderShadowDrawableLR.setBounds(xPos - mFoldShadowWidth * 2, 0, xPos, getBottom());
        mFolderShadowDrawableLR.draw(can);

        mFolderShadowDrawableRL.setBounds(xPos, 0, xPos + mFoldShadowWidth * 2, getBottom());
        mFolderShadowDrawableRL.draw(can);
    }


    /**
     * Turning back draws the previous page left of trunX and the current page right of it, with
     * trunX moving right from 0. Turning forward draws the current page left and the next page
     * right, with trunX moving left from the full width. Each draw advances the turn, so speed
     * depends on the timer's redraw rate.
     */
    protected void onDraw(Canvas can) {
        if (status == 0) {
            if (curImage != null)
                can.drawBitmap(curImage, frame.x, frame.y, null);
        } else if (status < 0) {
            if (curImage != null) {
                can.save();
                can.clipRect(trunX, 0.0f, frame.width, frame.bottom);
                can.drawBitmap(curImage, frame.x, frame.y, null);
                can.restore();
            }
            if (prevImage != null) {
                can.save();
                can.clipRect(0.0f, 0.0f, trunX, frame.bottom);
                can.drawBitmap(prevImage, frame.x, frame.y, null);
                can.restore();
            }
            drawTrunEffect(can, trunX);
            turnPrev();
        } else {
            if (nextImage != null) {
                can.save();
                can.clipRect(trunX, 0.0f, frame.width, frame.bottom);
                can.drawBitmap(nextImage, frame.x, frame.y, null);
                can.restore();
            }
            if (curImage != null) {
                can.save();
                can.clipRect(0.0f, 0.0f, trunX, frame.bottom);
                can.drawBitmap(curImage, frame.x, frame.y, null);
                can.restore();
            }
            drawTrunEffect(can, trunX);
            turnNext();
        }
        super.onDraw(can);
    }

    void turnPrev() {
        // With a width of 640 the step is 53, and trunX passes 640 on the 13th frame.
        int step = frame.Width() / 12;
        trunX += step;
        if (trunX >= frame.width) {
            // The bitmaps rotate instead of reloading: the old next page is released and the page
            // just left becomes next. A forward turn straight after can then reuse it. onFinish
            // receives a null view.
            releaseBmp(nextImage);
            nextImage = curImage;
            curImage = prevImage;
            prevImage = null;
            status = 0;
            invalidate();
            if (onFinish != null)
                onFinish.onClick(null);
        }
    }

    void turnNext() {
        int step = frame.Width() / 12;
        trunX -= step;
        if (trunX <= 0) {
            releaseBmp(prevImage);
            prevImage = curImage;
            curImage = nextImage;
            nextImage = null;
            status = 0;
            invalidate();
            if (onFinish != null)
                onFinish.onClick(null);
        }
    }

    /**
     * PageTextView overrides this to paint script text on the image.
     */
    Bitmap loadImage(int pageIdx) {
        String filename = LocalDB.getPageImage(pageIdx);
        return scaleFileOrRes(anUtils.AppPath + filename, filename, frame.width, frame.height);
    }

    /**
     * Jumps straight to a page with no animation and drops both cached neighbours.
     */
    public void setPage(int pageIdx) {
        releaseBmp(curImage);
        curImage = loadImage(pageIdx);
        prevImage = null;
        nextImage = null;
        status = 0;
        invalidate();
    }

    /**
     * A cached previous bitmap is reused, so pageIdx is loaded only when none is cached. The
     * caller passes the page before the current one, and the timer's redraws then drive the turn.
     */
    public void prevPage(int pageIdx) {
        if (prevImage == null)
            prevImage = loadImage(pageIdx);
        trunX = 0;
        status = -1;
    }

    /**
     * Same as prevPage, but trunX starts at the full width and status 1 turns forward.
     */
    public void nextPage(int pageIdx) {
        if (nextImage == null)
            nextImage = loadImage(pageIdx);
        trunX = frame.Width();
        status = 1;
    }
}
