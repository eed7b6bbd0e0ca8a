/*
 * Renders a small tag markup such as "<text value=...><chart type=rect ...>" into one bitmap.
 * setText splits the string at "><" into elements, reads each element's key=value attributes into
 * an FSLABEL_ELE with defaults, fills in default sizes, and then calls refresh. refresh walks the
 * elements in order, keeping a running left edge (iLeft) and line count (row), so elements without
 * coord=absolute flow after one another. Text can break lines, with <padbr> and <phonebr> breaking
 * only in tablet or phone mode. Math fractions are drawn, and charts cover text, rectangles, arcs,
 * polylines, clocks and tables.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;

import java.util.ArrayList;
import java.util.List;

public class FSImageLabel extends FSView  {

    /**
     * Number of parsed elements that refresh draws; setText sets it to the element count.
     */
    int eleCount;
    List<FSLABEL_ELE> eleList = new ArrayList<>();
    /**
     * Tablet flag that chooses whether <padbr> or <phonebr> becomes a line break.
     */
    boolean pad;
    /**
     * Line spacing in pixels; a lineheight attribute in any element changes it for the whole
     * label.
     */
    int lineHeight = 30;
    String eleText;
    public FSImageLabel(Context context, CGRect frame, boolean tablet, ConstraintLayout layout)
    {
        super(context,frame, layout.getId());
        pad = tablet;
        layout.addView(this);
    }


    /**
     * Flowed positions are written back into the elements: x becomes iLeft plus the given x, and
     * for math and chart elements y moves down by lineHeight times the current row.
     */
    void refresh() {
        Bitmap backImg = Bitmap.createBitmap(frame.Width(), frame.Height(), Bitmap.Config.ARGB_8888);
        Canvas dv = new Canvas(backImg);
        dv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        int iLeft = 0;
        int row = 0;
        for (int i = 0; i < eleCount; i++) {
            FSLABEL_ELE e = eleList.get(i);
            if (e.name.equals("text")) {
                if (!StrCls.isEquals(e.coord, "absolute")) {
                    e.x = iLeft + e.x;
                }
                String[] arr;
                if (pad) {
                    // On tablets <padbr> breaks and <phonebr> is dropped; phones do the reverse.
                    String t = e.value.replaceAll("<padbr>", "<br>").replaceAll("<phonebr>", "");
                    arr = StrCls.splitString(t, "<br>");
                } else {
                    String t = e.value.replaceAll("<phonebr>", "<br>").replaceAll("<padbr>", "");
                    arr = StrCls.splitString(t, "<br>");
                }
                for (int j = 0; j < arr.length; j++) {
                    float x = 0;
                    // Only the first segment continues at the element's x; each later segment
                    // starts a new row at x 0. Example: lineHeight 30, y 0, value "ab<br>cd" puts
                    // "ab" on row 0 and "cd" on row 1 at y 30, and row stays raised for the
                    // elements that follow.
                    if (j == 0) x = e.x;
                    else {
                        row++;
                        x = 0;
                    }
                    float y = e.y + lineHeight * row;
                    float len = getTextWidth(arr[j], e.fontSize);
                    if (e.coord.equals("absolute")) {
                        x = e.x;
                        y = e.y;
                    }
                    TextOut(arr[j], dv, x + 5, y + lineHeight / 2, frame.width, e.color, e.fontSize, -1);
                    // The next flowing element starts where this segment's text ends.
                    iLeft = (int) (x + len);
                }
            } else if (e.name.equals("math")) {
                if (!StrCls.isEquals(e.coord, "absolute")) {
                    e.x = iLeft + e.x;
                    e.y += lineHeight * row;
                }
                if (e.type.equals("fractions")) {   //分数
                    // Value "num/den" is split at the first "/": the numerator is drawn at about a
                    // quarter of the height, the bar at half height inset 2 pixels from each side,
                    // and the denominator at three quarters.
                    String[] aa = StrCls.splitString(e.value, "/", 2);
                    TextOut(aa[0], dv, e.x + 5, e.y + e.height / 4-2, frame.width, e.color, e.fontSize, -1);
                    drawLine(dv, e.x+2, e.y + e.height / 2, e.x + e.width - 2, e.y + e.height / 2, e.color);
                    TextOut(aa[1], dv, e.x + 5, e.y + e.height*3 / 4, frame.width, e.color, e.fontSize, -1);
                }
                // Math elements leave no gap, while chart elements add 10 pixels after themselves.
                iLeft = (int) (e.x + e.width);
            } else if (e.name.equals("chart")) {
                if (!StrCls.isEquals(e.coord, "absolute")) {
                    e.x = iLeft + e.x;
                    e.y += lineHeight * row;
                }
                if (e.type.equals("text")) {    //文字
                    float len = getTextWidth(e.value, e.fontSize);
                    TextOut(e.value, dv, e.x, e.y, len+20, e.color, e.fontSize, -1);
                } else if (e.type.equals("rect")) {   //矩形
                    drawRectangle(dv, e.x, e.y, e.x + e.width, e.y + e.height, e.color);
                } else if (e.type.equals("circus")) { //圆弧
                    drawCircus(dv, e.x + 5, e.y, e.width, e.height, e.color);
                } else if (e.type.equals("line")) {   //折线
                    drawLineArray(dv, e.x, e.y, e.value, e.color);
                } else if (e.type.equals("image")) {  //图形

                } else if (e.type.equals("clock")) {  //时钟
                    // Value is "h:m:s"; showClock uses the hour and minute.
                    String[] arr = StrCls.splitString(e.value, ":", 3);
                    int h = StrCls.strToInt(arr[0]);
                    int m = StrCls.strToInt(arr[1]);
                    int s = StrCls.strToInt(arr[2]);
                    showClock(dv,e.x,e.y,e.width,e.height,h,m,s,e.color);
                } else if (e.type.equals("table")) { //表格
                    if (!StrCls.isEmpty(e.value)) {
                        // Cells are comma-separated and fill the grid row by row, each cell
                        // width/col by height/row. Example: width 200 and col 4 give 50-pixel
                        // cells. Filling stops when the values run out, but the grid lines are
                        // drawn either way.
                        String[] v = StrCls.splitString(e.value, ",");
                        int n = v.length;
                        float w0 = e.width / e.col;
                        float h0 = e.height / e.row;
                        int k = 0;
                        for (int r = 0; r < e.row; r++) {
                            for (int l = 0; l < e.col; l++)
                            {
                                if (k>=n) break;
                                float x = e.x + l * w0;
                                float y = e.y + r * h0;
                                int headerParts = 1;
                                if (r==0&&l==0)  //斜线
                                {
                                    // The top-left header cell is split on ":". Two parts get one
                                    // diagonal from corner to corner and no text. Three parts get
                                    // two lines meeting at the bottom-right corner, with three
                                    // labels at two-thirds font size.
                                    headerParts = StrCls.splitString(v[k],":").length;
                                    if (headerParts==2)  //2:1
                                    {
                                        drawLine(dv,x,y,x+w0,y+h0, e.color);
                                    }
                                    else if (headerParts==3) //3:2:1
                                    {
                                        drawLine(dv,x+w0/2,y,x+w0,y+h0, e.color);
                                        drawLine(dv,x,y+h0/2,x+w0,y+h0, e.color);
                                    }
                                }
                                if (headerParts == 2) {
                                } else if (headerParts == 3) {
                                    int fontSize = e.fontSize*2/3;
                                    String[] a = StrCls.splitString(v[k],":",3);
                                    float len = getTextWidth(a[2], e.fontSize);
                                    TextOut(a[2], dv, x + w0*2/3, y+fontSize/2, len + 5, e.color, fontSize, -1);
                                    len = getTextWidth(a[1], e.fontSize);
                                    TextOut(a[1], dv, x + w0/5, y+fontSize/2, len + 5, e.color, fontSize, -1);
                                    len = getTextWidth(a[0], e.fontSize);
                                    TextOut(a[0], dv, x, y + h0 / 2+fontSize/2, len + 5, e.color, fontSize, -1);
                                } else {
                                    float len = getTextWidth(v[k], e.fontSize);
                                    // Ordinary cells are centred: a 20-pixel-wide text in a
                                    // 50-pixel cell starts 15 pixels in, on the cell's middle
                                    // line.
                                    x = x + (w0-len)/2;
                                    y = y + h0 / 2;
                                    TextOut(v[k], dv, x, y, len + 5, e.color, e.fontSize, -1);
                                }
                                k++;
                            }
                            if (k>=n)
                                break;
                        }
                    }
                    drawTable(dv,e.x,e.y,e.x+e.width,e.y+e.height,e.row,e.col,e.color);
                }
                iLeft = (int) (e.x + e.width + 10);
            }
        }
        setImageBitmap(backImg);
    }

    /**
     * The face is drawn in the box given, with radius half the width and centre (x+r, y+height/2).
     * There are 12 ticks 30 degrees apart, running inward from the rim to 0.9r, or to 0.8r for the
     * four quarter positions.
     */
    void showClock(Canvas dv,float x,float y,float width,float height,int hour,int minute,int second,int color) {
        drawCircus(dv, x, y,width, height,color);
        float right = width/2;
        float r = right;
        float x0 = x+r;
        float y0 = y+height/2;
        for (int i=0;i<12;i++) {
            double hd = Math.toRadians(i*30);
            float yArc = 0.9f*r;
            if (i==0||i==3||i==6||i==9)
                yArc = 0.8f*r;
            float y1 = (float) (y0 + yArc*Math.sin(hd));
            float x1 = (float) (x0+yArc*Math.cos(hd));
            float y2 = (float) (y0+r*Math.sin(hd));
            float x2 = (float) (x0+r*Math.cos(hd));
            drawLine(dv, x2, y2, x1, y1, color);
        }
        //小时
        float h = hour + minute/60f;
        // Subtracting 90 degrees puts 12 o'clock straight up, since canvas y grows downward.
        // Example: 3:30 gives 3.5*30-90 = 15 degrees, just below the horizontal to the right. The
        // hand is 0.5r long and is drawn three times, 1 pixel apart, for thickness.
        h = h*30-90;
        double h1 = Math.toRadians(h);
        float y1 = (float) (y0+r*0.5f*Math.sin(h1));
        float x1 = (float) (x0+r*0.5f*Math.cos(h1));
        drawLine(dv,x0,y0,x1,y1,color);
        drawLine(dv,x0+1,y0,x1+1,y1,color);     //宽度2
        drawLine(dv,x0-1,y0,x1-1,y1,color);     //宽度2
        //分钟
        h = minute*6-90;
        h1 = Math.toRadians(h);
        y1 = (float) (y0+r*0.7f*Math.sin(h1));
        x1 = (float) (x0+r*0.7f*Math.cos(h1));
        drawLine(dv,x0,y0,x1,y1,color);
    }


    public void setText(String s)
    {
        eleList.clear();
        s = s.replaceAll("\r\n","");
        // Splitting at "><" separates the tags. The leading "<" is stripped from each name, and
        // the first space-separated token is the tag name.
        String[] arr = StrCls.splitString(s,"><");
        int cnt = arr.length;
        eleCount = cnt;
        for (int i=0;i<cnt;i++)
        {
            String[] tokens = StrCls.splitString(arr[i]," ");
            int k = tokens.length;
            FSLABEL_ELE one = new FSLABEL_ELE();
            one.name = tokens[0].replaceAll("<","");
            // These defaults apply to any attribute that is absent: row and col 1, size 16, black.
            one.x = 0; one.y = 0; one.width = 0; one.height = 0; one.row = 1; one.col = 1; one.fontSize = 16;
            one.color = Color.BLACK; one.value = ""; one.type = ""; one.coord = ""; one.br = 0;
            // The last token of each element is not read as an attribute.
            for (int j=1;j<k-1;j++) {
                String[] a = StrCls.splitString(tokens[j],"=", 2);
                if (a[0].equals("x")) one.x = StrCls.strToInt(a[1]);
                else if (a[0].equals("y")) one.y = StrCls.strToInt(a[1]);
                else if (a[0].equals("width")) one.width = StrCls.strToInt(a[1]);
                else if (a[0].equals("height")) one.height = StrCls.strToInt(a[1]);
                else if (a[0].equals("row")) one.row = StrCls.strToInt(a[1]);
                else if (a[0].equals("col")) one.col = StrCls.strToInt(a[1]);
                else if (a[0].equals("size")) one.fontSize = StrCls.strToInt(a[1], 16);
                else if (a[0].equals("color")) one.color = getColor(a[1]);
                else if (a[0].equals("value")) one.value = a[1];
                else if (a[0].equals("type")) one.type = a[1];
                else if (a[0].equals("coord")) one.coord = a[1];
                else if (a[0].equals("lineheight")) lineHeight = StrCls.strToInt(a[1]);
            }
            if (one.name.equals("text")||one.name.equals("math"))
                one.fontSize = getFontFize(one.fontSize);
            // An element with y 0 inherits the y of the element before it.
            if (i>0&&one.y==0) one.y = eleList.get(i-1).y;   //缺省y同上
            if (one.name.equals("text")) {  //文本，缺省宽度计算
                // Text without an explicit width is sized to its text width plus 5 and one line
                // high.
                if (one.width==0) {
                    one.width = getTextWidth(one.value,one.fontSize)+5;
                    one.height = lineHeight;
                }
            } else if (one.name.equals("math")) {   //数学,缺省宽度计算
                if (one.type.equals("fractions")) { //分数
                    String[] aa = StrCls.splitString(one.value,"/",2);
                    // A fraction's width always comes from its denominator's width plus 10,
                    // overriding any width attribute.
                    one.width = getTextWidth(aa[1],one.fontSize)+10;
                    one.height = lineHeight;
                }
            }
            eleList.add(one);
        }
        refresh();
    }

    private int getColor(String s) {
        // An empty color is black; otherwise the RGB hex string is prefixed with "FF" so the
        // color, read as ARGB, is opaque.
        if (StrCls.isEmpty(s)) return Color.BLACK;
        return StrCls.hexToInt("FF"+s);
    }

    void drawLineArray(Canvas dv,float x,float y,String sx,int color) {
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);

        // Value is "x,y;x,y;..." with points relative to (x,y), and the first segment starts at
        // the origin itself. Example: "10,0;10,10" draws from (x,y) to (x+10,y) to (x+10,y+10).
        String[] arr = StrCls.splitString(sx, ";");
        int k = arr.length;
        float x0 = 0;
        float y0 = 0;
        for (int i = 0; i < k; i++) {
            String[] aa = StrCls.splitString(arr[i], ",", 2);
            float nextX = StrCls.strToInt(aa[0]);
            float nextY = StrCls.strToInt(aa[1]);
            dv.drawLine(x + x0, y + y0, x + nextX, y + nextY, p);
            x0 = nextX;
            y0 = nextY;
        }
    }

    private int getFontFize(int e) {
        return e;
    }


}
