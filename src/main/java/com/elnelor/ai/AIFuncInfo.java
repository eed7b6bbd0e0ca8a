/*
 * Value holder that describes one function entry by id, title, description text, image name and
 * URL; its constructor copies the five arguments into the matching public fields in order, and the
 * fields stay mutable afterwards.
 */
package com.elnelor.ai;

////////////////////////////////////////////////////////////////////////////////
// AI信息
////////////////////////////////////////////////////////////////////////////////
public class  AIFuncInfo {
    public  String		funcId;		        // 功能ID
    public  String		title;              // 标题
    public  String		text;  			    // 描述
    public  String		imgName;		    // 图片
    public  String		url;				// 链接

    // 构造函数
    public AIFuncInfo( String funcId, String title, String text, String imgName, String url ) {
        this.funcId = funcId;
        this.title  = title;
        this.text   = text;
        this.imgName = imgName;
        this.url = url;
    }
}
