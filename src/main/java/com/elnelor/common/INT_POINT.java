/*
 * Plain mutable pair of integer x and y coordinates.
 */
package com.elnelor.common;

public class INT_POINT {
    public int x;
    public int y;
}
