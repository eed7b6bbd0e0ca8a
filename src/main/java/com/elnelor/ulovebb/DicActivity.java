/*
 * A dictionary screen that shows an AI explanation for a word. The word is either stepped through
 * from LocalDB.wordList (list mode) or typed into editInput (directory mode). An explanation is
 * read from LocalDB first. When none is stored, postAITranslate sends a request, and the reply
 * returns through mHandler as a POST_KVCODE message. The reply is decoded, and once it carries
 * answer text it is saved locally and shown. The same handler receives the CHECK_TIMER and
 * PLAY_TIMER messages set up in onCreate. The click handlers and display methods all read and
 * rewrite the shared fields asking, likeVal, explain, isDirectory and hotIndex.
 */
package com.elnelor.ulovebb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.elnelor.ai.AIAnswer;
import com.elnelor.ai.PostData;
import com.elnelor.common.KVCode;
import com.elnelor.common.StrCls;
import com.elnelor.data.AIAudio;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.HOT_INFO;
import com.elnelor.ulovebb.databinding.ActivityDicBinding;

import java.util.ArrayList;
import java.util.List;

public class DicActivity extends fsActivity {
    /**
     * handleMessage branches on msg.what alone, checking PostData.POST_KVCODE first. If either
     * code equalled it, that message would be taken as a server reply.
     */
    static int CHECK_TIMER = 100; // 定时器
    static int PLAY_TIMER = 101; // 朗读的定时器值
    ActivityDicBinding b;
    // 参数
    int hotIndex; // 显示索引
    /**
     * Size of hotList, set only when the screen opens in list mode. Prev and Next keep hotIndex
     * within 0 to hotCount-1.
     */
    int hotCount; // 最大值
    /**
     * Cached explanation for the current word; empty means none is stored. The like and unlike
     * handlers derive strId from it.
     */
    String explain = ""; // 当前解释
    String dicName =  "AI智能词典";
    String questType; // 问答类型
    String thinkHint =  "AI正在思考，请等待..."; // 思考提示
    /**
     * Mirrors the thumbs-up image and is updated through setLikeButton. A second like on an
     * already liked word is ignored.
     */
    boolean likeVal; // 喜欢
    /**
     * True from postAITranslate until onPostDataResp. While it is set, like and unlike clicks
     * return without doing anything.
     */
    boolean asking = false; // 是否询问
    LocalDatabase LocalDB = GlobalCache.LocalDB; // 数据库
    List<HOT_INFO> hotList = new ArrayList<>(); // 听读内容
    AIAudio aiAudio = new AIAudio(); // 音频引用
    String lastWaveFile = ""; // 临时文件
    /**
     * True when the typed-word input is in use, false when stepping through hotList.
     */
    boolean isDirectory = false; // 是否是目录
    /** 统一处理线程门口 */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Each branch runs inside this try, so an exception from a reply or a timer tick is
            // printed and that message is dropped.
            try{
                // 服务器应答
                if (msg.what == PostData.POST_KVCODE){
                    // 静态数据应答
                    onPostDataResp((String)msg.obj);
                } else if (msg.what == CHECK_TIMER) { // 检查间隔
                    // Runs LocalDB's periodic check on each CHECK_TIMER message, which onCreate
                    // schedules with an interval of 1000.
                    LocalDB.onCheckTimer(3, mHandler);
                } else if (msg.what == PLAY_TIMER) { // 播放音频
                    onPlayLogic();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /////////////////////////////////////////////////
    // 表单事件
    /////////////////////////////////////////////////
    // 检索目录
    View.OnClickListener onbtnFindClick = new View.OnClickListener() {
        public void onClick(View view)
        {
            try{
                // A visible input box means directory mode is on, so negating its visibility flips
                // the mode. When the screen opened with a negative index, btnFind is INVISIBLE, so
                // the list branch of showDirectory, which reads hotList.get(hotIndex), cannot be
                // reached from here.
                isDirectory = isVisible(b.editInput);
                isDirectory = !isDirectory;
                showDirectory(isDirectory);
                closeKeybord(DicActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // 喜欢
    View.OnClickListener onbtnLikeClick = new View.OnClickListener() {
        public void onClick(View view)
        {
            try{
                // No like is posted for a word already liked, or while a question is still
                // pending.
                if (likeVal) return;
                if (asking) return;
                // 保存解释
                String word = getWord();
                if (StrCls.isEmpty(word)) return;
                // The id is derived from the explanation text currently held, so the like refers
                // to that particular explanation.
                String strId = StrCls.getStringId(explain);
                GlobalCache.aiPost.postLike(questType, word, strId, true, null);
                // 设置本地
                LocalDB.saveLike(questType, word, true);
                setLikeButton(true); //  点赞
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // 不喜欢
    View.OnClickListener onbtnUnlikeClick = new View.OnClickListener() {
        public void onClick(View view)
        {
            try{
                if (asking) return;
                // 保存解释
                String word = getWord();
                if (StrCls.isEmpty(word)) return;
                // With no explanation held, strId stays empty and the stored like flag is left as
                // it is. In both cases the word is asked again.
                String strId = "";
                if (!StrCls.isEmpty(explain))
                {
                    strId = StrCls.getStringId(explain);
                    // 设置本地
                    LocalDB.saveLike(questType, word, false);
                    setLikeButton(false); // 取消点赞
                }
                // 直接重新问
                postAITranslate(word, strId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // 上一页
    View.OnClickListener onbtnPrevClick = new View.OnClickListener() {
        public void onClick(View view)
        {
            try{
                // With hotIndex 0 a Prev click does nothing. Otherwise showWord refreshes the
                // buttons, page text and explanation.
                if (hotIndex<= 0) return;
                hotIndex --;
                showWord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // 下一页
    View.OnClickListener onbtnNextClick = new View.OnClickListener() {
        public void onClick(View view)
        {
            try{
                // For example, with hotCount 5 and hotIndex 4, a Next click is ignored.
                if (hotIndex>= hotCount -1) return;
                hotIndex ++;
                showWord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // 播放英文
    View.OnClickListener onbtnEnglishClick = new View.OnClickListener() {
        public void onClick(View view)
        {
            try{
                // playHot indexes hotList with hotIndex, so it relies on list-mode data.
                playHot(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // 播放中文
    View.OnClickListener onbtnChineseClick = new View.OnClickListener() {
        public void onClick(View view)
        {
            try{
                playHot(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /////////////////////////////////////////////////
    // 逻辑处理
    /////////////////////////////////////////////////
    // POST数据应答
    void onPostDataResp(String response){
        // asking is cleared before the status is read, so any reply, success or failure,
        // re-enables the like and unlike buttons.
        asking = false;
        showLog("onPostDataResp:" + response);
        // 静态数据应答
        KVCode kv = new KVCode();
        kv.decode(response);
        // 写应答
        String cmd = kv.getString("cmd");
        // A "GetAnswer" reply goes straight to onGetWriteResult. Every other command first passes
        // the status and empty-answer checks in onAIWriteResp.
        if (StrCls.isEquals(cmd, "GetAnswer"))
            onGetWriteResult(kv);
        else
            onAIWriteResp(kv);
    }
    // 写作应答
    void onAIWriteResp(KVCode kv){
        String status = kv.getString("status");
        String questId = kv.getString("questId");
        // Any status other than "success" ends the wait, resets the wait time, shows the server's
        // info text and blanks the answer box.
        if (!StrCls.isEquals(status, "success")) {
            LocalDB.waitResp = false;
            LocalDB.setWaitTime();
            String info = kv.getString("info");
            showPopHint(info);
            b.editAnswer.setText("");
            return;
        }

        // 没有答案, 设置应答间隔后返回
        String answer = kv.getString("answer");
        // An empty answer with a questId sets a wait of 3 and leaves waitResp true. With no
        // questId as well, nothing changes.
        if (StrCls.isEmpty(answer))
        {
            if (!StrCls.isEmpty(questId))
            {
                LocalDB.setWaitTime(3); // 应答间隔
            }
            return;
        }
        // 获取答案
        onGetWriteResult(kv);
    }
    // 获取写应答
    void onGetWriteResult(KVCode kv) {
        String status = kv.getString("status");
        // Only the literal status "fail" is handled as an error here. Any other status carries on
        // to build the answer.
        if (StrCls.isEquals(status, "fail")) {
            LocalDB.waitResp = false;
            LocalDB.setWaitTime();
            String info = kv.getString("info");
            showPopHint(info);
            b.editAnswer.setText("");
            return;
        }

        // 创建对象
        AIAnswer answer = new AIAnswer();
        answer.status = kv.getString("status");
        answer.questType = kv.getString("questType");
        answer.questId = kv.getString("questId");
        answer.title = kv.getString("title");
        answer.quest = kv.getString("quest");
        answer.answer = kv.getString("answer");
        answer.time = kv.getInteger("time");
        answer.flow = kv.getInteger("flow");
        // 直接追加到本地
        if (!StrCls.isEmpty(answer.answer)) {
            LocalDB.waitResp = false;
            // 保存单词
            LocalDB.saveLocalAIAnswer(questType, answer.title, answer.answer);
            // 显示答案
            String quest = "";
            // The header names the reply's title in directory mode and dicName in list mode. A
            // title of apple, for example, gives "【apple】\n" in front of the message.
            if (isDirectory)
                quest = String.format("【%s】\n", answer.title);
            else
                quest = String.format("【%s】\n", dicName);
            String msg = LocalDB.getAIMsg(answer.answer, false);
            msg = quest + msg;
            b.editAnswer.setText(msg);
            // 设置等待时间
            LocalDB.setWaitTime();
            b.textHint.setText("");
        }

    }
    /////////////////////////////////////////////////
    // 系统UI
    /////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Param1 supplies the title, Param2 the question type and Param3 the starting index. A
        // negative index opens directory mode.
        super.onCreate(savedInstanceState);
        // 创建表单
        b = DataBindingUtil.setContentView(this, R.layout.activity_dic);
        // 获取参数
        getParam();
        b.textTitle.setText(Param1);
        questType = Param2;
        hotIndex = StrCls.strToInt(Param3);
        // 设置事件
        b.btnEnglish.setAllCaps(false);
        b.btnChinese.setAllCaps(false);
        b.btnBack.setOnClickListener(onbtnBackClick);
        b.btnFind.setOnClickListener(onbtnFindClick);
        b.btnEnglish.setOnClickListener(onbtnEnglishClick);
        b.btnChinese.setOnClickListener(onbtnChineseClick);
        b.btnPrev.setOnClickListener(onbtnPrevClick);
        b.btnNext.setOnClickListener(onbtnNextClick);
        b.btnLike.setOnClickListener(onbtnLikeClick);
        b.btnRefresh.setOnClickListener(onbtnUnlikeClick);
        // 编辑框
        b.editAnswer.setTextColor(textColor);
        b.editAnswer.setFocusable(false);
        b.editAnswer.setText("");
        // 是否显示
        if(hotIndex>=0) {
            hotList = LocalDB.wordList;
            hotCount = hotList.size();
            showWord();
        }
        else {
            b.btnFind.setVisibility(View.INVISIBLE);
        }
        // Set only after showWord has run. During that first showAIAnswer call isDirectory is
        // still false, so the header uses dicName as list mode expects.
        isDirectory = (hotIndex<0);
        // 加载列表
        LocalDB.loadLocalAIDic(questType);
        showDirectory(isDirectory);
        // 加载音频
        aiAudio.initData(this);
        // 开启定时器
        setTimer(1000, true, mHandler, CHECK_TIMER);
        setTimer(100, true, mHandler, PLAY_TIMER);
        // 设置没有换行符
        b.editInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        b.editInput.setInputType(InputType.TYPE_CLASS_TEXT);
        b.editInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The soft keyboard's send action arrives without a KeyEvent; any other action
                // without one is not handled.
                if (event == null && actionId != EditorInfo.IME_ACTION_SEND) {
                    return false;
                }
                if (event != null && actionId!= EditorInfo.IME_ACTION_SEND && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                // 只在按键抬起时处理
                if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                // 获取文字
                String word = b.editInput.getText().toString().trim();
                // showAIAnswer returns at once for empty input, so an empty send only closes the
                // keyboard.
                showAIAnswer(word);
                closeKeybord(DicActivity.this);
                return true;
            }
        });

    }
    // 显示目录
    void showDirectory(boolean isDir) {
        // The input box's visibility follows isDir, and each list-mode control is passed isDir
        // through setViewHidden.
        setViewVisible(b.editInput, isDir);
        setViewHidden(b.btnEnglish, isDir);
        setViewHidden(b.btnChinese, isDir);
        setViewHidden(b.btnPrev, isDir);
        setViewHidden(b.btnNext, isDir);
        setViewHidden(b.btnEnglish, isDir);
        setViewHidden(b.textPage, isDir);
        // 显示提示
        if(isDir) {
            b.textTitle.setText(dicName);
            // 文字
            String word = b.editInput.getText().toString().trim();
            // Empty input clears the answer box and resets the like state instead of querying.
            if (StrCls.isEmpty(word)) {
                b.editAnswer.setText("");
                likeVal = false;
                setLikeButton(false); //  点赞
            }
            else {
                explain = LocalDB.getLocalAIAnswer(questType, word);
                String quest = String.format("【%s】\n", word);
                String msg = LocalDB.getAIMsg(explain, false);
                msg = quest + msg;
                b.editAnswer.setText(msg);
                likeVal = LocalDB.getLike(questType, word);
                setLikeButton(likeVal); //  点赞
            }
        }
        else
        {
            b.textTitle.setText(Param1);
            // List mode reads hotList.get(hotIndex), which needs a valid index.
            String word = hotList.get(hotIndex).english;
            explain = LocalDB.getLocalAIAnswer(questType, word);
            String quest = String.format("【%s】\n", dicName);
            String msg = LocalDB.getAIMsg(explain, false);
            msg = quest + msg;
            b.editAnswer.setText(msg);
            likeVal = LocalDB.getLike(questType, word);
            setLikeButton(likeVal); //  点赞
        }
    }
    // 获取目前的单词
    String getWord(){
        // Returns the typed word in directory mode, or the English text of the current list item
        // otherwise.
        String word = "";
        if(isDirectory)
            word = b.editInput.getText().toString().trim();
        else
            word = hotList.get(hotIndex).english;
        return word;
    }
    // 显示单词
    void showWord(){
        b.btnEnglish.setText(hotList.get(hotIndex).english);
        b.btnChinese.setText(hotList.get(hotIndex).chinese);
        // Shows a 1-based position; for example, hotIndex 2 of 10 displays "3/10".
        b.textPage.setText(String.format("%d/%d", hotIndex+1, hotCount));
        // 显示解析
        showAIAnswer(hotList.get(hotIndex).english);
    }
    // 显示解释
    void showAIAnswer(String word) {
        // 空检查
        if(StrCls.isEmpty(word)) return;
        // 开始询问
        explain = LocalDB.getLocalAIAnswer(questType, word);
        // With nothing cached the word is posted and the like image reset. With a cached
        // explanation it is shown with its header and stored like state.
        if(StrCls.isEmpty(explain)){
            postAITranslate(word, "");
            setLikeButton(false);   // the new word is not liked yet
        }
        else {
            // 显示文字
            String msg = LocalDB.getAIMsg(explain, false);
            String quest = String.format("【%s】\n", isDirectory ? word : dicName);
            msg = quest + msg;
            b.editAnswer.setText(msg);
            // 喜欢测试
            likeVal = LocalDB.getLike(questType, word);
            setLikeButton(likeVal); //  点赞
        }
    }
    // 重新翻译学词
    void postAITranslate(String word, String strId) {
        // 显示思考提示
        b.editAnswer.setText(thinkHint);
        // asking and waitResp are set before the request goes out, so a reply cannot arrive ahead
        // of them.
        asking = true; // 开始询问
        // 设置等待
        LocalDB.waitResp = true;
        LocalDB.tryCount = 0;   // a new question counts its polls from the start
        // Questions of type "AIChineseDic" use a separate post call. All other types go through
        // postAITranslate, which also passes strId.
        if(StrCls.isEquals(questType, "AIChineseDic"))
            GlobalCache.aiPost.postAIChineseDic(word, true, true, "", mHandler);
        else
            GlobalCache.aiPost.postAITranslate(word, true, true, true, true, true, "", strId, mHandler);
    }
    // 设置喜欢按钮
    void setLikeButton(boolean like) {
        // Writes likeVal alongside choosing the image, keeping the field and the button image in
        // step.
        likeVal = like;
        if(like)
            setButtonImage(b.btnLike, "hand_thumbsup_fill.png");
        else
            setButtonImage(b.btnLike, "hand_thumbsup.png");
    }
    //////////////////////////////////////////////
    // 播放音频
    //////////////////////////////////////////////
    void playHot(boolean english) {
        HOT_INFO hot = hotList.get(hotIndex);
        // 直接播放音频
        aiAudio.playHot(LocalDB.getBookId(), hot, !english, "Dic", null);
    }
    //////////////////////////////////////////////
    // 定时器处理
    //////////////////////////////////////////////
    // 播放处理
    void onPlayLogic() {
        // Runs on every PLAY_TIMER message, scheduled in onCreate with 100.
        aiAudio.checkEnd("Dic");
    }

    //////////////////////////////////////////////
    // 显示调试
    //////////////////////////////////////////////
    void showLog(String msg) {
    }
}
