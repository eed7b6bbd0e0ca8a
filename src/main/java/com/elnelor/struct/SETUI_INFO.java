/*
 * Plain holder of one settings entry: its name, default index, value and texts.
 */
package com.elnelor.struct;

public class SETUI_INFO {
    public String name;
    public int defIndex;
    public int val;
    public String text;
    public String selItem;
}
