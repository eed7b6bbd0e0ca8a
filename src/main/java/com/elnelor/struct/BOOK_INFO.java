/*
 * Plain holder of one book's display data, all public fields.
 */
package com.elnelor.struct;

public class BOOK_INFO {
    public String bookId;
    public String title;
    public String appId;
    public String image;
    public String func;
    public String icon;
    public int tag;
}
