/*
 * Provides a base image view that places itself inside a ConstraintLayout by margins from another
 * view, and draws text, bitmaps, rectangles, tables, lines and circles straight onto a Canvas the
 * caller passes in. Positions are kept in dp in frame and converted to pixels by anUtils before
 * they reach the layout params. The bitmap helpers load an image from a file or by resource name
 * and scale it with createScaledBitmap. TextOut measures text character by character, shortens it
 * through getShowText when it is too wide, and aligns it within limitWidth.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.FileCls;
import com.elnelor.common.anUtils;

/*
说明：
1. 绘图直接在本视图的画布上完成，即使是显示分割线或者矩形框，也不使用子控件。
 */
public class FSView extends AppCompatImageView {
    /**
     * Last position and size given in dp; setDpFrame writes it before converting to pixels.
     */
    protected CGRect frame;
    protected int fontSize = 14;
    public String name;

    /**
     * Records the size in frame at origin 0,0 but sets no layout params, so the view is not placed
     * until a later setDpFrame or setPxFrame call.
     */
    public FSView(Context ctx, int w, int h){
        super(ctx);
        frame = new CGRect(0,0,w,h);
        setScaleType(ScaleType.FIT_XY); //图片缩放到填充整个视图
    }

    /**
     * frame becomes the caller's CGRect object itself, not a copy, and is then applied to the
     * layout relative to the view with id preViewId.
     */
    public FSView(Context ctx, CGRect r, int preViewId) {
        super(ctx);
        frame = r;
        setScaleType(ScaleType.FIT_XY); //图片缩放到填充整个视图
        setDpFrame(r, preViewId);
    }
    public CGPoint DP(float x,float y){
        float x2 = anUtils.getDp(x);
        float y2 = anUtils.getDp(y);
        return new CGPoint(x2,y2);
    }
    /**
     * Both the top and left edges are constrained to the view preViewId, so x and y are pixel
     * offsets from that view's top-left corner, and w and h become the pixel width and height;
     * always returns true.
     */
    public boolean setPxFrame( int x, int y, int w, int h, int preViewId){
        ConstraintLayout.LayoutParams para;
        para = new ConstraintLayout.LayoutParams(w, h);
        para.topToTop = preViewId;
        para.leftToLeft = preViewId;
        para.topMargin = y;
        para.leftMargin = x;

        setLayoutParams(para);
        requestLayout();
        return true;
    }
    /**
     * Stores the dp values in frame first, then converts each one through anUtils.getPx and
     * truncates it to int for the layout params.
     */
    public void setDpFrame( int x, int y, int w, int h, int preViewId){
        frame.setRect(x, y ,w, h);
        setPxFrame((int)anUtils.getPx(x), (int)anUtils.getPx(y),
                (int)anUtils.getPx(w), (int)anUtils.getPx(h),preViewId);
    }
    /**
     * Fractional parts of the rect are dropped before conversion, e.g. a width of 10.7 is treated
     * as 10.
     */
    public void setDpFrame( CGRect rect, int preViewId){
        setDpFrame((int)rect.x, (int)rect.y , (int)rect.width, (int)rect.height,preViewId);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE ? true : false;
    }
    public void setVisible(boolean visible) {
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

    /**
     * Does nothing when h is null; otherwise the message carries w as its what code and s as its
     * obj, and it is handled on the handler's own thread.
     */
    public void GUISendMessage(Handler h, int w, String s) {
        if(h == null)
            return;
        Message m = new Message();
        m.what = w;
        m.obj = s;
        h.sendMessage(m);
    }
    /**
     * Skips null and already recycled bitmaps, so a second call on the same bitmap does nothing.
     */
    public void releaseBmp(Bitmap bmp){
        if(bmp != null && !bmp.isRecycled())
            bmp.recycle();
    }

    /**
     * Returns null for a null source or a non-positive size. When the target equals the source
     * size, e.g. 64x64 to 64.0x64.0, the source object itself is returned, so recycling the result
     * also recycles the source; otherwise a filtered scaled copy is made with the fractional sizes
     * truncated.
     */
    Bitmap scaleImage(Bitmap sourceBmp, float newWidth, float newHeight){
        if(sourceBmp == null || newWidth <=0 || newHeight <= 0)
            return null;
        int srcW = sourceBmp.getWidth();
        int srcH = sourceBmp.getHeight();
        Bitmap bmp;

        if(srcW == newWidth && srcH == newHeight){
            bmp = sourceBmp;
        }else {
            bmp = Bitmap.createScaledBitmap(sourceBmp, (int) newWidth, (int) newHeight, true);
        }
        return bmp;
    }
    public Bitmap scaleImage(String fileName, float newWidth, float newHeight){ //该函数要注意优化，使用缓存，而不是每次都重新创建
        return anUtils.scaleImage(fileName, newWidth, newHeight);
    }
    public Bitmap scaleFileImage(String fileName, float newWidth, float newHeight){
        Bitmap bmp = anUtils.getImageFromFile(fileName);
        return scaleImage(bmp, newWidth, newHeight);
    }
    /**
     * Loads from the file when it exists and scales it here; otherwise resName goes to the
     * resource-based scaleImage overload.
     */
    public Bitmap scaleFileOrRes(String fileName, String resName, float newWidth, float newHeight){
        if(FileCls.fileExists(fileName))
            return scaleFileImage(fileName, newWidth, newHeight);
        else
            return scaleImage(resName, newWidth, newHeight);
    }
    /**
     * A null bitmap is skipped; the bitmap is drawn unscaled with its top-left corner at x, y and
     * with no paint.
     */
    public void BmpDraw(Canvas canvas, Bitmap bmp, float x, float y){
        if(bmp == null)
            return;
        canvas.drawBitmap(bmp,x, y,null);
    }

    /**
     * TextOut reads these three flags on each call: bold and underline go into its paint, and
     * textOmit allows text that is too long to be shortened.
     */
    public boolean textBold = false;
    public boolean undenLine = false;
    public boolean textOmit = true;
    /**
     * Draws text with y as its vertical middle and returns the drawn width in pixels, or 0 for
     * null or empty text. The fontSize parameter, not the field, sets the paint size. Align 0
     * centres the text within limitWidth, 1 right-aligns it, and any other value keeps x as the
     * left edge; e.g. limitWidth 100 and width 60 shift x by 20 when centred and by 40 when
     * right-aligned.
     */
    protected int TextOut(String text, Canvas canvas, float x ,float y, float limitWidth, int textColor, int fontSize, int align){
        if (text == null || text.length() == 0)
            return 0;

        float width = 0;

        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setFakeBoldText(textBold);
        paint.setUnderlineText(undenLine);
        paint.setAntiAlias(true); //抗锯齿

        int len = text.length();
        float[] widths = new float[len];
        paint.getTextWidths(text, widths); //getTextWidths是浮点数。

        for(int i=0; i<len; i++)
            width += widths[i];
        // Three dot widths are reserved for the ellipsis, and the reported width becomes
        // limitWidth even when the shortened text is narrower.
        if(width > limitWidth && textOmit){ //超过限长
            float[] dotWidths = new float[1];
            paint.getTextWidths(".", dotWidths);
            text = getShowText(text,limitWidth,widths,dotWidths[0]*3);
            width = limitWidth;
        }
        if(align == 0) //center align
            x = x + (limitWidth - (int)width)/2;
        else if(align == 1) //right align
            x = x + limitWidth - (int)width;

        // The baseline sits half the ascent-to-descent height below y, minus 2 pixels; textH/2 is
        // integer division, so a height of 17 gives 8.
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textH = (int)Math.ceil(fm.descent - fm.ascent); // 向上取整
        float y2 = y + textH/2-2;

        canvas.drawText(text, x, y2, paint);
        return (int)width;
    }
    /**
     * Sums the per-character widths at the given size with the plain sans-serif face; unlike
     * TextOut it ignores textBold and undenLine.
     */
    float getTextWidth(String text, int fontSize){
        float[] widths = new float[text.length()];
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.SANS_SERIF);
        float ret = 0;

        paint.getTextWidths(text, widths); //getTextWidths是浮点数。
        for(int i=0; i<widths.length; i++)
            ret += widths[i];
        return ret;
    }
    /**
     * Keeps the characters that come before the point where the running width first reaches limit
     * - dotWidth, then adds "...". E.g. widths 10,10,10,10 with limit 30 and dotWidth 9: the sum
     * reaches 21 at index 2, so the first two characters are kept. If the sum never reaches that
     * point, the whole text gets "..." appended.
     */
    String getShowText(String text, float limit, float[] widths, float dotWidth){
        int index = widths.length;
        float width = 0;
        for(int i=0; i<widths.length; i++){
            width += widths[i];
            if(width >= limit - dotWidth){
                index = i;
                break;
            }
        }
        return text.substring(0,index) + "...";
    }

