/*
 * Plain holder of one product's display data, price, link and purchase flag.
 */
package com.elnelor.struct;

public class PRODUCT_INFO {
    public String productId;
    public String title;
    public String image;
    public String detail;
    public String price;
    public String url;
    public int serviceRight;
    public boolean buyFlag;
}
