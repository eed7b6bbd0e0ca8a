/*
 * Axis-aligned rectangle kept as a float origin and size, with derived right, bottom and a
 * truncated integer center; constructors take either a corner or a center.
 */
package com.elnelor.common;

public class CGRect {
    public float x;
    public float y;
    public float right;
    public float bottom;
    public float width;
    public float height;
    public CGPoint center;

    public CGRect(float x, float y, float width, float height) {
        // center is created before setRect because setRect writes into it.
        center = new CGPoint(x+width/2.f, y+height/2.f);
        setRect(x, y, width,  height);
    }
    
    public CGRect(int x, int y, int width, int height) {
        // Integer division truncates, e.g. x 0 and width 5 give a center x of 2.
        center = new CGPoint(x+width/2, y+height/2);
        setRect(x, y, width,  height);
    }
    
    public CGRect(int x, int y, int width, int height, boolean xy_is_center) {
    	center = new CGPoint(x, y);
    	// (x, y) is the center, and the left edge uses integer division, e.g. center 10 and width
    	// 5 give left 8 and right 13.
    	setRect(x - width/2, y - height/2, width, height);
    }
    
    public CGRect(float x, float y, float width, float height, boolean xy_is_center) {
    	center = new CGPoint(x, y);
    	setRect(x - width/2.f, y - height/2.f, width, height);
    }    

    public CGRect(String str) {
    	// Parses "x,y,width,height" as integers; only these four fields are set here.
    	String[] ss = StrCls.splitString(str, ",", 4);
    	x = StrCls.strToInt(ss[0]);
    	y = StrCls.strToInt(ss[1]);
    	width = StrCls.strToInt(ss[2]);
    	height = StrCls.strToInt(ss[3]);
    }
    
    public void setRect(float x, float y, float width, float height) {
    	this.x = x;
    	this.y = y;
    	this.right = x + width;
    	this.bottom = y + height;
    	this.width = width;
    	this.height = height;
    	center.x = (int)(x + width/2.f);
    	center.y = (int)(y + height/2.f);
    }
    
    public int centerX() { return center.x; }
    public int centerY() { return center.y; }
    
    /**
     * Returns "" for zero width or height, otherwise rounded "x,y,w,h", the same form the string
     * constructor reads.
     */
    public String toString() {
    	if (this.isEmpty())
    		return "";
    	return String.format("%.0f,%.0f,%.0f,%.0f", x, y, width, height);
    }
    
    public int Bottom() { return (int)bottom; }
    public int Height() { return (int)height; }
    public int Left() {return (int)x; }
    public int Right() { return (int)right; }
    public int Top() { return (int)y; }
    public int Width() { return (int)width; }
    
    public boolean inRect(int mx, int my) {
    	// All four edges count as inside.
    	return (mx >= x && mx <= right && my >= y && my <= bottom);
    }
    
    public boolean isEmpty() {
    	return (width == 0 || height == 0);
    }
}
