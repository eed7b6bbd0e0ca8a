/*
 * Plain holder of a repeat range by page and index, plus a status value.
 */
package com.elnelor.struct;

public class REPEAT_SET {
    public int startPage;
    public int endPage;
    public int startIndex;
    public int endIndex;
    public int status;
}
