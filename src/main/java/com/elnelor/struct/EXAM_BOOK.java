/*
 * Wraps a single book id as a plain public field.
 */
package com.elnelor.struct;

public class EXAM_BOOK {
    public String bookId;
}