    /**
     * Outlines the rectangle from x1,y1 to x2,y2 with a 2-pixel stroke; fillRectangle below fills
     * the same area with no outline.
     */
    public void drawRectangle(Canvas canvas, float x1, float y1, float x2 ,float y2, int color){
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(x1,y1,x2,y2, paint);
    }
    public void fillRectangle(Canvas canvas, float x1, float y1, float x2 ,float y2, int color){
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        canvas.drawRect(x1,y1,x2,y2, paint);
    }
    /**
     * isFill picks fill or outline, radius is used for both corner axes, and the edges are
     * antialiased.
     */
    public void drawRoundRect(Canvas canvas, float x1, float y1, float x2 ,float y2, float radius, int color, int strokeWidth, boolean isFill){
        Paint mPaint = new Paint();
        mPaint.setColor(color);//设置画笔的颜色
        if(isFill)
            mPaint.setStyle(Paint.Style.FILL);
        else
            mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);//设置线宽
        mPaint.setAntiAlias(true);//抗锯齿
        RectF rectF = new RectF(x1, y1, x2, y2);
        canvas.drawRoundRect(rectF, radius, radius, mPaint);
    }

    /**
     * The outer border is always drawn black with a 2-pixel stroke by drawRectangle; color and a
     * 1-pixel stroke apply only to the rows-1 horizontal and columns-1 vertical inner lines. E.g.
     * rows 3 over a height of 90 draws lines at yStart+30 and yStart+60.
     */
    void drawTable(Canvas canvas, float xStart, float yStart, float xEnd, float yEnd, int rows, int columns, int color){
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        drawRectangle(canvas, xStart,yStart,xEnd,yEnd,Color.BLACK);
        float width = xEnd - xStart, height = yEnd - yStart;
        float wd = width/columns;
        float hg = height/rows;
        //绘制平行于X轴的线
        for(int i=1; i<rows; i++) {
            float yi = yStart + i*hg;
            canvas.drawLine(xStart,yi,xEnd, yi,paint);
        }
        //绘制平行于Y轴的线
        for(int i=1; i<columns; i++) {
            float xi = xStart + i*wd;
            canvas.drawLine(xi,yStart,xi, yEnd, paint);
        }
    }
    void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, int color){
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawLine(x1,y1,x2,y2, paint);
    }
    /**
     * Draws a circle outline with diameter width whose bounding box starts at x1,y1; height is not
     * used, so both the centre's y offset and the radius come from width.
     */
    void drawCircus(Canvas canvas, float x1, float y1, float width, float height, int color){
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawCircle(x1+width/2,y1+width/2, width/2, paint);
    }
}
