/*
 * Builds the screen where a learner picks a practice order and a test type before a test starts.
 * The title, three order buttons and one button per test type are laid out in code on the
 * binding's back layout. Each choice is written into the shared LocalDatabase held in GlobalCache,
 * and TestActivity, launched by onbtnTestClick, reads it from there. onCreate also loads the
 * current unit's word list and initialises the dictionary before any test can be chosen.
 */
package com.elnelor.ulovebb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.uictrl.FSKeyboard;
import com.elnelor.ulovebb.databinding.ActivityTestReadyBinding;

import java.util.ArrayList;
import java.util.List;

public class TestReadyActivity extends fsActivity {
    ActivityTestReadyBinding binding;
    LocalDatabase LocalDB;
    List<Button> btnStyle = new ArrayList<>();
    FSKeyboard keyboard;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_test_ready);

        LocalDB = GlobalCache.LocalDB;
        Button btn;
        int y = 180, left = 0;

        // 标题
        String bookName = StrCls.isEquals(LocalDB.curUnit, "all") ? "全册练习" : LocalDB.getUnitName(LocalDB.getBookId(), LocalDB.curUnit) + "单元练习";
        binding.textTitle.setText(bookName);
        binding.textGroup.setVisibility(View.INVISIBLE);
        binding.textBook.setVisibility(View.INVISIBLE);
        binding.imageView8.setVisibility(View.INVISIBLE);
        binding.btnBack.setOnClickListener(onbtnBackClick);

        // 顺序，随机，错题
        left = centerX() - 90;
        // The three order buttons sit 90 apart around the horizontal centre at the same y. Each
        // tag holds its index as text, which onbtnStyleClick turns back into an int.
        btn = showRoundedButton("顺序", left, y, 80, 40, -1006787, R.drawable.longbutton_n, binding.backLayout, true);
        btn.setTag(StrCls.intToStr(0));
        btn.setOnClickListener(onbtnStyleClick);
        btnStyle.add(btn);

        left = centerX();
        btn = showRoundedButton("随机", left, y, 80, 40, -1006787, R.drawable.longbutton_n, binding.backLayout, true);
        btn.setTag(StrCls.intToStr(1));
        btn.setOnClickListener(onbtnStyleClick);
        btnStyle.add(btn);

        left = centerX() + 90;
        btn = showRoundedButton("错题", left, y, 80, 40, -1006787, R.drawable.longbutton_n, binding.backLayout, true);
        btn.setTag(StrCls.intToStr(2));
        btn.setOnClickListener(onbtnStyleClick);
        btnStyle.add(btn);

        // Order 0 is preselected so styleIndex and examStyle hold a value even if the learner
        // never taps an order button.
        setStyleButtonBackground(0);
        LocalDB.styleIndex = 0;
        LocalDB.examStyle = "顺序";

        // testTypeText is split on '|' into at most 10 labels. The loop reads indexes 0 to
        // TT_READCH_WRITE, so the text must carry at least that many entries plus one. Buttons are
        // 60 apart from y 250, so the third lands at 370.
        String[] testList = StrCls.splitString(LocalDB.uiInfo.testTypeText, "|", 10);
        y = 250;
        for (int i = 0; i <= LocalDatabase.TT_READCH_WRITE; i++) {
            btn = showButton(testList[i], centerX(), y + i * 60, 200, 45, R.drawable.longbutton_n,
                    binding.backLayout);
            btn.setTag(StrCls.intToStr(i));
            btn.setOnClickListener(onbtnTestClick);
        }

        LocalDB.getWordList(LocalDB.curUnit);

        // 初始化词典
        LocalDB.initDic();
    }

    /**
     * Repaints every order button: the one at index gets the highlight colour and the rest get the
     * grey. An index outside the list leaves them all grey.
     */
    void setStyleButtonBackground(int index) {
        int cl;
        for (int i = 0; i < btnStyle.size(); i++) {
            cl = i == index ? -1006787 : -5592406;
            setButtonBackground(btnStyle.get(i), cl, 40f);
        }
    }

    View.OnClickListener OnKeyboardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String btnVal = v.getTag().toString();
                System.out.println(btnVal);
                System.out.println(keyboard.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnStyleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int index = StrCls.strToInt(v.getTag().toString());
                setStyleButtonBackground(index);
                LocalDB.styleIndex = index;
                // The name is taken from the same position as the tag, so tag "2" yields 错题. The
                // button order in onCreate must match this list.
                LocalDB.examStyle = StrCls.getParam("顺序,随机,错题", index, ",");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener OnSelectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int index = StrCls.strToInt(v.getTag().toString());
                System.out.println(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnSwitchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int index = StrCls.strToInt(v.getTag().toString());
                System.out.println(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnTestClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag set in onCreate is the test type index. It is stored before TestActivity
                // is launched.
                LocalDB.testType = StrCls.strToInt(v.getTag().toString());
                showActivity(TestActivity.class, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
