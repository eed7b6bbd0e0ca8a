/*
 * Plain holder of per-book UI settings such as book size, page-number config and test labels.
 */
package com.elnelor.struct;

public class UI_INFO {
    public boolean WordVer;
    public int hotdy;
    public String PageNumConfig;
    public String FreeLesson;

    public String testCategoryText;
    public String testTypeText;
    public int showHotImage;
    public int bookWidth;
    public int bookHeight;
}
