/*
 * Plain data holder for one label element's position, size, cell, colour and text.
 */
package com.elnelor.uictrl;

class FSLABEL_ELE {
    float x, y;
    float width;
    float height;
    int row;
    int col;
    int br;
    int color;
    String value;
    int fontSize;
    String name;

    String type;
    String coord;
}
