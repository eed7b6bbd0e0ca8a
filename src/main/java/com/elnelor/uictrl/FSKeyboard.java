/*
 * Builds an on-screen QWERTY keyboard as one image view. The constructor lays out KeyButton
 * objects in four rows, refresh paints them all into one bitmap, and OnTouchDown hit-tests the
 * list and passes the key to KeyClick. KeyClick keeps the typed string and cycles three layouts by
 * relabelling the letter keys through setKeyboard. Listeners read the key from the view's tag; the
 * confirm key notifies them, clears the text and hides the keyboard.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;

import java.util.ArrayList;
import java.util.List;

public class FSKeyboard extends FSView {
    private View.OnClickListener onEdit;
    private View.OnClickListener onClick;

    /**
     * Each press of the switch key moves status 0 to 1 to 2 and back to 0, and setKeyboard picks
     * the key labels by comparing against these values.
     */
    public static int statusLowerCase = 0; //小写
    public static int statusUpperCase = 1; //大写
    public static int statusNumber = 2;  //数字符号
    /**
     * When true, lower-case mode shows ü on the key that otherwise reads v.
     */
    public boolean pinYin = false;

    private int status = statusLowerCase;   //当前键盘状态
    /**
     * btnWidth and btnHeight are static, so building any keyboard overwrites the sizes used by
     * every instance.
     */
    static int edge = 5;
    static int btnWidth;
    static int btnHeight;
    private String text;                   //输入的字符串
    public int backColor;

    /**
     * Order matters: indices 0 to 25 are the letter keys row by row, which setKeyboard relabels by
     * position, and the four function keys follow them.
     */
    List<KeyButton> btnList = new ArrayList<KeyButton>();
    KeyButton btnCap, btnBack, btnSpace, btnReturn;

    public FSKeyboard(Context context, CGRect vrect, String NomalBmp, String PushBmp, String SpaceNormalBmp, String SpacePusBmp, ConstraintLayout lay) {
        super(context, vrect, lay.getId());
        text = "";
        status = statusLowerCase;
        fontSize = 18;

        // For a 500 by 200 rect, btnWidth is (500 - 10) / 10 = 49 and btnHeight 47. start is half
        // of what the seven third-row letters leave: (490 - 343) / 2 = 73, which is also the width
        // of the switch, back and confirm keys.
        btnWidth = (int) ((vrect.width - 2 * edge) / 10);    //10个钮
        btnHeight = (int) ((vrect.height - 2 * edge) / 4);   //4行
        int start = (int) ((vrect.width - 2 * edge - 7 * btnWidth) / 2);

        // In the example, 500 - 10 - 146 = 344 remains between the side keys, and this becomes the
        // space bar's width.
        int Keywid = (int) vrect.width - 2 * edge - 2 * start;

        backColor = 0xffd0d6da;

        //第1行: qwertyuiop
        for (int i = 0; i < 10; i++) {
            String name = String.valueOf("qwertyuiop".charAt(i));
            int x = edge + i * btnWidth;
            int y = edge;
            // Keys are 3 pixels smaller than their cells so that neighbours show a gap.
            KeyButton button = showButton(name, x, y, btnWidth - 3, btnHeight - 3, NomalBmp, PushBmp);
            btnList.add(button);
        }
        //第2行: asdfghjkl
        int start2 = (int) (vrect.width - 9 * btnWidth) / 2;
        for (int i = 0; i < 9; i++) {
            String name = String.valueOf("asdfghjkl".charAt(i));
            int x = start2 + i * btnWidth;
            int y = edge + btnHeight;
            KeyButton button = showButton(name, x, y, btnWidth - 3, btnHeight - 3, NomalBmp, PushBmp);
            btnList.add(button);
        }
        //第3行: zxcvbnm  前有切换钮
        for (int i = 0; i < 7; i++) {
            String name = String.valueOf("zxcvbnm".charAt(i));
            int x = edge + start + i * btnWidth;
            int y = edge + 2 * btnHeight;
            KeyButton button = showButton(name, x, y, btnWidth - 3, btnHeight - 3, NomalBmp, PushBmp);
            btnList.add(button);
        }
        //第3行切换钮: 切换 退格
        btnCap = showButton("切换", edge, edge + 2 * btnHeight, start, btnHeight - 3, NomalBmp, PushBmp);
        btnCap.setKey("switch");
        btnList.add(btnCap);
        btnBack = showButton("退格", edge + 7 * btnWidth + start, edge + 2 * btnHeight, start, btnHeight - 3, NomalBmp, PushBmp);
        btnBack.setKey("back");
        btnList.add(btnBack);
        //第4行: 空格, 确定
        btnSpace = showButton("空格", edge + start, edge + 3 * btnHeight, Keywid, btnHeight - 3, SpaceNormalBmp, SpacePusBmp);
        btnSpace.setKey(" ");
        btnList.add(btnSpace);
        // In the example, confirm starts right after the space bar, at 5 + 73 + 344 = 422.
        btnReturn = showButton("确定", edge + start + Keywid, edge + 3 * btnHeight, start, btnHeight - 3, NomalBmp, PushBmp);
        btnReturn.setKey("return");
        btnList.add(btnReturn);

        //触屏事件
        this.setOnTouchListener(onTouchClick);
        lay.addView(this);
        refresh();
    }

    KeyButton showButton(String name, int x, int y, int wid, int hig, String NomalBmp, String PushBmp) {
        Bitmap bmp1 = scaleImage(NomalBmp, wid, hig);
        Bitmap bmp2 = scaleImage(PushBmp, wid, hig);

        CGRect crect = new CGRect(x, y, wid, hig);
        KeyButton button = new KeyButton(crect, name, bmp1, bmp2);
        return button;
    }

    //按状态设置键盘上的字符
    public void setKeyboard(int tag) {
        // The default is the numbers-and-symbols set. Every string must hold exactly 26
        // characters, because each index 0 to 25 sets both the caption and the key of the button
        // at that position.
        String str = "1234567890,.;:?!@#$'&*()-+";
        if (tag == statusLowerCase) str = pinYin ? "qwertyuiopasdfghjklzxc\u00fcbnm" : "qwertyuiopasdfghjklzxcvbnm";
        else if (tag == statusUpperCase) str = "QWERTYUIOPASDFGHJKLZXCVBNM";
        for (int i = 0; i < 26; i++) {
            char c = str.charAt(i);
            KeyButton button = btnList.get(i);
            button.setText(String.valueOf(c));
            button.setKey(String.valueOf(c));
        }
        refresh();
    }

    //输入时按下处理
    void KeyClick(String key) {
        // switch and back fall through to the shared onClick call at the end. return calls onClick
        // itself and exits early, so the listener sees it once.
        if (key.equals("switch")) {
            status = (status + 1) % 3;   //有3种切换方式
            setKeyboard(status);
        } else if (key.equals("back")) {
            if (text.length() > 0) text = text.substring(0, text.length() - 1);
        } else if (key.equals("return")) {
            if (onClick != null) {
                this.setTag(key);
                onClick.onClick(this);
            }
            // The text is cleared only after the listener runs, so the listener can still read the
            // finished string with getText.
            text = "";
            this.setVisible(false);
            return;
        } else {
            // Ordinary keys, space included, are appended and then reported to onEdit and
            // afterwards to onClick.
            text += key;
            if (onEdit != null) {
                this.setTag(key);
                onEdit.onClick(this);
            }
        }
        if (onClick != null) {
            this.setTag(key);
            onClick.onClick(this);
        }
    }

    void refresh() {
        Bitmap tempBmp = Bitmap.createBitmap(frame.Width(), frame.Height(), Bitmap.Config.ARGB_8888);    //新建一个空位图
        Canvas canvas = new Canvas(tempBmp);
        canvas.drawColor(Color.LTGRAY);

        for (int i = 0; i < btnList.size(); i++) {
            KeyButton button = btnList.get(i);
            BmpDraw(canvas, button.getBmp(), button.frame.x, button.frame.y);
            TextOut(button.getText(), canvas, button.frame.x, button.frame.y + button.frame.height / 2 - 5, button.frame.width, Color.BLACK, fontSize, 0);
        }
        setImageBitmap(tempBmp);
    }

    /**
     * The first button containing the point is marked pushed and redrawn before KeyClick runs. A
     * touch in a gap returns false.
     */
    public boolean OnTouchDown(int x, int y) {
        for (int i = 0; i < btnList.size(); i++) {
            KeyButton button = btnList.get(i);
            button.push = false;
            if (button.frame.inRect(x, y)) {
                button.push = true;
                refresh();   //将点中的按钮显示缩小
                KeyClick(button.getKey());

                return true;
            }
        }
        return false;
    }

    public boolean OnTouchUp(int x, int y) {
        for (int i = 0; i < btnList.size(); i++) {
            KeyButton button = btnList.get(i);
            button.push = false;
        }
        refresh();

        return false;
    }

    public String getText() { return text; }
    public void setText(String tex) { this.text = tex; }

    View.OnTouchListener onTouchClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x, y;
            x = (int) event.getX();
            y = (int) event.getY();

            // Only down events go through DP before hit-testing. OnTouchUp ignores its coordinates
            // and just releases every button.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                CGPoint pt = DP(x, y);
                OnTouchDown(pt.x, pt.y);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                 OnTouchUp(x, y);
            }
            // Returning true for every event keeps the later move and up events coming to this
            // listener.
            return true;
        }
    };

    public void setOnKeyClick(View.OnClickListener l) {
        onClick = l;
    }

    public void setOnEdit(View.OnClickListener l) {
        onEdit = l;
    }

}
