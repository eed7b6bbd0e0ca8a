/*
 * Plain holder for one exam paper's titles, count, type and lock flag.
 */
package com.elnelor.struct;

public class EXAM_PAPER {
    public String title;
    public String displayName;
    public int count;
    public String paperType;
    public boolean lock;
}
