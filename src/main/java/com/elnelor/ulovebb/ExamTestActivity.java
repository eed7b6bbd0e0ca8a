/*
 * Runs a quiz screen that loads a list of questions from the exam database and shows one at a
 * time, either as up to four choice buttons or as a typed answer entered through an on-screen
 * numeric keyboard. onCreate builds the views and fills questList, and every navigation handler
 * changes questIndex and then calls showQuest. Each answer handler calls setErrorFlag, then
 * showAnswerResult, then showScore. AnswerFlag is the shared per-question state read by the score
 * line and the answer card. A correct answer may pass mHandler and MSG_AUTO_NEXT to setTimer, and
 * autoNext advances later only while the autoNext flag is still set.
 */
package com.elnelor.ulovebb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.common.anUtils;
import com.elnelor.data.ExamDatabase;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.EXAM_QUEST_INFO;
import com.elnelor.uictrl.FSEdit;
import com.elnelor.uictrl.FSImageLabel;
import com.elnelor.uictrl.FSNumKeyBoard;
import com.elnelor.uictrl.SelectCard;
import com.elnelor.ulovebb.databinding.ActivityExamTestBinding;

import java.util.ArrayList;
import java.util.List;

public class ExamTestActivity extends fsActivity {
	ActivityExamTestBinding binding;

	LocalDatabase LocalDB;
	DebugCls Debug;
	ExamDatabase examDB;

	int questIndex;
	int questCount;
	List<EXAM_QUEST_INFO> questList= new ArrayList<EXAM_QUEST_INFO>();
	FSImageLabel questLabel;
	/**
	 * Per-question status indexed like questList: 0 means unanswered, 1 means answered right and 2
	 * means answered wrong at least once; questCount must not exceed GlobalCache.QUSET_MAX.
	 */
	int [] AnswerFlag = new int[GlobalCache.QUSET_MAX];

	int examTime;
	public static int SEL_ANSWER_MAX = 4;
	Button[] btnSelAnswer = new Button[SEL_ANSWER_MAX];
	FSEdit editAnswer;
	FSNumKeyBoard keyboard;
	Button btnSubmit;
	SelectCard ansCard;

	anAudio hintAudio;
	String lastWaveFile;

	static int AUTO_NEXT_TIME= 1500;
	static int PY_SWITCH_MAX=3;
	/**
	 * Set true when an auto-advance is scheduled and cleared by the Prev and Next buttons, so a
	 * timer message that arrives after manual navigation does not move again.
	 */
	boolean autoNext;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding= DataBindingUtil.setContentView(this, R.layout.activity_exam_test);

		LocalDB= GlobalCache.LocalDB;
		Debug= GlobalCache.Debug;
		examDB=GlobalCache.examDB;

		questIndex=0;
		lastWaveFile="";

		String title= examDB.paperType;
		if (StrCls.isEmpty(title)) title= "小学数学练习";
		binding.textTitle.setText(title);
		binding.textGroup.setText(examDB.bookName);
		binding.textBook.setText(examDB.paperDisplayName);

		questLabel= new FSImageLabel(this,new CGRect(10,170,Right()-20,150),anUtils.isPad(),binding.backLayout);

		btnSelAnswer[0]= binding.btnSelAnswer0;
		btnSelAnswer[1]= binding.btnSelAnswer1;
		btnSelAnswer[2]= binding.btnSelAnswer2;
		btnSelAnswer[3]= binding.btnSelAnswer3;
		for (int i = 0; i < GlobalCache.SEL_ANSWER_MAX; i++) {
			// The tag stores the button's position as a string, which onAnwerClick parses back to
			// pick the matching ansList entry.
			btnSelAnswer[i].setTag(StrCls.intToStr(i));
			btnSelAnswer[i].setOnClickListener(onAnwerClick);
		}
		binding.btnBack.setOnClickListener(onbtnBackClick);
	    binding.btnPrev.setOnClickListener(onbtnPrevClick);
		binding.btnMark.setOnClickListener(onbtnAddMarkClick);
		binding.btnCard.setOnClickListener(onbtnShowCardClick);
		binding.btnShowAnswer.setOnClickListener(onbtnShowAnswerClick);
		binding.btnNext.setOnClickListener(onbtnNextClick);

		hintAudio= new anAudio(this,null);

		// The phone key string splits keys into three groups with ';' and uses a height of 150,
		// while a pad uses one group and a height of 50.
		String kbKey; int keyH=150;
		if (anUtils.isPad()){
			kbKey="1,2,3,4,5,6,7,8,9,0,.,:,-,⇦,关闭";
			keyH=50;
		} else
			kbKey="1,2,3,4,5;6,7,8,9,0;.,:,-,⇦,关闭";

