/*
 * Plain holder pairing a book with one paper's id, title and type.
 */
package com.elnelor.struct;

public class EXAMHIS_PAPER {
    public String bookId;
    public String bookName;
    public String paperId;
    public String title;
    public String paperType;
}
