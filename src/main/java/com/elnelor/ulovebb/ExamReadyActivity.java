/*
 * Lists the papers for the entry chosen on ExamBookActivity, reading its title, question count and
 * unit index from the shared examDB. Ordinary titles show saved paper history and a New button.
 * The mark and error practice titles instead show numbered pages of stored questions and hide New.
 * New builds a paper from local question files, gives it the next free id, and posts it through
 * mHandler to onExamPaperResp, which saves it. Either that path or a tapped row sets
 * examDB.paperId and paperTitle before ExamTestActivity opens.
 */
package com.elnelor.ulovebb;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.common.StrCls;
import com.elnelor.data.ExamDatabase;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.EXAMHIS_PAPER;

import java.util.ArrayList;
import java.util.List;

public class ExamReadyActivity extends fsActivity {
    Button btnBack;
    Button btnDel;
    Button btnNew;
    TextView textTitle;
    RecyclerView	hisListView;

    int	hisCount;
    private List<EXAMHIS_PAPER> hisList = new ArrayList<EXAMHIS_PAPER>();
    HisListAdapter hisListAdapter;

    LocalDatabase	LocalDB;
    ExamDatabase	examDB;

    int questCount;
    /**
     * Most history rows fetched for the list; the id scan in onbtnNewClick fetches ten times as
     * many.
     */
    static int HIS_PAPER_MAX = 100;
    boolean delMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_ready);
        delMode = false;

        btnBack = (Button)findViewById(R.id.btnBack);
        btnDel = (Button)findViewById(R.id.btnDel);
        btnNew = (Button)findViewById(R.id.btnNew);
        textTitle = (TextView)findViewById(R.id.textTitle);
        hisListView = (RecyclerView)findViewById(R.id.hisListView);

        LocalDB = GlobalCache.LocalDB;
        examDB = GlobalCache.examDB;

        btnDel.setVisibility(View.INVISIBLE);
        btnBack.setOnClickListener(onbtnBackClick);
        btnNew.setOnClickListener(onbtnNewClick);
        textTitle.setText(examDB.paperDisplayName);

        // A paper whose question count is zero or less gets 10 questions per paper, which also
        // sizes the practice pages.
        questCount = examDB.paperQuestCount;
        if (questCount <= 0)
            questCount = 10;
        // The special practice titles hide the New button and list their stored questions as
        // papers instead of the history.
        if (examDB.paperTitle.equals("重点题目练习")) {
            btnNew.setVisibility(View.INVISIBLE);
            hisCount = addRecPapers("mark");
        } else if (examDB.paperTitle.equals("错题重做练习")) {
            btnNew.setVisibility(View.INVISIBLE);
            hisCount = addRecPapers("error");
        } else {
            btnNew.setVisibility(View.VISIBLE);
            hisCount = examDB.getPaperHisList(LocalDB.getBookId(),
                    examDB.paperTitle, hisList, HIS_PAPER_MAX);
        }

        // Creates hisListAdapter, so it must come before setData; hisList is then shared with the
        // adapter by reference.
        initExamHisList(hisListView);
        hisListAdapter.setData(hisList);
    }

    /**
     * Paper n of the stored mark or error questions holds questCount of them from question
     * (n-1)*questCount on, where ExamTestActivity starts it.
     */
    int addRecPapers(String type) {
        // Rounds up: 23 stored questions with questCount 10 give (23 + 9) / 10 = 3 papers with ids
        // 1, 2 and 3; none stored gives 0 and an empty list.
        int papers = (examDB.getExamRecQuestCount(type) + questCount - 1) / questCount;
        for (int i = 1; i <= papers; i++) {
            EXAMHIS_PAPER paper = new EXAMHIS_PAPER();
            paper.paperId = StrCls.intToStr(i);
            paper.title = examDB.paperTitle;
            hisList.add(paper);
        }
        return papers;
    }

    View.OnClickListener onbtnNewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The paper is drawn from the book's question files and handed to mHandler as the
            // reply "success|bookId|title|paperId||questions": five header fields, as it reads.
            showWaitInfo("正在生成试卷");
            List<String> paper = new ArrayList<String>();
            // The generated fields land in paper in order; index 2 is then overwritten with the
            // new id.
            examDB.getLocalExamPaper(LocalDB.getBookId(), examDB.paperTitle, examDB.unitIndex, questCount, paper);
            List<EXAMHIS_PAPER> all = new ArrayList<EXAMHIS_PAPER>();
            // The new id is one more than the highest numeric paperId among up to HIS_PAPER_MAX *
            // 10 saved papers, so saved ids 3 and 7 give 8, and no saved papers give 1.
            examDB.getPaperHisList("", "", all, HIS_PAPER_MAX * 10);
            int paperId = 0;
            for (EXAMHIS_PAPER saved : all)
                paperId = Math.max(paperId, StrCls.strToInt(saved.paperId));
            paper.set(2, StrCls.intToStr(paperId + 1));
            // Joined behind the success prefix, every field moves up one place, so index 1 becomes
            // iter[2] (title) and index 2 becomes iter[3] (paperId) in onExamPaperResp.
            paper.remove(4);
            // Posted rather than handled directly, so the reply is processed on a later pass of
            // this thread's message loop, after the wait info has been shown.
            mHandler.sendMessage(mHandler.obtainMessage(0, "success|" + StrCls.combineList(paper, "|", paper.size())));
        }
    };

    private void initExamHisList(RecyclerView hisListView) {
        hisListAdapter = new HisListAdapter(this, onLessonItemClick);
        hisListView.setAdapter(hisListAdapter);
        hisListView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        hisListView.addItemDecoration(itemDecoration);
    }

    class HisListAdapter extends RecyclerView.Adapter<ExamReadyActivity.ListViewHolder> {
        private LayoutInflater inflater;

        private List<EXAMHIS_PAPER> itemList = new ArrayList<EXAMHIS_PAPER>();
        /**
         * A value of -1 leaves every row unhighlighted.
         */
        private int selectedItem = -1;

        private View.OnClickListener mOnItemClickLitener;
        public HisListAdapter(Context context, View.OnClickListener listener) {
            inflater = LayoutInflater.from(context);
            mOnItemClickLitener = listener;
        }

        @Override
        public @NonNull
        ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.simple_item, parent, false);
            return new ListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, final int position) {
            EXAMHIS_PAPER item = itemList.get(position);
            // Rows show a fixed label followed by paperId, which for the practice pages is the
            // page number.
            holder.textTitle.setText("试卷" + item.paperId);
            setViewVisible(holder.textPage, false);

            // The tag is the row's index into hisList for onLessonItemClick.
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

        public void addItem(EXAMHIS_PAPER item) {
            itemList.add(item);
        }

        public void setData(List<EXAMHIS_PAPER> list) {
            itemList = list;
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }
    }
    class ListViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        TextView textPage;

        public ListViewHolder(View v) {
            super(v);
            textTitle = (TextView)v.findViewById(R.id.textTitle);
            textPage = (TextView)v.findViewById(R.id.textPage);
        }
    }

    View.OnClickListener onLessonItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = StrCls.strToInt(v.getTag().toString());
            // The tapped paper's id and title are handed over through the shared examDB before
            // ExamTestActivity opens.
            EXAMHIS_PAPER paper = hisList.get(position);
            examDB.paperId = paper.paperId;
            examDB.paperTitle = paper.title;
            showActivity(ExamTestActivity.class, 0);
        }
    };

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Exceptions from handling the reply are printed and dropped instead of reaching
                // the message loop.
                onExamPaperResp((String)msg.obj);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    void onExamPaperResp(String result) {
        clearWaitInfo();
        // An empty reply is reported as a failed server connection.
        if (StrCls.isEmpty(result)) {
            msgDlg("连接服务器失败");
            return;
        }
        String[] iter;
        iter = StrCls.splitString(result, "|", 10);
        int count = iter.length;
        // A fail reply shows its second field as the message, or a default failure text when that
        // field is empty.
        if (iter[0].equals("fail")) {
            if (iter[1].equals(""))
                msgDlg("生成试卷失败");
            else
                msgDlg(iter[1]);
            return;
        }

        // Any first field other than success also counts as a failure.
        if (StrCls.isEquals(iter[0], "success") == false) {
            msgDlg("生成试卷失败");
            return;
        }
        // On success the test category is set to unit, title and id come from fields 2 and 3, and
        // every split field goes to saveExamPaper before the test opens.
        LocalDB.testCategory = LocalDatabase.TC_UNIT;
        examDB.paperTitle = iter[2];
        examDB.paperId = iter[3];
        examDB.saveExamPaper(iter, count);
        showActivity(ExamTestActivity.class, 0);
    }
}
