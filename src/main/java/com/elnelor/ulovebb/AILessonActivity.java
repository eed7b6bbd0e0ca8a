/*
 * Lists the questions of one lesson, each with a mark button, and can switch between all questions
 * and only marked ones. The list is rebuilt in onResume and on each filter toggle, so marks
 * changed on the answer screen show up on return. A row click hands the row index and the filter
 * through shared LocalDatabase fields to AnswerActivity, which reloads the list and opens at that
 * index. markList mirrors the stored marks for the questions shown and is kept in step with
 * LocalDB.setWordMark on every toggle.
 */
package com.elnelor.ulovebb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;

import java.util.ArrayList;
import java.util.List;

public class AILessonActivity extends fsActivity {

    LocalDatabase LocalDB;

    TextView textTitle;
    Button btnBack;
    ImageButton btnMark;
    RecyclerView lessonList;
    SimListAdapter lessonListAdapter;

    /**
     * Holds the questions in row order; row tags are read back as indexes into it.
     */
    List<String> questList = new ArrayList<>();
    List<String> markList = new ArrayList<>();

    String bookId;
    String lessonId;
    String title;

    int freeLesson = 1;
    boolean pay = false;
    boolean onlyMark = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ai_lesson);

        textTitle = this.findViewById(R.id.textTitle);
        btnBack = this.findViewById(R.id.btnBack);
        btnMark = this.findViewById(R.id.btnMark);
        lessonList = this.findViewById(R.id.lessonList);

        getParam();
        title = Param1;
        bookId = Param2;
        lessonId = Param3;
        LocalDB = GlobalCache.LocalDB;

        btnBack.setOnClickListener(onbtnBackClick);
        btnMark.setOnClickListener(onbtnShowMarkClick);

        textTitle.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLessonList(lessonList, onlyMark);
    }

    View.OnClickListener onLessonItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int n = StrCls.strToInt(v.getTag().toString());

            LocalDB.onlyMark = onlyMark;
            LocalDB.playIndex = n;
            // The book id goes out as the second parameter, which AnswerActivity takes as its
            // question type.
            showActivity(AnswerActivity.class, 0,title,bookId,lessonId);
        }
    };

    View.OnClickListener onLessonMarkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The mark state flips: a question already in markList is unmarked, any other is
            // marked, and the stored mark and the row icon follow the new state.
            int n = StrCls.strToInt(v.getTag().toString());
            String quest = questList.get(n);
            boolean mark = true;
            if (StrCls.isExists(quest, markList)) {
                mark = false;
            }

            if (mark) {
                markList.add(quest);
            }
            else {
                StrCls.deleteItem(quest, markList);
            }
            LocalDB.setWordMark(quest, mark);

            String icon = "word_mark_n.png";
            if (mark) {
                icon = "word_mark_p.png";
            }
            lessonListAdapter.setItemButton(n, icon, "");
        }
    };

    View.OnClickListener onbtnShowMarkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                onlyMark = !onlyMark;
                // The flipped flag is also what a later row click passes on to AnswerActivity, so
                // both screens load the same filtered list.
                initLessonList(lessonList, onlyMark);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * A fresh adapter replaces the old one on every call, so rows are never appended to a previous
     * list.
     */
    private void initLessonList(RecyclerView recyclerView, boolean showMark) {
        lessonListAdapter = new SimListAdapter(this, onLessonItemClick);
        lessonListAdapter.setButtonClickLitener(onLessonMarkClick);
        lessonListAdapter.showNum = true;
        recyclerView.setAdapter(lessonListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Dividers are added only once, since this runs again on every resume and filter toggle
        // and each added decoration would draw another line.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        lessonListAdapter.showIcon = false;

        questList = LocalDB.loadAIQuestList(bookId, lessonId, showMark);
        for (int i = 0; i < questList.size(); i++) {
            String quest = questList.get(i);
            String mark = "";

            boolean flag = false;
            // The stored mark decides: the answer screen may have set or cleared it.
            StrCls.deleteItem(quest, markList);
            if (LocalDB.isWordMark(quest)) markList.add(quest);
            if (StrCls.isExists(quest, markList)) {
                flag = true;
            }
            if (flag) {
                mark = "word_mark_p.png";
            }
            else {
                mark = "word_mark_n.png";
            }
            lessonListAdapter.addMarkItem(quest, mark);
        }
    }

}
