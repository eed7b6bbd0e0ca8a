/*
 * Shows one question at a time from a lesson with its AI answer, and lets the user page through
 * the questions, mark them, like an answer or ask for a new one. The start index and list filter
 * come from LocalDatabase fields set by the lesson screen. Answers come from a local cache first;
 * when none exists, postAskQuest sends the question, and responses arrive on mHandler as
 * POST_KVCODE messages while CHECK_TIMER ticks call LocalDB.onCheckTimer. The asking flag and
 * LocalDB.waitResp together track an outstanding request, and each non-empty answer received is
 * cached under questType and its title.
 */
package com.elnelor.ulovebb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.elnelor.ai.AIAnswer;
import com.elnelor.ai.PostData;
import com.elnelor.common.KVCode;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.ulovebb.databinding.ActivityAnswerBinding;

import java.util.ArrayList;
import java.util.List;

public class AnswerActivity extends fsActivity {

    ActivityAnswerBinding binding;

    String questType;
    String lessonId = "";
    String explain = "";
    /**
     * Shown in the answer box while a request is outstanding, and replaced when the answer or a
     * failure arrives.
     */
    String thinkHint = "AI正在思考，请等待...";
    boolean likeVal;
    /**
     * True from postAskQuest until a response is handled in onPostDataResp; while true, like and
     * refresh clicks are ignored.
     */
    boolean asking = false;

    LocalDatabase LocalDB = GlobalCache.LocalDB;

    List<String> markList = new ArrayList<>();
    List<String> questList = new ArrayList<>();
    /**
     * Index into questList of the question on screen; Prev and Next keep it within 0 to size minus
     * 1.
     */
    int questIndex = 0;

    static int CHECK_TIMER = 100;
    static int PLAY_TIMER = 101;

