/*
 * Integer 2-D point; the double constructor truncates toward zero, e.g. (2.7, -1.5) gives (2, -1).
 */
package com.elnelor.common;

public class CGPoint {
	 public int x, y;
	 
	 CGPoint(int x, int y) {
		 this.x = x;
		 this.y = y;
	 }
	 
	 public CGPoint(double x, double y) {
		 this.x = (int)x;
		 this.y = (int)y;
	 }
}
