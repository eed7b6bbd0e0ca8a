/*
 * Plain holder of one part's start page, title, name and image.
 */
package com.elnelor.struct;

public class PART_INFO {
    public int startPage;
    public String title;
    public String name;
    public String image;
}
