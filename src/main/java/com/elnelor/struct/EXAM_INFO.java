/*
 * Plain holder of one exam item, with every value, lists included, stored as a string.
 */
package com.elnelor.struct;

public class EXAM_INFO {
    public String quest;
    public String title;
    public String answer;
    public String ansList;
    public String subject;
    public String grade;
    public String condition;
    public String paramList;
}