		keyboard= new FSNumKeyBoard(this,
				new CGRect(0,Bottom()-keyH,Right(),keyH),
				kbKey,binding.backLayout);
		keyboard.setBackKey("⇦");
		keyboard.setEnterKey("关闭");
		keyboard.setOnKeyClick(onKeyBoardClick);
		keyboard.setHidden(true);

		editAnswer= new FSEdit(this,centerX()-100,centerY()+50,200,45,"edit.png",binding.backLayout,null);
		editAnswer.maxLen= 20;
		editAnswer.setOnEnterClick(onEditAnswerEnterClick);

		btnSubmit= showButton("提 交",centerX(),centerY()+120,120,50, R.drawable.button_n, binding.backLayout);
		btnSubmit.setOnClickListener(onSubmitClick);

		examTime= 0;

		// For these practice modes paperId holds a 1-based page number, so the start offset is
		// read before paperId is overwritten with the record key; for example, page 3 with 10
		// questions per paper gives sno 20.
		if (examDB.paperTitle.equals("重点题目练习")) {
			int sno= (StrCls.strToInt(examDB.paperId)-1) * examDB.paperQuestCount;
			examDB.paperId= "mark_"+ examDB.bookId;
			questCount=examDB.getExamPaperList(examDB.paperId,sno,examDB.paperQuestCount,questList);
		}else if (examDB.paperTitle.equals("错题重做练习")) {
			int sno= (StrCls.strToInt(examDB.paperId)-1) * examDB.paperQuestCount;
			examDB.paperId= "error_"+ examDB.bookId;
			questCount=examDB.getExamPaperList(examDB.paperId,sno,examDB.paperQuestCount,questList);
		} else questCount=examDB.getExamPaperList(examDB.paperId,questList);
		// Requires questList to be non-empty, since showQuest reads questList.get(0).
		showQuest(0);

		showScore();

		// The card shows 10 cells per row and rows are rounded up; for example, 23 questions gives
		// 2 full rows plus 1 partial row, so 3 rows and a card height of 100.
		int rows= questCount/10;
		int lastLine= questCount%10;
		if (lastLine!=0) rows++; //剩余一行
		int cardHeight= 10 + 30*rows;

		ansCard= new SelectCard(this,new CGRect(0,Bottom()-60-cardHeight,Right(),cardHeight),
				rows,10,binding.backLayout);
		ansCard.setHidden(true);
		ansCard.setQuestCount(questCount);
		ansCard.setOnSelectClick(onAnsCardClick);
		setCardStatus();

