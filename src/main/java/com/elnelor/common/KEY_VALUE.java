/*
 * Mutable string key/value pair, set directly or through the constructor.
 */
package com.elnelor.common;

public class KEY_VALUE {
    public String key;
    public String val;

    public KEY_VALUE(){}
    public KEY_VALUE(String key,String val){
        this.key=key;
        this.val=val;
    }

}
