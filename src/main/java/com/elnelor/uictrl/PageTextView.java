/*
 * Draws a page's background image and then paints text rows on it from the book's script.
 * loadImage loads the image, sets size defaults for the device, and, if the script file exists,
 * reads the "DefaultUI" section and draws the page's script lines. Each script line is a
 * "|"-separated command that draws a title, text, pinyin, memo or image and usually moves a row
 * counter down. Sizes, offsets and the enc flag are shared fields, so a SetUI command changes
 * every line drawn after it on that page.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.BaseDB;

import java.util.ArrayList;
import java.util.List;

public class PageTextView extends PageView {

    public PageTextView(Context context, int w, int h, String bookId) {
        super(context, w, h);
        this.bookId = bookId;
    }

    /**
     * Scale relative to a 640-pixel-wide screen, read once when the view is built; on a 1080-wide
     * screen it is 1.6875, and sizes below are multiplied by twice that.
     */
    float scale = anUtils.ScreenWidth / 640.0f;

    Bitmap loadImage(int pageIdx) {
        String filename = LocalDB.getPageImage(pageIdx);
        Bitmap bmp = scaleFileOrRes(anUtils.AppPath + filename, filename, frame.width, frame.height);
        // deviceType is 0 for a pad, 1 for isPhoneX and 2 otherwise; getDeviceParam uses it to
        // pick an entry from comma-separated settings.
        deviceType = anUtils.isPad() ? 0 : anUtils.isPhoneX() ? 1 : 2;
        rowHeight = anUtils.isPad() ? 22 : anUtils.isPhoneX() ? 38 : 28;
        titleSize = anUtils.isPad() ? 18 : anUtils.isPhoneX() ? 35 : 27;
        textSize = anUtils.isPad() ? 17 : anUtils.isPhoneX() ? 30 : 25;
        pySize = anUtils.isPad() ? 8 : anUtils.isPhoneX() ? 13 : 12;
        int memo = anUtils.isPad() ? 10 : anUtils.isPhoneX() ? 15 : 14;
        // The compound assignment truncates back to int: with scale 1.6875 on a non-pad, non-X
        // phone, rowHeight 28 becomes 28 * 3.375 = 94.5, stored as 94.
        rowHeight *= (scale * 2);
        titleSize *= (scale * 2);
        textSize *= (scale * 2);
        pySize *= (scale * 2);
        memoSize = (int) (memo * scale * 2);

        String scriptFile = anUtils.AppPath + String.format("%s_script.txt", bookId);
        // Without "<bookId>_script.txt" the page is shown as the plain image.
        if (!FileCls.fileExists(scriptFile))
            return bmp; //nodata

        // loadUISet must run before loadText, because it sets the enc flag and the sizes that
        // loadText draws with.
        loadUISet(scriptFile, "DefaultUI");
        loadText(bmp, scriptFile, pageIdx);
        return bmp;
    }

    String bookId;
    public int deviceType;
    public int rowHeight;
    public int titleSize;
    public int textSize;
    public int pySize;
    public int memoSize;
    boolean enc;
    String filename;

    public int textOffset;
    public int pyOffset;
    int titleColor;
    int textColor;
    int pyColor;

    /**
     * Each space-separated syllable is left-justified to at least 6 characters and "-" becomes
     * nine spaces, so "ni hao" gives "ni    hao   ".
     */
    String formatPinyin(String py) {
        String ret = "";
        String[] ls = StrCls.splitString(py, " ");
        for (int i = 0, size = ls.length; i < size; i++) {
            if (ls[i].equals("-"))
                ret += "         ";
            else
                ret += String.format("%-6s", ls[i]);
        }
        return ret;
    }

    /**
     * Tokens alternate pinyin and text; this keeps the even-indexed ones, so "ni 你 hao 好" gives
     * "ni    hao   ". An unpaired last token is dropped because the loop runs length / 2 times.
     */
    String getPinyin(String py) {
        String ret = "";
        String[] ls = StrCls.splitString(py, " ");
        for (int i = 0, size = ls.length / 2; i < size; i++) {
            if (ls[i * 2].equals("-"))
                ret += "         ";
            else
                ret += String.format("%-6s", ls[i * 2]);
        }
        return ret;
    }

    /**
     * Keeps the odd-indexed tokens of the same pinyin/text pairs, each followed by one space, so
     * "ni 你 hao 好" gives "你 好 ".
     */
    String getText(String py) {
        String ret = "";
        String[] ls = StrCls.splitString(py, " ");
        for (int i = 0, size = ls.length / 2; i < size; i++) {
            if (ls[i * 2 + 1].equals("-"))
                ret += "         ";
            else
                ret += String.format("%s ", ls[i * 2 + 1]);
        }
        return ret;
    }

    // A setting is either one value or a comma-separated list indexed by device type.
    int getDeviceParam(String filename, String section, String varname, int deviceType, int valDefaut) {
        String val = LocalDB.getScriptSet(section, varname, "");
        if (StrCls.isEmpty(val)) return valDefaut;

        // A single value such as "20" is scaled to 2 * 20 * 1.6875 = 67 (67.5 truncated). A list
        // is indexed by deviceType and its entry is scaled the same way. The default comes back
        // unscaled, because callers pass sizes that are already scaled.
        String[] ls = StrCls.splitString(val, ",", 3);
        if (ls.length == 1)
            return (int) (2 * StrCls.strToInt(val, valDefaut) * scale);
        // An index outside the list or an empty entry falls back to the default.
        if (deviceType < 0 || deviceType >= ls.length)
            return valDefaut;

        if (StrCls.isEmpty(ls[deviceType]))
            return valDefaut;
        return (int) (2 * StrCls.strToInt(ls[deviceType], valDefaut) * scale);
    }

    void showImage(String filename, float x, float y, float w, float h, Canvas can) {
        // Side images come from BaseDB.DataPath and are scaled to w by h at (x, y). Page
        // backgrounds come from AppPath instead.
        BmpDraw(can, scaleFileOrRes(BaseDB.DataPath + filename, filename, w, h), x, y);
    }

    /**
     * x is the centre of the row, so the text box starts at x - w / 2. textBold is set on every
     * call because it is a field that stays set between draws.
     */
    void showTitle(String str, float x, float y, float w, float h, Canvas can) {
        textBold = true;
        TextOut(str, can, x - w / 2.0f, y, w, titleColor, titleSize, 0);
    }

    void showText(String str, float x, float y, float w, float h, Canvas can) {
        textBold = true;
        TextOut(str, can, x - w / 2.0f, y, w, textColor, textSize, 0);
    }

    void showPinyin(String py, float x, float y, float w, float h, Canvas can) {
        textBold = false;
        TextOut(py, can, x - w / 2.0f, y, w, pyColor, pySize, 0);
    }

    /**
     * Greedy wrap by glyph width: widths from Paint.getTextWidths are summed, and the character
     * that pushes the total past width starts the next line. For example, with width 100 and
     * 40-pixel glyphs, the totals run 40, 80, 120, so each line holds two characters. Empty text
     * leaves tw at 0 and returns an empty list.
     */
    List<String> getTextList(String text, int width, int size) {
        List<String> lines = new ArrayList<String>();
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setTypeface(Typeface.SANS_SERIF);

        int start = 0, end = text.length();
        float[] widths = new float[end];
        paint.getTextWidths(text, widths);
        float tw = 0, textWidth;
        for (int i = 0; i < end; i++) {
            textWidth = widths[i];
            tw += textWidth;
            if (tw > width) {
                lines.add(text.substring(start, i));
                start = i;
                tw = textWidth;
            }
        }
        if (tw > 0)
            lines.add(text.substring(start, end));
        return lines;
    }

    void showMultText(String text, float x, float y, float w, float h, Canvas can) {
        textBold = false;
        textOmit = false;
        if (StrCls.isEmpty(text)) return;

        // Each CRLF-separated paragraph is wrapped on its own, and idx keeps counting rows across
        // paragraphs.
        String[] texts = StrCls.splitString(text, "\r\n");
        List<String> sText;
        int idx = 0;
        for (int i = 0; i < texts.length; i++) {
            sText = getTextList(texts[i], (int) w, memoSize);
            for (int l = 0, size = sText.size(); l < size; l++) {
                // Rows are memoSize + 5 apart, with the first row memoSize / 2 below y. With
                // memoSize 50 and y 100 the rows fall at 125, 180 and 235.
                float rowY = y + memoSize / 2 + idx * (memoSize + 5);
                TextOut(sText.get(l), can, x, rowY, frame.width, Color.BLACK, memoSize, -1);
                idx++;
            }
        }
    }

    /**
     * The current field values serve as defaults, so a section overrides only the keys it names.
     * Enc is read from the System section and defaults to true.
     */
    void loadUISet(String scriptFile, String secSet) {
        filename = scriptFile;
        enc = FileCls.readIniFile(filename, "System", "Enc", true);
        rowHeight = getDeviceParam(filename, secSet, "RowHeight", deviceType, rowHeight);
        titleSize = getDeviceParam(filename, secSet, "TitleSize", deviceType, titleSize);
        textSize = getDeviceParam(filename, secSet, "TextSize", deviceType, textSize);
        pySize = getDeviceParam(filename, secSet, "PinyinSize", deviceType, pySize);
        memoSize = getDeviceParam(filename, secSet, "MemoSize", deviceType, memoSize);
        textOffset = getDeviceParam(filename, secSet, "textOffset", deviceType, textOffset);
        pyOffset = getDeviceParam(filename, secSet, "pyOffset", deviceType, pyOffset);
    }

    /**
     * Non-positive sizes are replaced with fixed fallbacks so that nothing is drawn with size 0.
     */
    void loadText(Bitmap bmp, String scriptFile, int pageIdx) {
        if (titleSize <= 0) titleSize = 35;
        if (textSize <= 0) textSize = 30;
        if (pySize <= 0) pySize = 13;
        if (memoSize <= 0) memoSize = 15;
        if (rowHeight <= 0) rowHeight = 40;

        titleColor = Color.BLACK;
        textColor = 0xFFA52A2A;
        pyColor = Color.BLACK;
        Canvas can = new Canvas(bmp);
        List<String> strs = new ArrayList<String>();

        // strs receives the lines of section "Page<pageIdx>", and count is how many there are.
        int count = LocalDB.getBookScript(String.format("Page%d", pageIdx), strs);
        int idx = 0;
        int y = 30;
        for (int i = 0; i < count; i++) {
            String line = strs.get(i);
            // Blank lines are skipped, and so is any line containing "//" anywhere.
            if (StrCls.isEmpty(line) || StrCls.find(line, "//")) continue;
            String[] ls = StrCls.splitString(line, "|", 10);

            // Row position is 30 + rowHeight * idx; with rowHeight 94 and two rows used, y is 218.
            // Image and SetUI lines do not advance idx, and None leaves an empty row.
            y = 30 + rowHeight * idx;
            if (StrCls.compareCase(ls[0], "Text") == 0) {
                String txt = enc ? StrCls.DecryptString(ls[1], "") : ls[1];
                showText(txt, frame.width / 2.0F + textOffset, y, frame.width, rowHeight, can);
                idx++;
            } else if (StrCls.compareCase(ls[0], "Pinyin") == 0) {
                String txt = enc ? StrCls.DecryptString(ls[1], "") : ls[1];
                String py = formatPinyin(txt);
                // The optional third field shifts this pinyin row horizontally; pyOffset is used
                // when that field is not a number.
                int offset = StrCls.strToInt(ls[2], pyOffset);
                showPinyin(py, frame.width / 2.0F + textOffset + offset, y, frame.width, rowHeight, can);
                idx++;
            } else if (StrCls.compareCase(ls[0], "Title") == 0) {
                String title = enc ? StrCls.DecryptString(ls[1], "") : ls[1];
                showTitle(title, frame.width / 2.0F, y, frame.width, rowHeight, can);
                idx++;
            } else if (StrCls.compareCase(ls[0], "Memo") == 0) {
                // Memo lines are "Memo|rows|text". The row count reserves space (default 1)
                // whatever the wrapped text actually needs, and "<br>" becomes CRLF so
                // showMultText breaks there. The text is drawn with a 50-pixel margin on each
                // side.
                int lines = StrCls.strToInt(ls[1], 1);
                String memo = enc ? StrCls.DecryptString(ls[2], "") : ls[2];
                memo = memo.replaceAll("<br>", "\r\n");
                showMultText(memo, 50, y, frame.width - 100, rowHeight * lines, can);
                idx += lines;
            } else if (StrCls.compareCase(ls[0], "PyText") == 0) {
                String text = enc ? StrCls.DecryptString(ls[1], "") : ls[1];
                String py = getPinyin(text);
                int offset = StrCls.strToInt(ls[2], pyOffset);
                showPinyin(py, frame.width / 2.0F + textOffset + offset, y, frame.width, rowHeight, can);
                text = getText(text);
                showText(text, frame.width / 2.0F + textOffset, y + rowHeight, frame.width, rowHeight, can);
                idx += 2;
            } else if (StrCls.compareCase(ls[0], "Image") == 0) {
                // The third field is "x,y,w,h" in absolute pixels. The local rowHeight here
                // shadows the field only inside this branch.
                String[] s = StrCls.splitString(ls[2], ",", 4);
                int x = StrCls.strToInt(s[0]);
                int rowY = StrCls.strToInt(s[1]);
                int rowWidth = StrCls.strToInt(s[2]);
                int rowHeight = StrCls.strToInt(s[3]);
                showImage(ls[1], x, rowY, rowWidth, rowHeight, can);
            } else if (StrCls.compareCase(ls[0], "SetUI") == 0) {
                // The new section applies to the rest of this page; the next loadImage resets the
                // defaults and rereads DefaultUI.
                loadUISet(scriptFile, ls[1]);
            } else if (StrCls.compareCase(ls[0], "None") == 0)
                idx++;
        }
    }
}
