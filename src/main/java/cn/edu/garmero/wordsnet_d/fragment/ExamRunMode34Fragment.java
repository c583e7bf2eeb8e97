/*
 * Runs one multiple-choice cloze question built from a collocation relationship. Cloze supplies
 * the question text, the right choice and the wrong choices, and the right one is placed in a
 * random one of the four option slots. Mode 3 shows the Chinese meaning from the start, while mode
 * 4 hides it behind a hint button. A wrong tap marks the option red and sets everforget, which
 * makes the next button report false to ExamRunActivity. A correct tap reveals the full
 * collocation, speaks it and disables the options. The host can reuse the fragment through
 * initViewForNewRelationShip once onCreateView has run.
 */
package cn.edu.garmero.wordsnet_d.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.RelationShip;
import cn.edu.garmero.wordsnet_d.data.test.selection.Cloze;
import cn.edu.garmero.wordsnet_d.datapersistent.FileManager;
import cn.edu.garmero.wordsnet_d.db.WordFactory;
import cn.edu.garmero.wordsnet_d.media.VoicePlayer;

import java.util.HashMap;
import java.util.Map;

public class ExamRunMode34Fragment extends Fragment implements View.OnClickListener{

	private ExamRunActivity mExamRunActivity;
	private TextView mRelationShipText1;
	private TextView mRelationShipText2;
	private LinearLayout mWordsListContainer;
	private Button hintButton;
	private Button nextButton;
	private ViewFlipper displayFlipper;
	private ViewFlipper buttonFlipper;

	/**
	 * Parallel arrays indexed 0..3 for options A to D; the same index always refers to the same
	 * option's row, text, letter and result icon.
	 */
	private LinearLayout[] radioLayout=new LinearLayout[4];
	private TextView[] radioText=new TextView[4];
	private TextView[] radioButton=new TextView[4];
	private ImageView[] resultImage=new ImageView[4];
	
	private LayoutInflater mInflater;
	
	/**
	 * Index 0..3 of the slot that holds the correct choice, drawn again for each question.
	 */
	int optionABCD;//记录正确答案的序号
	/**
	 * Set by any wrong tap and cleared in initView, so it covers only the current question.
	 */
	boolean everforget;//有无错误答案
	
	private Cloze qmaker;//选择题的题目制作器
	
	private RelationShip relationShip;
	private int testMode;
	private WordFactory wf;
	Handler handler=new Handler();

	public ExamRunMode34Fragment(RelationShip relationShip, int testMode, ExamRunActivity examRunActivity){
		this.relationShip = relationShip;
		this.testMode = testMode;
		mExamRunActivity = examRunActivity;
	}

	public ExamRunMode34Fragment(){
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_exam_run_mode34, null);
		mRelationShipText1 = (TextView) v.findViewById(R.id.relationship_text1);
		mRelationShipText2 = (TextView) v.findViewById(R.id.relationship_text2);
		mWordsListContainer = (LinearLayout) v.findViewById(R.id.word_list_item_container);
		hintButton = (Button) v.findViewById(R.id.test_hint_button);
		nextButton = (Button) v.findViewById(R.id.test_next_button);
		displayFlipper = (ViewFlipper) v.findViewById(R.id.diplay_flipper);
		buttonFlipper = (ViewFlipper) v.findViewById(R.id.button_flipper);
		radioLayout[0] = (LinearLayout) v.findViewById(R.id.test_answer_a);
		radioLayout[1] = (LinearLayout) v.findViewById(R.id.test_answer_b);
		radioLayout[2] = (LinearLayout) v.findViewById(R.id.test_answer_c);
		radioLayout[3] = (LinearLayout) v.findViewById(R.id.test_answer_d);
		
