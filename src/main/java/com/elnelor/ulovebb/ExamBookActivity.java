/*
 * Shows the current book's papers as a list and sends the picked one on to the next screen.
 * onCreate points the shared exam database at the book chosen in LocalDB. It then fills paperList
 * either with the exam papers of a math book or with one unlocked entry per lesson of any other
 * book. The adapter shows that same list, and each row's tag holds its position, which the click
 * listeners use to index paperList. Locked rows only show a hint; other picks copy state into
 * LocalDB or examDB before opening WordActivity or ExamReadyActivity.
 */
package com.elnelor.ulovebb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ai.AppData;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.ExamDatabase;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.EXAM_PAPER;
import com.elnelor.struct.LESSON_INFO;

import java.util.ArrayList;
import java.util.List;

public class ExamBookActivity extends fsActivity {
    /**
     * Owned by the activity and handed to the adapter by reference in setData, so bound row
     * positions and clicked positions index the same entries.
     */
    private List<EXAM_PAPER> paperList = new ArrayList<EXAM_PAPER>();

    Button btnBack;
    ImageView	imgBook;
    TextView	textBook;
    RecyclerView	lessonList;

    LessonListAdapter lessonListAdapter;

    LocalDatabase	LocalDB;
    ExamDatabase	examDB;
    /**
     * Number of entries loaded into paperList by onCreate, from either branch.
     */
    int paperCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_book);

        btnBack = (Button)findViewById(R.id.btnBack);
        imgBook = (ImageView)findViewById(R.id.imgBook);
        textBook = (TextView)findViewById(R.id.textBook);
        lessonList = (RecyclerView)findViewById(R.id.lessonList);

        // The databases are shared through GlobalCache, so the book id, name and exam config set
        // here are the state the next screens work from.
        LocalDB = GlobalCache.LocalDB;
        examDB = GlobalCache.examDB;
        examDB.init(anUtils.AppPath);
        examDB.bookId = LocalDB.getBookId();
        examDB.bookName = LocalDB.bookName;
        examDB.openExamConfig(LocalDB.getBookId());

        btnBack.setOnClickListener(onbtnBackClick);
        // The cover image file name is the book id followed by _icon.jpg.
        String bookImg = examDB.bookId + "_icon.jpg";
        setImage(imgBook, bookImg);
        textBook.setText(examDB.bookName);

        // Must run before setData at the end of onCreate, since it is what creates
        // lessonListAdapter.
        initLessonList(lessonList);
        if (LocalDB.isMathBook()) {
            paperCount = examDB.getPaperList(LocalDB.getBookId(), paperList);
        } else {
            LocalDB.openBookConfig(LocalDB.getBookId());
            // For a non-math book, each lesson becomes one unlocked paper in lesson order, shown
            // as title and subject joined by a space; onLessonItemClick relies on this order when
            // it reads the lesson at the same position.
            List<LESSON_INFO> list = LocalDB.getLessonList();
            for(int i=0; i< list.size(); i++) {
                LESSON_INFO item = list.get(i);
                EXAM_PAPER paper = new EXAM_PAPER();
                paper.displayName = item.title + " " + item.subject;
                paper.title = item.title;
                paper.lock = false;
                paperList.add(paper);
            }
            paperCount = paperList.size();
        }
        lessonListAdapter.setData(paperList);
    }

    private void initLessonList(RecyclerView lessonList) {
        lessonListAdapter = new LessonListAdapter(this, onLessonItemClick);
        lessonList.setAdapter(lessonListAdapter);
        lessonList.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        lessonList.addItemDecoration(itemDecoration);
    }

    class LessonListAdapter extends RecyclerView.Adapter<ExamBookActivity.ListViewHolder> {
        private LayoutInflater inflater;

        private List<EXAM_PAPER> itemList = new ArrayList<EXAM_PAPER>();
        /**
         * A value of -1 leaves every row unhighlighted; only a row whose position equals it gets
         * the blue background and selected state.
         */
        private int selectedItem = -1;

        private View.OnClickListener mOnItemClickLitener;
        public LessonListAdapter(Context context, View.OnClickListener listener) {
            inflater = LayoutInflater.from(context);
            mOnItemClickLitener = listener;
        }

        @Override
        public @NonNull
        ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.lesson_item_ch, parent, false);
            return new ListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, final int position) {
            EXAM_PAPER item = itemList.get(position);
            holder.textTitle.setText(item.displayName);
            // The lock icon shows only for locked papers; the page text and word button of the row
            // layout are always hidden here.
            setViewVisible(holder.imgLock, item.lock);
            setViewVisible(holder.textPage, false);
            setViewVisible(holder.btnWord, false);

            // The position tag is how the activity's listeners find the tapped paper, since they
            // receive only the row view.
            holder.itemView.setTag(position);
            if (position == selectedItem) {
                holder.itemView.setBackgroundColor(0x600000FF);
                holder.itemView.setSelected(true);
            }
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickLitener != null)
                            mOnItemClickLitener.onClick(v);
                    }
                });
            }
        }

        public void addItem(EXAM_PAPER item) {
            itemList.add(item);
        }

        public void setData(List<EXAM_PAPER> list) {
            // Keeps the caller's list rather than copying it.
            itemList = list;
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }
    }
    class ListViewHolder extends RecyclerView.ViewHolder {
        ImageView imgLock;
        TextView textTitle;
        TextView textPage;
        Button btnWord;

        public ListViewHolder(View v) {
            super(v);
            imgLock = (ImageView)v.findViewById(R.id.imgLock);
            textTitle = (TextView)v.findViewById(R.id.textTitle);
            textPage = (TextView)v.findViewById(R.id.textPage);
            btnWord = (Button)v.findViewById(R.id.btnWord);
        }
    }

    View.OnClickListener onLessonItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A locked row stops here after the hint is shown.
            int position = StrCls.strToInt(v.getTag().toString());
            if (checkLessonLock(position))
                return;

            // Non-math books go to word practice: the lesson title and the unit of the lesson at
            // the same position are set before the word config is opened, with the test category
            // set to unit.
            if (!LocalDB.isMathBook()) {
                LocalDB.getUIInfo();
                LocalDB.lessonName = paperList.get(position).title;
                LocalDB.curUnit = LocalDB.getLessonList().get(position).unit;
                LocalDB.setWordLesson(paperList.get(position).title);
                LocalDB.openWordConfig(LocalDB.getBookId());
                LocalDB.testCategory = LocalDatabase.TC_UNIT;
                showActivity(WordActivity.class, 0);
                return;
            }

            // Math papers copy their fields into examDB, and unitIndex records the row position,
            // which ExamReadyActivity passes on when it builds a new paper.
            EXAM_PAPER paper = paperList.get(position);
            examDB.paperDisplayName = paper.displayName;
            examDB.paperTitle = paper.title;
            examDB.paperType = paper.paperType;
            examDB.paperQuestCount = paper.count;
            examDB.unitIndex = position;

            // The two special practice papers open only when examDB holds stored questions of the
            // matching kind, mark or error; with a count of zero or less a message is shown and
            // nothing opens.
            if (examDB.paperTitle.equals("重点题目练习")) {
                int count = examDB.getExamRecQuestCount("mark");
                if (count <= 0) {
                    msgDlg("您还没有标记重点题目");
                    return;
                }
            } else if (examDB.paperTitle.equals("错题重做练习")) {
                int count = examDB.getExamRecQuestCount("error");
                if (count <= 0) {
                    msgDlg("您没有做错的题目");
                    return;
                }
            }
            showActivity(ExamReadyActivity.class, 0);
        }
    };

    /**
     * Same lock check and word setup as the non-math branch of onLessonItemClick, but it opens
     * TestReadyActivity, and any exception is printed rather than thrown.
     */
    View.OnClickListener onListWordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int position = StrCls.strToInt(v.getTag().toString());
                if (checkLessonLock(position))
                    return;

                LocalDB.getUIInfo();
                LocalDB.setWordLesson(paperList.get(position).title);
                LocalDB.openWordConfig(LocalDB.getBookId());
                LocalDB.testCategory = LocalDatabase.TC_UNIT;
                showActivity(TestReadyActivity.class, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns true, after showing the hint text from AppData, when the paper at position is
     * locked; callers return at once on true.
     */
    boolean checkLessonLock(int position) {
        if (!paperList.get(position).lock)
            return false;

        String text = AppData.getAppInfo("hintLesson");
        msgDlg(text);
        return true;
    }
}
