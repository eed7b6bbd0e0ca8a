/*
 * Mutable holder for a string key, its value and extra info text.
 */
package com.elnelor.common;

public class KEY_VALUE_INFO {  //索引对应的键值
    public String key;
    public String val;
    public String info;
}
