/*
 * Holds an on-screen key's rect, caption, key string and two bitmaps, with the push flag choosing
 * which bitmap getBmp returns. The key starts equal to the text.
 */
package com.elnelor.uictrl;

import android.graphics.Bitmap;

import com.elnelor.common.CGRect;

class KeyButton {
    private Bitmap normalBmp, pushBmp;
    private String text, key;
    public CGRect frame;
    public boolean push = false;

    KeyButton(CGRect rect, String text, Bitmap n, Bitmap p){
        this.frame = rect;
        this.text = text;
        this.key = text;
        this.normalBmp = n;
        this.pushBmp = p;
    }
    public void setText(String t){
        text = t;
        // The text is copied into the key only while the key is empty, e.g. setText("A") then
        // setText("B") leaves the key "A".
        if(key.isEmpty())
            key = text;
    }
    public Bitmap getBmp(){
        return this.push ? this.pushBmp : this.normalBmp;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNormalImage(Bitmap img){
        this.normalBmp = img;
    }
    public void setPushImage(Bitmap img){
        this.pushBmp = img;
    }
}
