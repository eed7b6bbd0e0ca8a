/*
 * Plain pair of float coordinates with no behaviour.
 */
package com.elnelor.struct;

public class FLOAT_POINT {
    public float x;
    public float y;
}
