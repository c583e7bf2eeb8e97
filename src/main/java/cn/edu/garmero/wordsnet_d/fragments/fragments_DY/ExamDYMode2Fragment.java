/*
 * Runs a four-card multiple-choice question for one Dyword. The constructor that takes an exam
 * stores the word, context, inflater and ExamBuilder. onCreateView inflates the screen, and
 * onActivityCreated resolves a theme attribute, binds the cards and their faces, then calls
 * resetExam. resetExam puts the correct word at a random slot and fills the other slots from
 * questionBuilder.nextOption. The first card tap calls revealChoice, which colours the cards and
 * sets state to 1 or 2. Later taps only flip cards, and the submit button reports the result
 * through examActivity.onAnswered. setExam loads the next question into the same views.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_DY;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.data.dy.Dyword;
import cn.edu.garmero.wordsnet_d.data.dy.exam.ExamBuilder;
import cn.edu.garmero.wordsnet_d.data.dy.exam.ExamDataSource;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.view.flipview.FlippableView;

import java.util.Random;

public class ExamDYMode2Fragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	private TextView titleText;
	private TextView subtitleText;
	private Button hintButton;
	private Button submitButton;

	/**
	 * Card i shows option letter 'A'+i, and every array below uses the same index i for that card.
	 */
	private FlippableView[] cards;

	/**
	 * Front faces show the option's meaning; back faces show its phrase and are styled once a
	 * choice is made.
	 */
	private TextView[] frontLetters, frontMeanings;
	private ImageView[] frontIcons;
	private TextView[] backLetters, backMeanings;
	private ImageView[] backIcons;

	private Dyword[] options;//四个选项
	private Dyword word;//正确答案
    //当前状态 默认为0 ；答对为1；答错为2
	private int state;
    //正确答案所在的位置
	int correctIndex;

	/**
	 * Filled in onActivityCreated; its resourceId is the plain front background that resetExam
	 * restores, so resetExam must not run before that.
	 */
	private TypedValue typedValue;

	private LayoutInflater inflater;
	private Context context;
	private WordDatabase wordDb;
	private ExamBuilder questionBuilder;

	private ExamDYActivity examActivity;

	private ExamDataSource exam;

	/**
	 * Cleared by resetExam and by every card tap; the submit branch does nothing unless this is
	 * true.
	 */
	boolean answered;

	/**
	 * Built with this fragment and given to each card through setActivityHandler in setupCards.
	 */
	Handler handler;

	/**
	 * Only the handler and the arrays are prepared here. exam, word, context and questionBuilder
	 * stay null; onCreateView supplies the inflater.
	 */
	public ExamDYMode2Fragment(){
		super();
		handler = new ExamHandler(this);
		cards = new FlippableView[4];
		frontLetters = new TextView[4];
		frontMeanings = new TextView[4];
		frontIcons = new ImageView[4];
		backLetters = new TextView[4];
		backMeanings = new TextView[4];
		backIcons = new ImageView[4];
		options = new Dyword[4];
		state = 0;
	}

	@SuppressLint("ValidFragment")
	public ExamDYMode2Fragment(ExamDataSource exam, ExamDYActivity examActivity){
		super();
		handler = new ExamHandler(this);
		cards = new FlippableView[4];
		frontLetters = new TextView[4];
		frontMeanings = new TextView[4];
		frontIcons = new ImageView[4];
		backLetters = new TextView[4];
		backMeanings = new TextView[4];
		backIcons = new ImageView[4];
		options = new Dyword[4];
		this.exam = exam;
		word = exam.getDyword();
		context = examActivity;
		inflater = LayoutInflater.from(context);
		state = 0;
		this.examActivity = examActivity;
		wordDb = WordDatabase.getInstance(context);
		questionBuilder = new ExamBuilder(activity, exam);
	}
	/**
	 * Needs the views bound and questionBuilder present, because resetExam uses both at once.
	 */
	public void setExam(ExamDataSource exam){
		this.exam = exam;
		word = exam.getDyword();
		resetExam();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is kept only when none was set, and setupCards later uses it to build the
		// card faces.
		if (this.inflater == null)
			this.inflater = inflater;
		return inflater.inflate(2130903107, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		typedValue = new TypedValue();
		// The resolved resource id is applied as every card front's background in resetExam.
		activity.getTheme().resolveAttribute(2130772066, typedValue, true);

		bindViews();
		// One the system recreated through the no-arg constructor has no exam, nor a questionBuilder.
		if (exam != null)
			resetExam();
	}

	/**
	 * Each card gets its own freshly inflated front and back, because an Android view can have
	 * only one parent. Run this after the cards are found and before bindViews reads views out of
	 * cards[i].front and cards[i].back.
	 */
	private void setupCards(){
		View frontView, backView;
		frontView = inflater.inflate(2130903167, null);
		cards[0].setFront(frontView);
		backView = inflater.inflate(2130903167, null);
		cards[0].setBack(backView);
		frontView = inflater.inflate(2130903167, null);
		cards[1].setFront(frontView);
		backView = inflater.inflate(2130903167, null);
		cards[1].setBack(backView);
		frontView = inflater.inflate(2130903167, null);
		cards[2].setFront(frontView);
		backView = inflater.inflate(2130903167, null);
		cards[2].setBack(backView);
		frontView = inflater.inflate(2130903167, null);
		cards[3].setFront(frontView);
		backView = inflater.inflate(2130903167, null);
		cards[3].setBack(backView);

		for(int i = 0; i < 4; i++) {
			cards[i].setFlag(true);
			cards[i].setActivityHandler(handler);
		}
	}

	/**
	 * Order matters here: the cards must be found first, setupCards must attach their faces, and
	 * only then can the letter, meaning and icon views be looked up inside each face.
	 */
	private void bindViews(){
		titleText = (TextView)getView().findViewById(R.id.exam_mode2_title);
		subtitleText = (TextView)getView().findViewById(R.id.exam_mode2_subtitle);
		hintButton = (Button)getView().findViewById(R.id.exam_mode2_hint_button);
		submitButton = (Button)getView().findViewById(R.id.exam_mode2_submit_button);
		cards[0] = (FlippableView)getView().findViewById(R.id.exam_mode2_card0);
		cards[1] = (FlippableView)getView().findViewById(R.id.exam_mode2_card1);
		cards[2] = (FlippableView)getView().findViewById(R.id.exam_mode2_card2);
		cards[3] = (FlippableView)getView().findViewById(R.id.exam_mode2_card3);

		setupCards();

		frontLetters[0] = (TextView)cards[0].front.findViewById(R.id.card_option_item_letter);
		frontMeanings[0] = (TextView)cards[0].front.findViewById(R.id.card_option_item_meaning);
		frontIcons[0] = (ImageView)cards[0].front.findViewById(R.id.card_option_item_icon);
		backLetters[0] = (TextView)cards[0].back.findViewById(R.id.card_option_item_letter);
		backMeanings[0] = (TextView)cards[0].back.findViewById(R.id.card_option_item_meaning);
		backIcons[0] = (ImageView)cards[0].back.findViewById(R.id.card_option_item_icon);
		frontLetters[1] = (TextView)cards[1].front.findViewById(R.id.card_option_item_letter);
		frontMeanings[1] = (TextView)cards[1].front.findViewById(R.id.card_option_item_meaning);
		frontIcons[1] = (ImageView)cards[1].front.findViewById(R.id.card_option_item_icon);
		backLetters[1] = (TextView)cards[1].back.findViewById(R.id.card_option_item_letter);
		backMeanings[1] = (TextView)cards[1].back.findViewById(R.id.card_option_item_meaning);
		backIcons[1] = (ImageView)cards[1].back.findViewById(R.id.card_option_item_icon);
		frontLetters[2] = (TextView)cards[2].front.findViewById(R.id.card_option_item_letter);
		frontMeanings[2] = (TextView)cards[2].front.findViewById(R.id.card_option_item_meaning);
		frontIcons[2] = (ImageView)cards[2].front.findViewById(R.id.card_option_item_icon);
		backLetters[2] = (TextView)cards[2].back.findViewById(R.id.card_option_item_letter);
		backMeanings[2] = (TextView)cards[2].back.findViewById(R.id.card_option_item_meaning);
		backIcons[2] = (ImageView)cards[2].back.findViewById(R.id.card_option_item_icon);
		frontLetters[3] = (TextView)cards[3].front.findViewById(R.id.card_option_item_letter);
		frontMeanings[3] = (TextView)cards[3].front.findViewById(R.id.card_option_item_meaning);
		frontIcons[3] = (ImageView)cards[3].front.findViewById(R.id.card_option_item_icon);
		backLetters[3] = (TextView)cards[3].back.findViewById(R.id.card_option_item_letter);
		backMeanings[3] = (TextView)cards[3].back.findViewById(R.id.card_option_item_meaning);
		backIcons[3] = (ImageView)cards[3].back.findViewById(R.id.card_option_item_icon);

	}

    //点击下一个之后刷新
	private void resetExam(){
		for(int i = 0; i < 4; i++) {
			cards[i].front.setBackgroundResource(typedValue.resourceId);
			cards[i].setCurrentLayout(0);//选的时候展示front，选错或对时展示back
			if (ThemeUtil.isNightMode()) {
				frontLetters[i].setTextColor(Color.parseColor("#a6afbc"));
				frontMeanings[i].setTextColor(Color.parseColor("#a6afbc"));
			} else {
				frontLetters[i].setTextColor(Color.parseColor("#000000"));
				frontMeanings[i].setTextColor(Color.parseColor("#000000"));
			}
		}

		answered = false;

		state = 0;

		cards[0].setOnClickListener(this);
		cards[1].setOnClickListener(this);
		cards[2].setOnClickListener(this);
		cards[3].setOnClickListener(this);

		// The question text comes from questionBuilder.buildQuestion(exam); the other two values
		// are the highlight and base colours passed to ScreenUtil.
		ScreenUtil.setColoredText((BaseActivity) activity, titleText, questionBuilder.buildQuestion(exam), Color.parseColor("#00b081"), activity.getResources().getColor(2131230752));
		// The phrase is set now but kept hidden until the hint button is pressed.
		subtitleText.setText(word.getPhrase());
		subtitleText.setVisibility(View.GONE);

		hintButton.setOnClickListener(this);
		hintButton.setVisibility(View.VISIBLE);

		submitButton.setOnClickListener(this);
		// Stays disabled until revealChoice runs, so there is nothing to submit before a card is
		// picked.
		submitButton.setEnabled(false);

		//随机产生正确答案，0到3
		correctIndex = new Random().nextInt(4);

		// The target is set before the loop below calls nextOption.
		questionBuilder.setTarget(word);

		for(int i = 0; i < 4; i++) {
			//i 不等于正确答案位置就新获取一个选项，否则options[i]设置成正确答案
			if(i == correctIndex){
				options[i] = word;
			}else {
				Dyword o = questionBuilder.nextOption();
				options[i] = o;

			}
			// i=0 gives 'A' and i=3 gives 'D'; the same letter is written on both faces of card i.
			char letter = (char)('A' + i) ;
			frontLetters[i].setText(letter + "");
			frontMeanings[i].setText(options[i].getMeaning());
			frontIcons[i].setImageDrawable(null);

			backLetters[i].setText(letter + "");
			backMeanings[i].setText(options[i].getPhrase());//显示选对或者错的正确卡片
			backIcons[i].setImageDrawable(null);
		}
	}

	/**
	 * Flips the tapped card and marks the correct card's front. It then styles every back face:
	 * the correct one, the wrongly chosen one, and the rest. For example, with choice 1 and
	 * correctIndex 3, state becomes 2, card 3 gets the correct style, card 1 the wrong style, and
	 * cards 0 and 2 the neutral style. Submit is enabled at the end.
	 */
	private void revealChoice(int choice) {
        //翻页动画
		cards[choice].flip();
        //选择的正确答案显示绿色
		cards[correctIndex].front.setBackgroundResource(2130837634);

		frontIcons[correctIndex].setImageResource(2130837638);
		frontLetters[correctIndex].setTextColor(Color.parseColor("#ffffff"));
		frontMeanings[correctIndex].setTextColor(Color.parseColor("#ffffff"));

		if(choice == correctIndex) {//如果选对了
			state = 1;
			for(int i = 0; i < 4; i++) {
				if(i == correctIndex) {
					cards[i].back.setBackgroundResource(2130837634);

					backIcons[i].setImageResource(2130837638);
					backLetters[i].setTextColor(0xffffffff);
					backMeanings[i].setTextColor(0xffffffff);
				}else{
					cards[i].back.setBackgroundResource(2130837636);

					backLetters[i].setTextColor(Color.parseColor("#00b081"));
					backMeanings[i].setTextColor(Color.parseColor("#00b081"));
				}
			}
		}else{//如果选择的卡片错误，绿色显示正确卡片，红色显示错误卡片
			// Only a wrong choice also restyles its own front face, so the picked card shows as
			// wrong on both sides.
			cards[choice].front.setBackgroundResource(2130837635);

			frontIcons[choice].setImageResource(2130837639);
			frontLetters[choice].setTextColor(Color.parseColor("#ff3737"));
			frontMeanings[choice].setTextColor(Color.parseColor("#ff3737"));

			state = 2;
			for(int i = 0; i < 4; i++) {
				if(i == correctIndex) {
                    //选择的卡片错误，选择正确的显示绿色
					cards[i].back.setBackgroundResource(2130837634);

					backIcons[i].setImageResource(2130837638);
					backLetters[i].setTextColor(0xffffffff);
					backMeanings[i].setTextColor(0xffffffff);
				}else if(i == choice){
                    //选错了，该错误卡片红色显示
					cards[i].back.setBackgroundResource(2130837635);


					backIcons[i].setImageResource(2130837639);

					backLetters[i].setTextColor(Color.parseColor("#ff3737"));
					backMeanings[i].setTextColor(Color.parseColor("#ff3737"));
				}else{
					cards[i].back.setBackgroundResource(2130837636);

					backLetters[i].setTextColor(Color.parseColor("#00b081"));
					backMeanings[i].setTextColor(Color.parseColor("#00b081"));
				}
			}
		}
		submitButton.setEnabled(true);
	}

	@Override
	public void onClick(View view) {
		// Taps are routed by view id; the four card cases differ only in their index.
		switch(view.getId()){
			case R.id.exam_mode2_hint_button:
				subtitleText.setVisibility(View.VISIBLE);
				hintButton.setVisibility(View.GONE);
				break;
			case R.id.exam_mode2_card0:
				answered = false;
				// Once a choice is scored, tapping any card just turns it between front and back
				// without scoring again.
				if(state != 0){
					cards[0].flip();
					return;
				}
				revealChoice(0);
				break;
			case R.id.exam_mode2_card1:
				answered = false;
				if(state != 0){
					cards[1].flip();
					return;
				}
				revealChoice(1);
				break;
			case R.id.exam_mode2_card2:
				answered = false;
				if(state != 0){
					cards[2].flip();
					return;
				}
				revealChoice(2);
				break;
			case R.id.exam_mode2_card3:
				answered = false;
				if(state != 0) {
					cards[3].flip();
					return;
				}
				revealChoice(3);
				break;
			case R.id.exam_mode2_submit_button:
				if(answered == false)
					break;
				// State goes back to 0 before onAnswered is called, so a repeated tap lands in
				// case 0 and reports nothing more.
				switch(state){
					case 0:
						break;
					case 1://回答正确
						state = 0;
						examActivity.onAnswered(true);
						break;
					case 2://回答错误
						state = 0;
						examActivity.onAnswered(false);
						break;
				}
				break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

}
