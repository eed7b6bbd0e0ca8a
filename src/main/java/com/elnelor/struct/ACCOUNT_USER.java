/*
 * Holds one user account's profile, device, balance and growth figures as public fields; only
 * rightStr is package-private and is reached through a getter and setter pair.
 */
package com.elnelor.struct;

public class ACCOUNT_USER {
    public String phoneNum;
    public String accountName;
    public String alipay;
    public String ww;
    public String qq;
    public String email;
    public String myRecommandCode;
    public String recommend;
    public String realName;
    public String nickName;
    public String password;
    public String deviceList;
    public int deviceMax;
    public String token;
    public String movieRight;
    public int growth;
    public int nextGrowth;
    public int levelYear;
    public String balance;
    public int integral;
    public String integralTime;
    public int level;
    /**
     * Package-private, so code outside this package reads and writes it only through getRightStr
     * and setRightStr.
     */
    String rightStr;
    public String ctrlList;

    public String getRightStr() {
        return rightStr;
    }

    public void setRightStr(String rightStr) {
        this.rightStr = rightStr;
    }
}
