/*
 * Plain holder of one customer's account name, level, growth and creation time.
 */
package com.elnelor.struct;

public class CUSTOMER_INFO {
    public String accountName;
     public int accountLevel;
   public int levelyear;
    public int growth;
    public String createTime;
    public String str;
}
