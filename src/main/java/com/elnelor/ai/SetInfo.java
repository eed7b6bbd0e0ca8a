/*
 * Plain holder for one settings entry, filled by AppData.loadSetList.
 */
package com.elnelor.ai;

public class SetInfo {
	public String name;
	public String type;
	public String text;
	public String color;
	public String icon;
	public String url;
}
