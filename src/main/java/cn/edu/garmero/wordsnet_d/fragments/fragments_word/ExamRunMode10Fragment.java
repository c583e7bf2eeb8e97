/*
 * Shows one four-choice question for a word. onCreateView binds four parallel arrays of row views
 * and picks the row backgrounds for the current theme. showQuestion then runs, either at creation
 * when a word was passed in or later through setWord; it resets every row, puts the correct text
 * at a random index and fills the other rows with wrong texts from OptionTextProvider. A tap on an
 * option styles that row as right or wrong: a right tap posts ExamRunMode10AdvanceRunnable and a
 * wrong tap sets answered. The submit button reports to ExamRunActivity.onAnswered, passing false
 * once any wrong option was tapped and true otherwise.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_word;

import android.app.Activity;
import android.graphics.Color;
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
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.option.OptionTextProvider;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;

public class ExamRunMode10Fragment extends Fragment implements View.OnClickListener {

	ViewFlipper contentFlipper;
	ViewFlipper questionFlipper;
	TextView promptView;

	private TextView wordView;

	/**
	 * The four option arrays are parallel: index i in each refers to the same on-screen row, and
	 * correctIndex indexes all of them.
	 */
	private LinearLayout[] optionLayouts = new LinearLayout[4];
	private TextView[] optionSubViews = new TextView[4];
	TextView[] optionViews = new TextView[4];
	private ImageView[] optionMarks = new ImageView[4];

	Button submitButton;
	Handler handler = new Handler();

	OneWord word;

	private OptionTextProvider optionProvider;

	/**
	 * Holds three drawable ids: [0] is the neutral row background and the only one that depends on
	 * night mode, [1] is the right-answer background and [2] the wrong-answer background.
	 */
	private int[] backgroundIds;

	/**
	 * correctIndex is in 0..3 and is chosen again for each question; answered turns true after a
	 * wrong tap and is reset only by showQuestion.
	 */
	int correctIndex;
	boolean answered;

	private ExamRunActivity examActivity;
	private Activity activity;

	/**
	 * The no-argument constructor leaves word and examActivity null; onAttach then takes
	 * examActivity from the host if it is an ExamRunActivity, and the question waits for setWord.
	 */
	public ExamRunMode10Fragment(OneWord word, ExamRunActivity examActivity) {
		super();
		this.word = word;
		this.examActivity = examActivity;
	}

	public ExamRunMode10Fragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.exam_run_mode10, null);

		wordView = (TextView) v.findViewById(R.id.exam_run_word);
		promptView = (TextView) v.findViewById(R.id.exam_question_title);
		submitButton = (Button) v.findViewById(R.id.exam_run_btn_submit);

		contentFlipper = (ViewFlipper) v.findViewById(R.id.content_flipper);
		questionFlipper = (ViewFlipper) v
				.findViewById(R.id.exam_run_question_flipper);

		optionLayouts[0] = (LinearLayout) v
				.findViewById(R.id.exam_mode10_option_layout_1);
		optionLayouts[1] = (LinearLayout) v
				.findViewById(R.id.exam_mode10_option_layout_2);
		optionLayouts[2] = (LinearLayout) v
				.findViewById(R.id.exam_mode10_option_layout_3);
		optionLayouts[3] = (LinearLayout) v
				.findViewById(R.id.exam_mode10_option_layout_4);
		optionViews[0] = (TextView) v.findViewById(R.id.exam_mode10_option_1);
		optionViews[1] = (TextView) v.findViewById(R.id.exam_mode10_option_2);
		optionViews[2] = (TextView) v.findViewById(R.id.exam_mode10_option_3);
		optionViews[3] = (TextView) v.findViewById(R.id.exam_mode10_option_4);
		optionSubViews[0] = (TextView) v.findViewById(R.id.exam_mode10_option_sub_1);
		optionSubViews[1] = (TextView) v.findViewById(R.id.exam_mode10_option_sub_2);
		optionSubViews[2] = (TextView) v.findViewById(R.id.exam_mode10_option_sub_3);
		optionSubViews[3] = (TextView) v.findViewById(R.id.exam_mode10_option_sub_4);
		optionMarks[0] = (ImageView) v
				.findViewById(R.id.exam_mode10_option_mark_1);
		optionMarks[1] = (ImageView) v
				.findViewById(R.id.exam_mode10_option_mark_2);
		optionMarks[2] = (ImageView) v
				.findViewById(R.id.exam_mode10_option_mark_3);
		optionMarks[3] = (ImageView) v
				.findViewById(R.id.exam_mode10_option_mark_4);

		// activity is set by onAttach, which the fragment lifecycle runs before onCreateView, so
		// the provider receives the attached host as its context.
		optionProvider = new OptionTextProvider(activity);

		backgroundIds = new int[3];
		if (ThemeUtil.isNightMode()) {
			backgroundIds[0] = R.drawable.choice_bg_selector_night;
			backgroundIds[1] = R.drawable.choice_rightbg;
			backgroundIds[2] = R.drawable.choice_wrongbg;
		} else {
			backgroundIds[0] = R.drawable.choice_bg_selector;
			backgroundIds[1] = R.drawable.choice_rightbg;
			backgroundIds[2] = R.drawable.choice_wrongbg;
		}

		// Without a word nothing is filled in yet, and setWord must supply one later.
		if (word != null) {
			showQuestion();
		}
		return v;
	}

	/**
	 * Must be called after onCreateView, because showQuestion writes to the bound views.
	 */
	public void setWord(OneWord word) {
		this.word = word;
		showQuestion();
	}

	private void showQuestion() {

		// Every row is reset to its unanswered look before new texts go in, so marks and colors
		// from the previous word do not carry over.
		questionFlipper.setDisplayedChild(0);
		contentFlipper.setDisplayedChild(0);
		submitButton.setOnClickListener(this);
		for (int i = 0; i < optionViews.length; i++) {
			optionLayouts[i].setBackgroundResource(backgroundIds[0]);
			optionViews[i].setOnClickListener(this);
			optionViews[i].setTextColor(this.getResources().getColor(R.color.black_text));// 恢复配置文件颜色
			optionSubViews[i].setTextColor(this.getResources().getColor(R.color.black_text));
		}
		answered = false;

		String prompt = optionProvider.getPrompt(word);
		promptView.setText(prompt);
		wordView.setText(word.getWord());

		// Example: Math.random() returning 0.73 gives 2.92, which truncates to 2; the correct text
		// then goes in the third row, and rows 0, 1 and 3 get wrong options.
		correctIndex = randomIndex(4);
		for (int i = 0; i < 4; i++) {
			String text;
			if (i == correctIndex) {
				text = optionProvider.getCorrectOption(word);
			} else {
				// Each wrong row calls the provider separately, so whether two wrong rows can show
				// the same text depends on OptionTextProvider.
				text = optionProvider.getWrongOption(word);
			}
			optionViews[i].setText(text);
			optionViews[i].setEnabled(true);
			// Clears any right or wrong mark left from a tap on the previous word.
			optionMarks[i].setBackgroundDrawable(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Submit reports the outcome of the whole question: false once any wrong option was tapped
		// for this word, true if none was.
		if (v == submitButton) {
			if (answered) {

				examActivity.onAnswered(false);
			} else {

				examActivity.onAnswered(true);
			}
		} else if (v == optionViews[0] || v == optionViews[1]
				|| v == optionViews[2] || v == optionViews[3]) {
			// Styles only the tapped row. A right row gets mark_ok, the right background and white
			// text; a wrong row gets mark_no, the wrong background and a fixed color. Rows tapped
			// earlier keep their styling, so several wrong rows can be marked at once.
			for (int i = 0; i < optionViews.length; i++) {
				if (v == optionViews[i]) {
					if (i == correctIndex) {

						optionMarks[i].setBackgroundResource(R.drawable.mark_ok);
						optionLayouts[i].setBackgroundResource(backgroundIds[1]);
						optionViews[i].setTextColor(this.getResources()
								.getColor(R.color.white_text));
						optionSubViews[i].setTextColor(this.getResources()
								.getColor(R.color.white_text));
					} else {

						optionMarks[i].setBackgroundResource(R.drawable.mark_no);
						optionLayouts[i].setBackgroundResource(backgroundIds[2]);
						optionViews[i].setTextColor(Color.parseColor("#ff3737"));
						optionSubViews[i].setTextColor(Color.parseColor("#ff3737"));
					}
					break;
				}
			}
			// A correct tap posts the advance runnable with zero delay, so it runs on the
			// handler's thread after this click callback returns. answered is left as it is, so an
			// earlier wrong tap still counts.
			if (v == optionViews[correctIndex]) {
				handler.postDelayed(new ExamRunMode10AdvanceRunnable(this), 0);
			} else {
				answered = true;
			}
		}
	}

	/**
	 * Returns an int in 0..range-1, because Math.random() lies in [0, 1) and the cast truncates
	 * toward zero.
	 */
	private static int randomIndex(int range) {
		return (int) (Math.random() * range);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// An ExamRunActivity passed to the constructor is kept; only a missing one is taken from
		// the host.
		if (examActivity == null && activity instanceof ExamRunActivity) {
			examActivity = (ExamRunActivity) activity;
		}
	}
}
