/*
 * Plain holder linking a book and its config to a group.
 */
package com.elnelor.struct;

public class BOOK_STACK {
    public String groupId;
    public String bookId;
    public String bookName;
    public String bookConfig;
    public int configSize;
    public int stackLevel;
}
