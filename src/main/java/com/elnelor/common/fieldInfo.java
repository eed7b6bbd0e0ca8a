/*
 * Groups a name, an int type code and a string value, with no behavior.
 */
package com.elnelor.common;

class fieldInfo {
    String name;
    int type;
    String value;
}