		radioText[0] = (TextView) v.findViewById(R.id.radio_text_num1);
		radioText[1] = (TextView) v.findViewById(R.id.radio_text_num2);
		radioText[2] = (TextView) v.findViewById(R.id.radio_text_num3);
		radioText[3] = (TextView) v.findViewById(R.id.radio_text_num4);
		radioButton[0] = (TextView) v.findViewById(R.id.radio_button_num1);
		radioButton[1] = (TextView) v.findViewById(R.id.radio_button_num2);
		radioButton[2] = (TextView) v.findViewById(R.id.radio_button_num3);
		radioButton[3] = (TextView) v.findViewById(R.id.radio_button_num4);
		resultImage[0] = (ImageView) v.findViewById(R.id.answer_image_a);
		resultImage[1] = (ImageView) v.findViewById(R.id.answer_image_b);
		resultImage[2] = (ImageView) v.findViewById(R.id.answer_image_c);
		resultImage[3] = (ImageView) v.findViewById(R.id.answer_image_d);
		
		// Created before initView because initView uses qmaker, and reLoadWordListView uses wf and
		// mInflater.
		wf = WordFactory.getInstance(getActivity());
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		qmaker=new Cloze(getActivity());
		if(relationShip != null){
			initView();
		}
		return v;
	}

	/**
	 * Requires onCreateView to have run, since initView uses the bound views and the helpers
	 * created there.
	 */
	public void initViewForNewRelationShip(RelationShip rs, int test_mode){
		this.relationShip = rs;
		this.testMode = test_mode;
		initView();
	}
	
	private void initView(){
		// A testMode other than 3 or 4 leaves the hint button and meaning text as they were.
		if(testMode == 3){
			hintButton.setVisibility(View.INVISIBLE);
			mRelationShipText2.setVisibility(View.VISIBLE);
		}else if(testMode == 4){
			hintButton.setVisibility(View.VISIBLE);
			mRelationShipText2.setVisibility(View.INVISIBLE);
		}
		reLoadWordListView();
		// Both flippers return to their first child; only the correct-answer handler moves them to
		// child 1.
		buttonFlipper.setDisplayedChild(0);
		displayFlipper.setDisplayedChild(0);
		
		nextButton.setOnClickListener(this);
		hintButton.setOnClickListener(this);
		//选项字母、选项文本、设置侦听器、设置颜色
		for(int i = 0; i< radioButton.length; i++){
			radioLayout[i].setBackgroundResource(R.drawable.test_bg1);
			radioButton[i].setOnClickListener(this);
			radioButton[i].setTextColor(getResources().getColor(R.color.black));
			radioText[i].setTextColor(getResources().getColor(R.color.black));
		}
		
		//重置成没有错误
		everforget=false;

		//选项按钮
		String text;
		String q = qmaker.getQuestion(relationShip);
		mRelationShipText1.setText(q);
		mRelationShipText2.setText(relationShip.getColloc_cn());
		// Math.random is in [0,1), so this yields 0..3; for example 0.8 * 4 = 3.2 truncates to 3,
		// which makes option D correct.
		optionABCD=randomNumBtList(4);	
		for(int i=0;i<4;i++){
			// Every slot except optionABCD gets its own getWrongChoice call.
			if(i==optionABCD) //选项几是正确答案
				text=qmaker.getRightChoice(relationShip);
			else
				text=qmaker.getWrongChoice(relationShip, 10);
			radioButton[i].setText(text);
			radioButton[i].setEnabled(true);
			// Clears the right or wrong icon shown for the previous question.
			resultImage[i].setBackgroundDrawable(null);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Reports true only if no wrong option was tapped at any time during this question.
		if(view == nextButton){
			if(everforget==true)
				mExamRunActivity.next(false);
			else
				mExamRunActivity.next(true);
		}else if(view==hintButton){
			//显示题干提示
			mRelationShipText2.setVisibility(View.VISIBLE);
			hintButton.setVisibility(View.INVISIBLE);
		}else if(view==radioButton[0]||view==radioButton[1]||view==radioButton[2]||view==radioButton[3]){
			for(int i=0;i<radioButton.length;i++){
				if(view==radioButton[i]){
					if(i==optionABCD){//选对了
						resultImage[i].setBackgroundResource(R.drawable.right_ico);
						radioLayout[i].setBackgroundResource(R.drawable.test_bg2);
						radioButton[i].setTextColor(getResources().getColor(R.color.green));
						radioText[i].setTextColor(getResources().getColor(R.color.green));
					}else{//选错了
						everforget=true;
						resultImage[i].setBackgroundResource(R.drawable.wrong_ico);
						radioLayout[i].setBackgroundResource(R.drawable.test_bg3);
						radioButton[i].setTextColor(getResources().getColor(R.color.red));
						radioText[i].setTextColor(getResources().getColor(R.color.red));
						Toast.makeText(mExamRunActivity, "再选一次", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
			
			// The reveal is posted to the main-thread handler with zero delay, so it runs after
			// this click has been handled. It speaks the correct choice, shows the full English
			// collocation and the meaning, and disables every option so the answer cannot change.
			if(view==radioButton[optionABCD]){	
				//把短文填写完整
				handler.postDelayed(new Runnable() {	
					@Override
					public void run() {
						VoicePlayer.getInstance().play(radioButton[optionABCD].getText().toString());
						displayFlipper.setDisplayedChild(1);
						buttonFlipper.setDisplayedChild(1);
						hintButton.setVisibility(View.GONE);
						mRelationShipText1.setText(relationShip.getColloc_eng());
						mRelationShipText2.setVisibility(View.VISIBLE);
						for(int j=0;j<radioButton.length;j++){
							radioButton[j].setEnabled(false);
						}
					}
				},0);
			}
		}
	}
	
	/**
	 * Lists the head word first, then each word linked from a token position through the same
	 * "wordId,position" parsing used for collocation links. Entries pointing back to the head
	 * word's id are skipped so it is not listed twice, and ids the factory cannot resolve are
	 * skipped. For example, with a head id of 12 and "12,0;34,2", only word 34 is added after the
	 * head.
	 */
	public void reLoadWordListView(){
		mWordsListContainer.removeAllViews();
		OneWord curWord = wf.getOneWord(relationShip.getIndex_word_id());
		String[] rsEng = relationShip.getColloc_eng().split(" ");
		String[] relation = relationShip.getWord_str().split(";");
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		int i = 0;
		String[] s;
		for (i = 0; i < relation.length; i++) {
			s = relation[i].split(",");
			if (s.length == 2){
				map.put(Integer.valueOf(s[1]), Integer.valueOf(s[0]));
			}
		}
		mWordsListContainer.addView(createWordView(mInflater, curWord));
		if (rsEng.length > 0) {
			int wordId;
			for (i = 0; i < rsEng.length; i++) {
				if (map.containsKey(i) && map.get(Integer.valueOf(i)).intValue() != curWord.getIndex_word_id()) {
					wordId = map.get(i);
					OneWord word = wf.getOneWord(wordId);
					if(word == null) continue;
					View v = createWordView(mInflater, word);
					mWordsListContainer.addView(v);
				} else {
					continue;
				}
			}
		}
	}
	
	/**
	 * A word row shows the lemma, phonetic and senses. Its read button plays the lemma only when a
	 * voice file exists; otherwise it loses its background and gets no listener.
	 */
	private View createWordView(LayoutInflater mInflater, final OneWord word){
		View view = mInflater.inflate(R.layout.view_word_note_item1, null);
		TextView lemma = (TextView) view.findViewById(R.id.word_note_item_word);
		TextView phe = (TextView) view.findViewById(R.id.word_note_item_phe);
		TextView traslation = (TextView) view.findViewById(R.id.word_note_item_translation);
		LinearLayout readButton = (LinearLayout) view.findViewById(R.id.read_button);
		lemma.setText(word.getLemma());
		phe.setText(word.getPhonetic());
		traslation.setText(word.getSensesSenior());
		if(FileManager.isVoiceFileExist(word.getLemma())){
			readButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VoicePlayer.getInstance().play(word.getLemma());
				}
			});
		}else{
			readButton.setBackgroundDrawable(null);
		}
		return view;
	}
	
	/**
	 * Returns a uniformly chosen int in [0, length), truncating Math.random() * length.
	 */
	private static int randomNumBtList(int length) {
		return (int) (Math.random()*length);
	}
}