    void showLog(String text) {
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Exceptions from a tick or a response are caught and printed, so one bad message does
            // not end the activity.
            try {
                if (msg.what == PostData.POST_KVCODE) {
                    onPostDataResp((String)msg.obj);
                }
                else if (msg.what == CHECK_TIMER) {
                    LocalDB.onCheckTimer(3, mHandler);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    void onPostDataResp(String resp) {
        asking = false;
        showLog("onPostDataResp:" + resp);
        KVCode kv = new KVCode();
        kv.decode(resp);

        String cmd = kv.getString("cmd");

        // A GetAnswer reply carries the answer fields directly; any other reply is the response to
        // the ask and is checked for success first.
        if (StrCls.isEquals(cmd, "GetAnswer")) {
            onGetWriteResult(kv);
        }
        else {
            onAIWriteResp(kv);
        }
    }

    void onAIWriteResp(KVCode kv) {
        String status = kv.getString("status");
        String questId = kv.getString("questId");

        // Any status other than success ends the wait, shows the server's info text and clears the
        // answer box, which also removes the thinking hint.
        if (!StrCls.isEquals(status, "success")) {
            LocalDB.waitResp = false;
            LocalDB.setWaitTime();

            String info = kv.getString("info");
            showPopHint(info);
            binding.editAnswer.setText("");
            return;
        }

        String explain = kv.getString("answer");
        // An empty answer with a question id leaves waitResp set and calls setWaitTime(3) instead
        // of the reset form used on failure and success; with neither, nothing changes.
        if (StrCls.isEmpty(explain)) {
            if (!StrCls.isEmpty(questId)) {
                LocalDB.setWaitTime(3);
            }
        }
        else {
            onGetWriteResult(kv);
        }
    }

    void onGetWriteResult(KVCode kv) {
        String status = kv.getString("status");

        // Only an explicit fail ends the wait here; another status with an empty answer falls
        // through and leaves the request outstanding.
        if (StrCls.isEquals(status, "fail")) {
            LocalDB.waitResp = false;
            LocalDB.setWaitTime();

            String info = kv.getString("info");
            showPopHint(info);
            binding.editAnswer.setText("");
            return;
        }

        AIAnswer aic = new AIAnswer();
        aic.status = kv.getString("status");
        aic.questType = kv.getString("questType");
        aic.questId = kv.getString("questId");
        aic.title = kv.getString("title");
        aic.quest = kv.getString("quest");
        aic.answer = kv.getString("answer");
        aic.time = kv.getInteger("time");
        aic.flow = kv.getInteger("flow");

        if (!StrCls.isEmpty(aic.answer)) {
            LocalDB.waitResp = false;
            // The response's title is the cache key, the same key showAIAnswer looks up with
            // getLocalAIAnswer.
            LocalDB.saveLocalAIAnswer(questType, aic.title, aic.answer);
            LocalDB.setWaitTime();
            // An answer to a question paged away from is kept for it, not shown on this one.
            if (!StrCls.isEquals(aic.title, questList.get(questIndex))) return;
            // explain now holds the raw answer, whose id the like and refresh buttons read through
            // getStringId.
            explain = aic.answer;

            String text = LocalDB.getAIMsg(aic.answer, false);
            binding.editAnswer.setText(text);
            binding.textHint.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_answer);

        getParam();
        binding.textTitle.setText(Param1);
        questType = Param2;
        lessonId = Param3;
        // playIndex and onlyMark were set by the lesson screen just before starting this activity,
        // and the list below is loaded with the same filter so the index points at the tapped
        // question.
        questIndex = LocalDB.playIndex;
        boolean onlyMark = LocalDB.onlyMark;

        binding.btnBack.setOnClickListener(onbtnBackClick);
        binding.btnMark.setOnClickListener(onbtnMarkClick);
        binding.btnPrev.setOnClickListener(onbtnPrevClick);
        binding.btnNext.setOnClickListener(onbtnNextClick);
        binding.btnLike.setOnClickListener(onbtnLikeClick);
        binding.btnRefresh.setOnClickListener(onbtnUnlikeClick);

        binding.editQuest.setTextColor(0xffa52a2a);
        binding.editQuest.setFocusable(false);
        binding.editQuest.setText("");

        binding.editAnswer.setTextColor(textColor);
        binding.editAnswer.setFocusable(false);
        binding.editAnswer.setText("");

        questList = LocalDB.loadAIQuestList(LocalDB.getBookId(), lessonId, onlyMark);
        // markList starts from the stored marks of the loaded questions and is then changed only
        // by the mark button.
        for (String quest : questList) {
            if (LocalDB.isWordMark(quest)) markList.add(quest);
        }
        LocalDB.loadLocalAIDic(questType);

        showAIAnswer();

        setTimer(1000, true, mHandler, CHECK_TIMER);
    }

    void showAIAnswer() {
        // The page label is one-based: questIndex 0 of 12 questions shows 1/12.
        String s = String.format("%d/%d", questIndex + 1, questList.size());
        binding.textPage.setText(s);

        String quest = questList.get(questIndex);
        binding.editQuest.setText(quest);

        boolean flag = false;
        if (StrCls.isExists(quest, markList)) {
            flag = true;
        }

        String image = "word_mark_n.png";
        if (flag) {
            image = "word_mark_p.png";
        }
        setButtonImage(binding.btnMark, image);

        explain = LocalDB.getLocalAIAnswer(questType, quest);
        if (StrCls.isEmpty(explain)) {
            // Sets asking and waitResp, so the answer is polled for as soon as it is due.
            postAskQuest(quest, "");
            setLikeButton(false);
        }
        else {
            String text = LocalDB.getAIMsg(explain, false);
            binding.editAnswer.setText(text);
            // A cached answer restores its saved like state, while a fresh ask always starts
            // unliked.
            setLikeButton(likeVal = LocalDB.getLike(questType, quest));
        }
    }

    void postAskQuest(String quest, String answerId) {
        binding.editAnswer.setText(thinkHint);
        asking = true;
        LocalDB.waitResp = true;
        LocalDB.tryCount = 0;   // a new question counts its polls from the start
        // Only the kidwhy question type sends likeit as true.
        boolean likeit = StrCls.isEquals(questType,"kidwhy");
        // An empty answerId asks fresh; refresh passes the id of the answer being replaced.
        GlobalCache.aiPost.postAskQuest(quest, likeit, answerId, mHandler);
    }

    void setLikeButton(boolean val) {
        likeVal = val;
        if (val) {
            setButtonImage(binding.btnLike,"hand_thumbsup_fill.png");
        }
        else {
            setButtonImage(binding.btnLike,"hand_thumbsup.png");
        }
    }

    View.OnClickListener onbtnLikeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // A like is sent once: an already liked answer or a pending request makes the
                // click do nothing.
                if (likeVal) {
                    return;
                }
                if (asking) {
                    return;
                }

                String quest = questList.get(questIndex);
                // The id is derived from the answer text in explain, so it refers to the answer
                // now on screen.
                String id = StrCls.getStringId(explain);
                GlobalCache.aiPost.postLike(questType, quest,id, true, null);
                LocalDB.saveLike(questType, quest,true);
                setLikeButton(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Bound to btnRefresh: asks for the current question again, first saving the like as false and
     * passing the old answer's id when an answer is shown.
     */
    View.OnClickListener onbtnUnlikeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (asking) {
                    return;
                }

                String quest = questList.get(questIndex);
                String answerId = "";
                if (!StrCls.isEmpty(explain)) {
                    answerId = StrCls.getStringId(explain);
                    LocalDB.saveLike(questType, quest,false);
                    setLikeButton(false);
                }
                // With explain empty the ask goes out with an empty id, the same as a first ask.
                postAskQuest(quest, answerId);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnMarkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Same toggle as the lesson list: a marked question is unmarked and any other is
                // marked, stored first and then mirrored in markList and the button image.
                String quest = questList.get(questIndex);
                boolean flag = true;
                if (StrCls.isExists(quest, markList)) {
                    flag = false;
                }

                LocalDB.setWordMark(quest, flag);
                if (flag) {
                    markList.add(quest);
                }
                else {
                    StrCls.deleteItem(quest, markList);
                }
                String image = "word_mark_n.png";
                if (flag) {
                    image = "word_mark_p.png";
                }
                setButtonImage(binding.btnMark, image);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    View.OnClickListener onbtnPrevClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // At index 0 the click does nothing, so questIndex never goes negative.
                if (questIndex <= 0) {
                    return;
                }

                questIndex --;
                showAIAnswer();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onbtnNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // With 12 questions the last index is 11, so a click at 11 does nothing.
                if (questIndex >= questList.size() - 1) {
                    return;
                }

                questIndex ++;
                showAIAnswer();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
