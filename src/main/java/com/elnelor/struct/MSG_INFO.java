/*
 * Plain holder of one message id and its text.
 */
package com.elnelor.struct;

public class MSG_INFO {
    public String msgId;
    public String info;
}
