/*
 * Shows a four-option affix quiz for one word during an exam run. onCreateView binds the views
 * and, when a word is already set, initView resets the screen: it asks AffixTest for the question,
 * puts the right choice in a random slot and a wrong choice in each other slot. Tapping an option
 * colours it green or red. A right tap flips both flippers to their second child, shows the word's
 * affix content and disables the options; a wrong tap only sets everforget. The next button then
 * calls ExamRunActivity.next with false if any wrong tap happened for this word, otherwise true.
 */
package cn.edu.garmero.wordsnet_d.fragment;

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
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.data.OneWord;
import cn.edu.garmero.wordsnet_d.data.test.selection.AffixTest;

public class ExamRunMode10Fragment extends Fragment implements View.OnClickListener {

	private TextView mWordText;
	private TextView mWordAff;
	private OneWord mOneWord;
	private Button nextButton;
	private ViewFlipper displayFlipper;
	private ViewFlipper buttonFlipper;
	private ExamRunActivity mExamRunActivity;
	private AffixTest affixTestMaker;
	private LinearLayout[] radioLayout = new LinearLayout[4];
	private TextView[] radioText = new TextView[4];
	private TextView[] radioButton = new TextView[4];
	private ImageView[] resultImage = new ImageView[4];
	/**
	 * Set by any wrong tap on the current word and cleared by initView; it decides the argument
	 * passed to next.
	 */
	boolean everforget;
	/**
	 * Index from 0 to 3 of the option slot that holds the right choice for the current word.
	 */
	int optionABCD;
	Handler handler=new Handler();
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ExamRunMode10Fragment() {
	}

	/**
	 * The system recreates fragments through the empty constructor, which leaves the word and
	 * activity null. onCreate then recovers the activity, and onCreateView skips initView because
	 * the word is still null.
	 */
	public ExamRunMode10Fragment(OneWord word, ExamRunActivity activity) {
		this.mOneWord = word;
		mExamRunActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the hosting activity only when no activity came through the constructor
		// and the host really is an ExamRunActivity.
		if (mExamRunActivity == null && getActivity() instanceof ExamRunActivity)
			mExamRunActivity = (ExamRunActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_exam_run_mode10, null);
		mWordText = (TextView) v.findViewById(R.id.word_detail_word);
		mWordAff = (TextView) v.findViewById(R.id.word_aff);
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

		affixTestMaker = new AffixTest(getActivity());
		if (mOneWord != null) {
			initView();
		}
		return v;
	}

	/**
	 * Reuses this fragment for another word. It must only be called after onCreateView, because
	 * initView uses the bound views.
	 */
	public void initViewForNewRelationShip(OneWord word) {
		this.mOneWord = word;
		initView();
	}

	private void initView() {
		// Both flippers go back to their first child so that a reused fragment starts in the
		// question state, not the revealed state.
		buttonFlipper.setDisplayedChild(0);
		displayFlipper.setDisplayedChild(0);
		nextButton.setOnClickListener(this);

		// Clears the colours and backgrounds left over from answers given for the previous word.
		for (int i = 0; i < radioButton.length; i++) {
			radioLayout[i].setBackgroundResource(R.drawable.test_bg1);
			radioButton[i].setOnClickListener(this);
			radioButton[i].setTextColor(getResources().getColor(R.color.black));
			radioText[i].setTextColor(getResources().getColor(R.color.black));
		}
		everforget=false;
		String q = affixTestMaker.getQuestion(mOneWord);
		mWordAff.setText(q);
		mWordText.setText(mOneWord.getLemma());

		// For example, Math.random() returning 0.6 gives 0.6 × 4 = 2.4, truncated to 2, so the
		// third option holds the right choice.
		optionABCD = randomNumBtList(4);
		for (int i = 0; i < 4; i++) {
			String text;
			if (i == optionABCD)
				text = affixTestMaker.getRightChoice(mOneWord);
			else
				text = affixTestMaker.getWrongChoice(mOneWord);
			radioButton[i].setText(text);
			radioButton[i].setEnabled(true);
			// Removes the right or wrong icon shown for the previous word.
			resultImage[i].setBackgroundDrawable(null);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == nextButton) {
			if(everforget==true){
			mExamRunActivity.next(false);	
			}
			else mExamRunActivity.next(true);
		} else if (view == radioButton[0] || view == radioButton[1]
				|| view == radioButton[2] || view == radioButton[3]) {
			// Only the tapped option is marked. After a wrong tap the right option is not
			// highlighted, and the options stay enabled, so the user can try again.
			for (int i = 0; i < radioButton.length; i++) {
				if (view == radioButton[i]) {
					if (i == optionABCD) {
						resultImage[i]
								.setBackgroundResource(R.drawable.right_ico);
						radioLayout[i].setBackgroundResource(R.drawable.test_bg2);
						radioButton[i].setTextColor(getResources().getColor(
								R.color.green));
						radioText[i].setTextColor(getResources().getColor(
								R.color.green));
					} else {
						resultImage[i]
								.setBackgroundResource(R.drawable.wrong_ico);
						radioLayout[i].setBackgroundResource(R.drawable.test_bg3);
						radioButton[i].setTextColor(getResources().getColor(
								R.color.red));
						radioText[i].setTextColor(getResources().getColor(
								R.color.red));
					}
					break;
				}
			}
			// Posting with a zero delay runs the reveal after the current click handling returns,
			// on the handler's message loop.
			if (view == radioButton[optionABCD]) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						displayFlipper
						.setDisplayedChild(1);
				buttonFlipper.setDisplayedChild(1);
				mWordAff.setText(mOneWord.getAff_content());
				for (int i = 0; i < radioButton.length; i++) {
					radioButton[i].setEnabled(false);
				}
						
					}
				}, 0);
			}
			else {
				// A wrong tap is recorded for the next button, but the screen is not revealed.
				everforget=true;
			}
		}
	}
	/**
	 * Math.random() returns a value in [0, 1), so the result always lies in [0, length).
	 */
	private static int randomNumBtList(int length) {
		return (int) (Math.random() * length);
	}
}
