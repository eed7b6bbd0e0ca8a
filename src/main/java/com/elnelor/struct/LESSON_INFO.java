/*
 * Plain holder of one lesson's subject, unit, title, image, page range and two flags.
 */
package com.elnelor.struct;

public class LESSON_INFO {
    public String subject;
    public String unit;
    public String title;
    public String image;
    public int startPage;
    public int endPage;
    public boolean word;
    public boolean lock;
}
