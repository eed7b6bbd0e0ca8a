/*
 * Shows one book's cover and title and lists its lessons, loaded from the local database for the
 * book id passed in as the first parameter. Each lesson row's tag is read as its index into
 * kvList. A click on an unlocked row opens AILessonActivity with the lesson's value as title, the
 * book id, and the lesson's key as lesson id. checkLock decides both the lock icon drawn at load
 * time and whether a click is refused with a hint message.
 */
package com.elnelor.ulovebb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AppData;
import com.elnelor.common.KEY_VALUE;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;

import java.util.ArrayList;
import java.util.List;

public class AIBookActivity extends fsActivity {

    LocalDatabase LocalDB;

    Button btnBack;
    ImageView imgBook;
    TextView textBook;
    RecyclerView lessonList;
    SimListAdapter lessonListAdapter;

    String bookId;
    List<KEY_VALUE> kvList = new ArrayList<>();

    /**
     * Lessons with an index above this are locked while pay is false; with 100, indices 0 to 100
     * are free and 101 onward are locked.
     */
    int freeLesson = 100;
    boolean pay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ai_book);

        btnBack = this.findViewById(R.id.btnBack);
        imgBook = this.findViewById(R.id.imgBook);
        textBook = this.findViewById(R.id.textBook);
        lessonList = this.findViewById(R.id.lessonList);

        getParam();
        bookId = Param1;
        String title = Param2;
        LocalDB = GlobalCache.LocalDB;

        btnBack.setOnClickListener(onbtnBackClick);

        String bookImg = bookId + "_icon.jpg";
        setImage(imgBook, bookImg);
        textBook.setText(title);

        initLessonList(lessonList);
    }

    View.OnClickListener onLessonItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is parsed as the row's index into kvList, which holds the lessons in the
            // same order the rows were added.
            int n = StrCls.strToInt(v.getTag().toString());

            if (checkLock(n)) {
                String hint = AppData.getAppInfo("hintLesson");
                msgDlg(hint);
                return;
            }

            showActivity(AILessonActivity.class, 0,kvList.get(n).val,bookId,kvList.get(n).key);
        }
    };

    private void initLessonList(RecyclerView recyclerView) {
        lessonListAdapter = new SimListAdapter(this, onLessonItemClick);
        lessonListAdapter.showIcon = false;
        recyclerView.setAdapter(lessonListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        kvList = LocalDB.loadAILesson(bookId);
        for (int i = 0; i < kvList.size(); i++) {
            KEY_VALUE kv = kvList.get(i);
            String lock = "";
            if (checkLock(i)) {
                lock = "lock.png";
            }
            // The lesson's value is the row text; a locked lesson gets the lock image, an open one
            // an empty string.
            lessonListAdapter.addItem(kv.val, lock, "", true);
        }
    }

    boolean checkLock(int lessonId) {
        if (pay) {
            return false;
        }
        if (lessonId > freeLesson) {
            return true;
        }
        return false;
    }

}
