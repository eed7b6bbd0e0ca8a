package com.elnelor.ulovebb;

/**
 * Plain field holder; unset strings stay null, and arrow defaults false.
 */
class SIM_ITEM_INFO {
    public String icon;      // 图标名称
    public String text;      // 文本描述
    public String btnImage;  // 按钮图像
    public String btnText;   // 按钮文本
    public boolean arrow;    // 是否显示箭头
    public String color;     // 颜色
}
