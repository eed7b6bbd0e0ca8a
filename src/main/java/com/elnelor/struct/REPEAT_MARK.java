/*
 * Plain holder of a titled repeat range given by start and end page and index.
 */
package com.elnelor.struct;

public class REPEAT_MARK {
    public String title;
    public int startPage;
    public int endPage;
    public int startIndex;
    public int endIndex;
}