		// Raises the result image above the views added to backLayout after it, so the right or
		// wrong mark stays visible.
		binding.imgResult.bringToFront();
    }

	void setCardStatus(){
		for (int i=0; i < questCount; i++){
			ansCard.setStatus(i,AnswerFlag[i]);
		}
	}

	View.OnClickListener onAnwerClick =new View.OnClickListener() {
		public void onClick(View view) {
			try {
				// The chosen option's value from getAnswerVal is compared with quest_inf.answer.
				// When it is wrong and the showAnswer setting is on, the content of the right
				// option is shown instead.
				int idx= StrCls.strToInt(view.getTag().toString());
				EXAM_QUEST_INFO quest_inf=questList.get(questIndex);
				String ansWord= examDB.getAnswerVal(quest_inf.ansList.get(idx));
				if(StrCls.isEquals(ansWord,quest_inf.answer)){
					setErrorFlag(questIndex, false); //答对了
					showAnswerResult(idx, true);
					autoNextQuest();

					hintAudio.playRes("m_money.mp3"); //成功音效
				} else {
					setErrorFlag(questIndex, true);
					showAnswerResult(idx, false);

					hintAudio.playRes("hit_mallet.mp3"); //失败音效
					if (StrCls.intToBool(LocalDB.setInfo.showAnswer)){
						ansWord=examDB.getRightContent(quest_inf.answer,
								quest_inf.ansList,quest_inf.ansCount);
						binding.textResult.setText(String.format("正确答案：%s", ansWord));
					}
				}
				showScore();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	void setErrorFlag(int idx, boolean flag){
		// Once a question is flagged 2 it stays 2, so a later right answer neither counts as right
		// nor removes it from the error records.
		if (AnswerFlag[idx]==2) return; //保存已有错误记录

		if (flag)
			AnswerFlag[idx]=2;
		else  AnswerFlag[idx]=1;

		// Keeps the "error" record, keyed by question content, in step with the latest result:
		// wrong adds it and right deletes it.
		if (flag)
	        examDB.addExamRecQuest("error",questList.get(idx).content);
		else examDB.deleteExamRecQuest("error",questList.get(idx).content);
    }

	void showAnswerResult(int idx, boolean reuslt){
		// Places the mark two thirds across the screen, beside the answered option; for example,
		// idx 2 gives y = 300 + 120 = 420. Typed answers pass idx 0.
		int dx=Right()/3*2;
		setPos(binding.imgResult,dx,300+idx*60,binding.backLayout);
		if (reuslt) {
			setImage(binding.imgResult,R.drawable.answer_right);
		}else {
			setImage(binding.imgResult,R.drawable.answer_error);
		}
		setViewHidden(binding.imgResult,false);
	}

	void showQuest(int idx) {
        binding.textResult.setText("");
		binding.textNum.setText(String.format("[第%d题]", idx+1));
        editAnswer.setText("");
		EXAM_QUEST_INFO quest_inf=questList.get(idx);

		String quest=quest_inf.quest;
		// Text containing "><" is treated as markup and drawn by questLabel; otherwise "<br>"
		// becomes a line break in the plain text view.
		if (StrCls.find(quest,"><")){
			questLabel.setText(quest);
			questLabel.setVisible(true);
			setViewVisible(binding.textQuest,false);
		}else {
			quest=quest.replaceAll("<br>","\r\n");
			binding.textQuest.setText(quest);
			binding.textQuest.setTextSize(quest_inf.fontSize);
			questLabel.setVisible(false);
			setViewVisible(binding.textQuest,true);
		}

		// Choice mode shows the first ansCount buttons and hides the rest along with the edit box
		// and Submit button. ansCount must not exceed the four buttons.
		if(quest_inf.ansCount > 0 ) {
			for (int i = 0; i < quest_inf.ansCount; i++) {
				String ansWord=examDB.getAnswerContent(quest_inf.ansList.get(i));
				btnSelAnswer[i].setText(ansWord);
				setViewHidden(btnSelAnswer[i],false);
			}
			for (int i = quest_inf.ansCount; i < GlobalCache.SEL_ANSWER_MAX; i++) {
				setViewHidden(btnSelAnswer[i],true);
			}
			setViewHidden(editAnswer,true);
			setViewHidden(btnSubmit,true);
		}else{
			for (int i = 0; i < GlobalCache.SEL_ANSWER_MAX; i++) {
				setViewHidden(btnSelAnswer[i],true);
			}
			setViewHidden(editAnswer,false);
			setViewHidden(btnSubmit,false);
		}
		setViewHidden(binding.imgResult,true);
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Only MSG_AUTO_NEXT leads to autoNext; other message codes are ignored.
				if (msg.what != MSG_PLAY_QUEST && msg.what == MSG_AUTO_NEXT) {
					autoNext();
				}
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	static int MSG_PLAY_QUEST= 1;
	static int MSG_AUTO_NEXT = 2;

	void autoNextQuest(){
    	// A setting of 0 disables auto-advance, so the autoNext flag is left as it was.
    	if (LocalDB.setInfo.autoNext==0) return;

    	autoNext=true;
		setTimer(AUTO_NEXT_TIME,false,mHandler,MSG_AUTO_NEXT);
	}

    /**
     * Keeps only ASCII digits and letters, so "3:30" becomes "330" and "-5" becomes "5".
     */
    String trimExt(String str) {
    	StringBuffer str_buf=new StringBuffer();
		for(int i=0;i<str.length();i++){
			char chx=str.charAt(i);
			if (chx>='0' && chx<='9') str_buf.append(chx);
			if (chx>='A' && chx<='Z') str_buf.append(chx);
			if (chx>='a' && chx<='z') str_buf.append(chx);
		}
		return (str_buf.toString());
	 }

	/**
	 * Compares both sides after trimExt, case-sensitively, so "3:30" matches "330" and "abc" does
	 * not match "ABC".
	 */
	boolean answerIsRight(String value, String rightVal){
		value= trimExt(value);
		rightVal= trimExt(rightVal);
		if (rightVal.equals(value))
			return true;
		else  return false;
	}

	View.OnClickListener onSubmitClick =new View.OnClickListener() {
		public void onClick(View arg0) {
			try {
				// Typed answers compare the raw edit text against the stored answer; on a wrong
				// answer the stored answer is shown as it is, and the keyboard is hidden
				// afterwards.
				String sval= editAnswer.getText();
				EXAM_QUEST_INFO quest_inf=questList.get(questIndex);
				if(answerIsRight(sval,quest_inf.answer)){
					setErrorFlag(questIndex, false); //答对了
					showAnswerResult(0, true);
					autoNextQuest();

					hintAudio.playRes("m_money.mp3"); //成功音效
				}else {
					setErrorFlag(questIndex, true);
					showAnswerResult(0, false);

					hintAudio.playRes("hit_mallet.mp3"); //失败音效
					if (StrCls.intToBool(LocalDB.setInfo.showAnswer)){
						binding.textResult.setText(String.format("正确答案：%s",quest_inf.answer));
					}
				}
				showScore();
				keyboard.setVisible(false);
			}catch (Exception e) {}
		}
	};

	View.OnClickListener onAnsCardClick =new View.OnClickListener() {
		public void onClick(View view) {
			try{
				int sno=StrCls.strToInt(view.getTag().toString());
				Debug.ShowHint(String.format("onAnsCardClick:%d",sno));
				// The card tag is the question index; values outside 0..questCount-1 are ignored.
				if (sno>=0 && sno<questCount){
					questIndex=sno;
					showQuest(questIndex);
				}
			}catch (Exception e) {}
		}
	};

	View.OnClickListener onKeyBoardClick =new View.OnClickListener() {
		public void onClick(View view) {
			try {
				// The keyboard keeps its own text, which is copied into the edit box after each
				// key.
				String sval= keyboard.getText();
				editAnswer.setText(sval);
			}catch (Exception e) {}
		}
	};
	
	View.OnClickListener onEditAnswerEnterClick =new View.OnClickListener() {
		public void onClick(View view) {
			try {
				// Hides the card, then opens the keyboard seeded with the current edit text so
				// typing continues from it.
				ansCard.setVisible(false);
				keyboard.setVisible(true);
				keyboard.setText(editAnswer.getText());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener onbtnPrevClick =new View.OnClickListener() {
		public void onClick(View view) {
			try {
				if (questIndex<=0) return;

                // Clearing autoNext stops a pending auto-advance from moving past the question the
                // user chose.
                autoNext=false;
				questIndex--;
				showQuest(questIndex);

				refreshCard();
			} catch (Exception e) {}
		}
	};

	void autoNext(){
		try {
			if (!autoNext) return;
			// Auto-advance stops at the last question.
			if (questIndex>=questCount-1)  return;
			questIndex++;
			showQuest(questIndex);

			refreshCard();
		} catch (Exception e) {}
	}

	void refreshCard(){
		// The card is only refreshed while visible; showing it through onbtnShowCardClick
		// refreshes it, so statuses and the index are current when it appears.
		if (!ansCard.isVisible()) return;
		setCardStatus();
		ansCard.setIndex(questIndex);
	}

	View.OnClickListener onbtnNextClick =new View.OnClickListener() {
		public void onClick(View view) {
			try {
				if (questIndex>=questCount-1)  return;
                autoNext=false;
				questIndex++;
				showQuest(questIndex);

				refreshCard();
			} catch (Exception e) {}
		}
	};

	View.OnClickListener onbtnShowCardClick =new View.OnClickListener() {
		public void onClick(View view) {
			try {
				ansCard.setVisible(!ansCard.isVisible());
				refreshCard();
			}catch (Exception e) {
			}
		}
	};

	void showScore(){
		// Counts flags over the loaded questions only; unanswered questions (flag 0) appear in
		// neither count.
		int datRight=0,datError=0;
		for (int i=0; i < questCount; i++){
			if (AnswerFlag[i]==1) datRight++;
			else if (AnswerFlag[i]==2) datError++;
		}
		binding.textCount.setText(String.format("共%d题：答对%d题，答错%d题",questCount,datRight,datError));

	}
	
	View.OnClickListener onbtnShowAnswerClick =new View.OnClickListener() {
		public void onClick(View view) {
			try {
		        // Revealing the answer counts the question as wrong, adds it to the error records
		        // and updates the score before anything is shown.
		        setErrorFlag(questIndex,true);

				showScore();

				EXAM_QUEST_INFO quest_inf=questList.get(questIndex);

				if (quest_inf.ansCount>0){
					// Marks the first option whose value equals the stored answer; if none
					// matches, nothing is shown.
					for(int i=0;i<quest_inf.ansCount;i++) {
                        String ansWord = examDB.getAnswerVal(quest_inf.ansList.get(i));
                        if (ansWord.equals(quest_inf.answer)){
							showAnswerResult(i, true);
							hintAudio.playRes("hit_mallet.mp3"); //失败音效
							return;
						}
					}
				}else{
					binding.textResult.setText(String.format("正确答案：%s",quest_inf.answer));
					hintAudio.playRes("hit_mallet.mp3"); //失败音效
				}
			}catch (Exception e) {
			}
		}
	};

	View.OnClickListener onbtnAddMarkClick =new View.OnClickListener() {
		public void onClick(View arg0) {
			try {
				EXAM_QUEST_INFO quest_inf=questList.get(questIndex);
				// Toggles the mark in memory and adds it to or removes it from the "mark" records,
				// keyed by question content.
				quest_inf.mark=!quest_inf.mark;
				if (quest_inf.mark)
					examDB.addExamRecQuest("mark",quest_inf.content);
				else  examDB.deleteExamRecQuest("mark",quest_inf.content);
			}catch (Exception e) {
			}
		}
	};
}
