/*
 * An Android quiz screen that loads a unit's exercises from the local database and shows one
 * question at a time, either as choice buttons or as a typed answer entered on an on-screen
 * keyboard. It grades each answer and tracks results per question. The AnswerFlag array holds each
 * question's state and is read by scoring, by the answer card and by error recording. A Handler
 * receives delayed messages that play the question audio and advance automatically, while a
 * background Runnable polls the audio player until onDestroy stops it. For Chinese-book input,
 * pressing return builds tone switches that rewrite the typed pinyin vowels.
 */
package com.elnelor.ulovebb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.data.AIAudio;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.struct.ExamData;
import com.elnelor.uictrl.FSEdit;
import com.elnelor.uictrl.FSKeyboard;
import com.elnelor.uictrl.FSSwitch;
import com.elnelor.uictrl.SelectCard;
import com.elnelor.ulovebb.databinding.ActivityTestBinding;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends fsActivity
{
	ActivityTestBinding b;

	DebugCls Debug;
	LocalDatabase LocalDB;
	AIAudio aiAudio = new AIAudio();
	anAudio hintAudio;
	/**
	 * Delay passed to setTimer with MSG_AUTO_NEXT after a correct answer, when the autoNext
	 * setting is on.
	 */
	static int AUTO_NEXT_TIME	= 1500;
	FSEdit	editAnswer;
	Button btnSubmit;
	SelectCard ansCard;
	FSKeyboard keyboard;

	PlayTimerThread playTimer;
	int		examTime;
	int		questIndex;
	int		questCount;
	boolean isChApp;
	boolean autoNext;
	String lastWaveFile;

	List<ExamData> examList = new ArrayList<ExamData>();
	/**
	 * Per-question result: 0 unanswered, 1 right, 2 wrong. It is indexed by question position, so
	 * questCount must not exceed GlobalCache.QUSET_MAX.
	 */
	int[] AnswerFlag = new int[GlobalCache.QUSET_MAX];
	static public int SEL_ANSWER_MAX	= 4;
	Button[]	btnSelAnswer	= new Button[SEL_ANSWER_MAX];
	/**
	 * Message codes dispatched by mHandler; setTimer posts them after a delay.
	 */
	static int	MSG_PLAY_QUEST	= 1;
	static int	MSG_AUTO_NEXT	= 2;

	//拼音开关
	static int PY_SWITCH_MAX = 3;
	/**
	 * Tone switches are created lazily and reused across questions; pySwitchCount is how many are
	 * currently shown.
	 */
	FSSwitch[] pySwitch = new FSSwitch[PY_SWITCH_MAX];
	int pySwitchCount = 0;

	/**
	 * Each switch's tag holds "index,text now in the answer". A click replaces every occurrence of
	 * that text with the selected tone and stores the new text in the tag, so the next click
	 * replaces it again. Example: tag "0,a", answer "ma", the user picks "á", the answer becomes
	 * "má" and the tag becomes "0,á".
	 */
	OnClickListener onpySwitchClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				String tag = v.getTag().toString();
				String[] sTag =  StrCls.splitString(tag,",");
				int pyId = StrCls.strToInt(sTag[0]);
				String pinyin = sTag[1];

				int idx = pySwitch[pyId].getIndex();
				String card = pySwitch[pyId].getItemText(idx);
				String sAns = editAnswer.getText();

				sAns = sAns.replaceAll(pinyin,card);
				editAnswer.setText(sAns);
				pySwitch[pyId].setTag(String.format("%d,%s",pyId,card));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};
	OnClickListener onKeyBoardClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				String sKey = v.getTag().toString();
				// In a Chinese book, return builds one switch per vowel in the answer, up to
				// PY_SWITCH_MAX. ü is scanned as 'v' only in this local copy, so the text itself
				// is unchanged.
				if(sKey.equals("return") && LocalDB.isChBook() ) {
					b.textResult.setText("");
					clearPinYinSwitch();

					String sAns = editAnswer.getText();
					sAns = sAns.replaceAll("ü","v");
					for(int i=0; i<sAns.length(); i++){
						char k = sAns.charAt(i);
						if(k == 'a' || k == 'e' || k == 'i' || k == 'o' || k == 'u' || k == 'v')
							addPinYinSwitch(k);
					}
				}else
					editAnswer.setText(keyboard.getText());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	OnClickListener onbtnPlayQuestClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			playQuestAudio();
		}
	};
	OnClickListener onAnwerClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				// The tag is the button's index string, set in onCreate.
				int ansIndex = StrCls.strToInt(v.getTag().toString());
				ExamData data = examList.get(questIndex);
				if(data.ansList.get(ansIndex).equals(data.answer)){
					setErrorFlag(questIndex, false);
					showAnswerResult(ansIndex, true);
					autoNextQuest();
					hintAudio.playRes("m_money.mp3");
				}
				else{
					setErrorFlag(questIndex, true);
					showAnswerResult(ansIndex, false);
					hintAudio.playRes("hit_mallet.mp3");
					// The correct answer is revealed only when the showAnswer setting is on.
					if( StrCls.intToBool(LocalDB.setInfo.showAnswer) ){
						b.textResult.setText(String.format("正确答案：%s", data.answer));
					}
				}
				showScore();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	OnClickListener onEditAnswerEnterClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				ansCard.setVisible(false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	OnClickListener onSubmitClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				String sAns = editAnswer.getText();
				ExamData data = examList.get(questIndex);
				// Typed answers are compared after trimExt normalisation. The result mark is
				// positioned against choice button 0, even though the choice buttons are hidden
				// for typed questions.
				if( answerIsRight(sAns, data.answer) ){
					setErrorFlag(questIndex, false);
					showAnswerResult(0, true);
					autoNextQuest();
					hintAudio.playRes("m_money.mp3");
				}
				else{
					setErrorFlag(questIndex, true);
					showAnswerResult(0, false);
					hintAudio.playRes("hit_mallet.mp3");
					if( StrCls.intToBool(LocalDB.setInfo.showAnswer) ){
						//正确答案：
						b.textResult.setText(String.format("正确答案：%s", data.answer));
					}
				}
				showScore();
				keyboard.setVisible(false);
			}catch(Exception e){
			}
		}
	};

	OnClickListener onbtnPrevClick = new OnClickListener(){
		@Override
		public void onClick(View view) {
			try {
				if(questIndex<=0) return;
				// Clearing autoNext makes any pending MSG_AUTO_NEXT do nothing, because autoNext()
				// checks this flag first.
				autoNext = false;
				questIndex--;
				showQuest(questIndex);
				refreshCard();
			}catch(Exception e){}
		}		
	};
	OnClickListener onbtnNextClick = new OnClickListener(){
		@Override
		public void onClick(View view) {
			try {
				// Does nothing on the last question, and keeps questIndex within 0..questCount-1.
				if(questIndex>=questCount-1) return;
				autoNext = false;
				questIndex++;
				showQuest(questIndex);
				refreshCard();
			}catch(Exception e){}
		}		
	};
	OnClickListener onbtnShowCardClick = new OnClickListener(){
		@Override
		public void onClick(View view) {
			try {
				ansCard.setVisible( !ansCard.isVisible() );
				refreshCard();
			}catch(Exception e){}
		}		
	};

	OnClickListener onbtnShowAnswerClick = new OnClickListener(){
		@Override
		public void onClick(View view) {
			try {
				// Revealing the answer counts the question as wrong. For a choice question it
				// marks the correct option; otherwise it prints the answer text.
				setErrorFlag(questIndex, true);
				showScore();
				ExamData data = examList.get(questIndex);
				if(data.ansList.size()>0) {
					for (int i = 0; i < data.ansList.size(); i++) {
						if (data.ansList.get(i).equals(data.answer)) {
							showAnswerResult(i, true);
							hintAudio.playRes("hit_mallet.mp3");
							break;
						}
					}
				}else{
					//正确答案：
					b.textResult.setText(String.format("正确答案：%s", data.answer));
					hintAudio.playRes("hit_mallet.mp3");
				}
			}catch(Exception e){}
		}		
	};

	OnClickListener onbtnAddMarkClick = new OnClickListener(){
		@Override
		public void onClick(View view) {
			try {
				ExamData data = examList.get(questIndex);
				data.mark = !data.mark;
			}catch(Exception e){}
		}		
	};
	OnClickListener onAnsCardClick = new OnClickListener(){
		@Override
		public void onClick(View view) {
			try {
				String sIndex = view.getTag().toString();
				int idx = StrCls.strToInt(sIndex);
				Debug.ShowHint( String.format("onAnsCardClick:%d",idx) );
				// Out-of-range indexes are ignored. This jump leaves autoNext unchanged.
				if(idx<0 || idx>=questCount) return;
				questIndex=idx;
				showQuest(questIndex);
			}catch(Exception e){}
		}		
	};

	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			try{
				// Runs on the thread that created the activity, so the UI updates in
				// playQuestAudio and autoNext happen there.
				if(msg.what==MSG_PLAY_QUEST)
					playQuestAudio();
				else if(msg.what==MSG_AUTO_NEXT)
					autoNext();
			}catch(Exception e){ e.printStackTrace();}
		}
	};

	// The polling thread ends with the screen.
	@Override
	protected void onDestroy() {
		playTimer.Termiate();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		b = DataBindingUtil.setContentView(this, R.layout.activity_test);

		LocalDB = GlobalCache.LocalDB;
		Debug = GlobalCache.Debug;

		questIndex=0;
		lastWaveFile="";
		isChApp = LocalDB.isChBook();
		String title;
		// "all" means the whole book is being practised; otherwise the title is the unit name.
		if( StrCls.isEquals(LocalDB.curUnit,"all") )
			title = "全册练习";
		else
		    title = LocalDB.getUnitName(LocalDB.getBookId(), LocalDB.curUnit) + "单元练习";
		b.textTitle.setText(title);

		b.textGroup.setVisibility(View.INVISIBLE);
		b.textBook.setVisibility(View.INVISIBLE);
		b.imageView8.setVisibility(View.INVISIBLE);

		setViewHidden(b.imgError, true);

		btnSelAnswer[0] = b.btnSelAnswer0;
		btnSelAnswer[1] = b.btnSelAnswer1;
		btnSelAnswer[2] = b.btnSelAnswer2;
		btnSelAnswer[3] = b.btnSelAnswer3;
		// Each choice button is tagged with its index, so the shared listener knows which option
		// was pressed.
		for(int i=0; i<GlobalCache.SEL_ANSWER_MAX; i++){
			btnSelAnswer[i].setTag( StrCls.intToStr(i) );
			btnSelAnswer[i].setOnClickListener( onAnwerClick );
		}

		b.btnBack.setOnClickListener(onbtnBackClick);
		b.btnAudio.setOnClickListener(onbtnPlayQuestClick);
		b.btnPrev.setOnClickListener(onbtnPrevClick);
		b.btnMark.setOnClickListener(onbtnAddMarkClick);
		b.btnCard.setOnClickListener(onbtnShowCardClick);
		b.btnShowAnswer.setOnClickListener(onbtnShowAnswerClick);
		b.btnNext.setOnClickListener(onbtnNextClick);

		//播放音频
		hintAudio = new anAudio(this,null);
		aiAudio.initData(TestActivity.this);

		playTimer = new PlayTimerThread();
		// Starts polling the audio end state; playTimer is kept so onDestroy can terminate it.
		new Thread(playTimer).start();

		// The keyboard occupies a 180-pixel strip along the bottom edge and starts hidden.
		keyboard = new FSKeyboard(this,new CGRect(0,Bottom()-180,Right(),180),"key_n.jpg","key_p.jpg","keysp_n.jpg","keysp_p.jpg",b.backLayout);
		keyboard.setOnKeyClick(onKeyBoardClick);
		keyboard.setHidden(true);
		if(isChApp){
			keyboard.pinYin = true;
			keyboard.setKeyboard(0);
		}

		editAnswer = new FSEdit(this,centerX()-100,centerY()-100, 200,45,"edit.png",b.backLayout, keyboard);
		editAnswer.maxLen = 20;
		editAnswer.setOnEnterClick(onEditAnswerEnterClick);

		btnSubmit = showButton("提 交",centerX(),centerY()+50, 120,50, R.drawable.button_n, b.backLayout);
		btnSubmit.setOnClickListener(onSubmitClick);

		//加载练习
		examTime	= 0;
		String bookName = LocalDB.getUnitName(LocalDB.getBookId(), LocalDB.curUnit);
		// questCount comes from the loaded list. showQuest(0) runs before ansCard exists, which
		// works because showQuest never touches ansCard.
		examList = LocalDB.getExamList(LocalDB.getBookId(),bookName,LocalDB.testType);
		questCount = examList.size();
		showQuest(0);
		showScore();
		// The card has 10 questions per row, 30 pixels per row, plus 10. Example: 23 questions
		// give 2 + 1 = 3 rows, nH = 100, and rows passed = 100 / 30 = 3.
		int nH = ( questCount / 10 + ((questCount % 10 != 0)?1:0)) * 30;
		nH += 10;
		ansCard = new SelectCard(this,new CGRect(0,Bottom()-60-nH,Right(),nH),nH/30,10,b.backLayout);
		ansCard.setHidden(true);
		ansCard.setQuestCount(questCount);
		ansCard.setOnSelectClick(onAnsCardClick);
		setCardStatus();

		b.imgResult.bringToFront();
	}

	/**
	 * Switches are only hidden, not removed, so addPinYinSwitch can reuse them.
	 */
	void clearPinYinSwitch(){
		for(int i=0; i<pySwitchCount; i++){
			pySwitch[i].setHidden(true);
		}
		pySwitchCount=0;
	}
	/**
	 * Switches stack 50 pixels apart from centerY-50, and the submit button moves just below the
	 * last one. Its tag records the plain vowel ('v' is recorded as ü, the character present in
	 * the text) for onpySwitchClick to replace.
	 */
	void addPinYinSwitch(char k){
		if(pySwitchCount>=PY_SWITCH_MAX) return;
		int y = centerY() - 50;
		if(pySwitch[pySwitchCount]==null) {
			pySwitch[pySwitchCount] = new FSSwitch(TestActivity.this, "switch5_0.png,switch5_1.png,switch5_2.png,switch5_3.png,switch5_4.png", "", centerX() - 120, y+pySwitchCount*50, 240, 50, b.backLayout);
			pySwitch[pySwitchCount].setOnSwitchClick(onpySwitchClick);
		}
		String sList;
		if(k=='a')
			sList = "a,ā,á,ǎ,à";
		else if(k=='e')
			sList = "e,ē,é,ě,è";
		else if(k=='i')
			sList = "i,ī,í,ǐ,ì";
		else if(k=='o')
			sList = "o,ō,ó,ǒ,ò";
		else if(k=='u')
			sList = "u,ū,ú,ǔ,ù";
		else if(k=='v')
			sList = "ü,ǖ,ǘ,ǚ,ǜ";
		else
			sList = "";

		if(k=='v')
			pySwitch[pySwitchCount].setTag( String.format("%d,ü",pySwitchCount) );
		else
			pySwitch[pySwitchCount].setTag( String.format("%d,%c",pySwitchCount,k) );
		pySwitch[pySwitchCount].setTextList(sList);
		pySwitch[pySwitchCount].setIndex(0);
		pySwitch[pySwitchCount].setHidden(false);
		pySwitchCount++;
		setPos(btnSubmit,centerX() - 50, y+pySwitchCount*50,b.backLayout);
	}
	void setCardStatus(){
		for(int i=0; i<questCount; i++){
			ansCard.setStatus(i, AnswerFlag[i]);
		}
	}
	/**
	 * An invalid index shows an error and closes the screen. A question with options uses the
	 * choice buttons; one without options uses the edit box and submit button.
	 */
	void showQuest(int idx){
		clearPinYinSwitch();
		b.textResult.setText("");
		editAnswer.setText("");
		if(idx<0 || idx>=examList.size()) {
			msgDlg("打开练习文件失败");
			finish();
			return;
		}
		ExamData examData = examList.get(idx);
		if(isChApp && examData.type==LocalDatabase.TT_LISTEN_WRITE)
			b.textResult.setText("输入拼音字母完成后点确定，然后选择声调");
		b.textQuest.setText( String.format("%d. %s", idx+1, examData.quest) );
		if(examData.ansList.size()>0) {
			for (int i = 0; i < examData.ansList.size(); i++) {
				btnSelAnswer[i].setText( examData.ansList.get(i) );
				setViewHidden(btnSelAnswer[i], false);
			}
			for (int i = examData.ansList.size(); i < GlobalCache.SEL_ANSWER_MAX; i++)
				setViewHidden(btnSelAnswer[i], true);
			setViewHidden(editAnswer, true);
			setViewHidden(btnSubmit, true);
		}else{
			for (int i = 0; i < GlobalCache.SEL_ANSWER_MAX; i++)
				setViewHidden(btnSelAnswer[i], true);
			setViewHidden(editAnswer, false);
			setViewHidden(btnSubmit, false);
		}

		setMarkFlag(examData.mark);
		setViewHidden(b.imgResult,true);

		// Auto-plays only for unanswered questions. It checks questIndex rather than idx, so
		// callers set questIndex before calling.
		if(AnswerFlag[questIndex] == 0)
			setTimer(1000, false, mHandler, MSG_PLAY_QUEST);
		// Uses the same condition as playQuestAudio, so the button is shown only when there is
		// audio to play.
		boolean hasAudio = !StrCls.isEmpty(examData.wavePos.file) || (!StrCls.isEmpty(examData.word) && !LocalDB.isChBook());
		setViewHidden(b.btnAudio, !hasAudio);
	}
	void playQuestAudio(){
		try {
			ExamData examData = examList.get(questIndex);
			boolean isChBook = LocalDB.isChBook();
			if (!StrCls.isEmpty(examData.wavePos.file) || (!StrCls.isEmpty(examData.word) && !LocalDB.isChBook()))
				aiAudio.playTrack(LocalDB.getBookId(), examData.word, isChBook, examData.wavePos, "Exam", null);
		}catch(Exception e){ e.printStackTrace(); }
	}

	void onPlayLogic(){
		// Called from the polling thread every 20 ms, not from the UI thread.
		aiAudio.checkEnd("Exam");
	}
	/**
	 * A wrong mark is permanent: once the flag is 2, later answers do not change it. A wrong
	 * answer records the word as an error; a right answer clears it only in the "错题" exam style.
	 */
	void setErrorFlag(int idx, boolean isError){
		if(AnswerFlag[idx]==2) return;
		if(isError)
			AnswerFlag[idx]=2;
		else
			AnswerFlag[idx]=1;
		examList.get(idx).error = isError;
		if( isError || (!isError && StrCls.isEquals(LocalDB.examStyle,"错题")) )
			LocalDB.setWordError(	examList.get(idx).word, isError );
	}
	void autoNextQuest(){
		// An autoNext setting of 0 disables advancing.
		if(LocalDB.setInfo.autoNext==0) return;
		autoNext = true;
		setTimer(AUTO_NEXT_TIME, false, mHandler, MSG_AUTO_NEXT);
	}
	/**
	 * In a Chinese book only spaces are removed. Otherwise only ASCII letters and digits are kept,
	 * with case unchanged: "Hello, World!" becomes "HelloWorld", which still differs from
	 * "helloworld".
	 */
	String trimExt(String s){
		if( isChApp ){
			return s.replaceAll(" ","");
		}else{
			StringBuffer str = new StringBuffer();
			char c;
			for(int i=0; i<s.length(); i++){
				c = s.charAt(i);
				if(c>='0' && c<='9') str.append(c);
				if(c>='A' && c<='Z') str.append(c);
				if(c>='a' && c<='z') str.append(c);
			}
			return str.toString();
		}
	}
	boolean answerIsRight(String sAnswer, String sCorrect){
		String sCur = trimExt(sAnswer);
		String sCor = trimExt(sCorrect);
		if( sCor.equals(sCur) )
			return true;
		else
			return false;
	}
	/**
	 * Counts only questions with state 1 or 2; unanswered ones appear in neither count.
	 */
	void showScore(){
		int nRight=0;
		int nError=0;
		for(int i=0; i<questCount; i++){
			if(AnswerFlag[i]==1) nRight++;
			else if(AnswerFlag[i]==2) nError++;
		}
		b.textCount.setText( String.format("共%d题：答对%d题，答错%d题",questCount,nRight,nError) );
	}
	void autoNext(){
		try {
			if(!autoNext) return;
			if(questIndex>=questCount-1) return;
			questIndex++;
			showQuest(questIndex);
			refreshCard();
		}catch(Exception e){}
	}
	/**
	 * Skips the update while the card is hidden. onbtnShowCardClick calls this after toggling it
	 * on, so the card catches up when shown.
	 */
	void refreshCard(){
		if( !ansCard.isVisible() ) return;
		setCardStatus();
		ansCard.setIndex(questIndex);
	}
	/**
	 * The mark is 120% of the button height and is centred on the button's right edge. Example:
	 * height 50 gives W = 60, placed at right - 30.
	 */
	void showAnswerResult(int ansIndex, boolean right){
		int X = btnSelAnswer[ansIndex].getRight();
		int Y = btnSelAnswer[ansIndex].getTop();
		int W = btnSelAnswer[ansIndex].getHeight() * 120 / 100;
		setPosSize(b.imgResult, X - W / 2, Y, W, W, b.answerLayout);
		if (right)
			setImage(b.imgResult, R.drawable.answer_right);
		else
			setImage(b.imgResult, R.drawable.answer_error);
		setViewHidden(b.imgResult, false);
	}
	void setMarkFlag(boolean isMark){
		setViewHidden(b.imgMark,!isMark);
		if(isMark)
			b.imgMark.setBackgroundResource(R.drawable.word_mark_p);
		else
			b.imgMark.setBackgroundResource(R.drawable.word_mark_n);
	}

	class PlayTimerThread implements Runnable{
		/**
		 * Volatile so the flag written by onDestroy on the UI thread is seen by the polling
		 * thread. It is checked again after the sleep so no poll runs after termination.
		 */
		private volatile boolean Termiated = false;
		public PlayTimerThread(){
		}
		public void run(){
			try{
				while( !Termiated ){
					Sleep(20);
					if(Termiated) return;
					onPlayLogic();
				}
			}catch(Exception e){ e.printStackTrace(); }
		}
		private void Sleep(int ml){
			try{				
				Thread.sleep(ml);
			}catch(InterruptedException e){ e.printStackTrace(); }
		}
		public void Termiate(){
			Termiated = true;
		}
	}
}
