/*
 * Plain holder for one book entry, its image and config sizes, and two boolean UI flags.
 */
package com.elnelor.struct;

public class BOOK_ITEM {
    public String bookId;
    public String bookName;
    public String keyword;
    public String image;
    public String subtitle;
    public String bookConfig;
    public int status;
    public int imageSize;
    public int configSize;
    public int supportVer;
    public int tag;
    public boolean checked;
    public boolean locked;
}
