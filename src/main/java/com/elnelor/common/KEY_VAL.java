/*
 * Mutable holder pairing an int key with a string value.
 */
package com.elnelor.common;

public class KEY_VAL {  //索引对应的键值
    public int key;
    public String val;
}
