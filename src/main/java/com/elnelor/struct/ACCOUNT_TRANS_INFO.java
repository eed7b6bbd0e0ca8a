/*
 * Plain holder for one account transaction; every value is a public field.
 */
package com.elnelor.struct;

public class ACCOUNT_TRANS_INFO {
    public String recid;
    public String transTime;
    public String transName;
    public String amount;
    public String balance;
    public int status;
    public String memo;
}
