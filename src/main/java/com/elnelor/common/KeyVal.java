/*
 * Package-private string key/value pair; KVCode stores its entries as these.
 */
package com.elnelor.common;

class KeyVal {
    String key;
    String val;

    KeyVal() {
    }

    KeyVal(String key, String val) {
        this.key = key;
        this.val = val;
    }
}
