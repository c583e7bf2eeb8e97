/*
 * Shows a four-choice question built from an ExamQuestion. The correct word is loaded from
 * WordDatabase by the question's word id; its meaning goes in a random row, and the other rows
 * show random words from OptionGenerator. Mode 3 shows the vague meaning at once, while mode 4
 * hides it behind a reveal button. DefinitionView builds a card for the correct word in the upper
 * panel and fills the lower panel from the option words. A wrong tap slides in a panel explaining
 * the chosen word and sets answered; a correct tap hides that panel and posts
 * ExamRunMode34AdvanceRunnable.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_word;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.data.data_word.ExamQuestion;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.option.OptionGenerator;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.fragments.DefinitionView;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;

public class ExamRunMode34Fragment extends Fragment implements View.OnClickListener {

	Handler handler = new Handler();

	private WordDatabase database;
	OneWord correctWord;
	ExamQuestion word;
	Button submitButton;

	private LayoutInflater inflater;

	ViewFlipper flipper;
	private LinearLayout questionContainer;
	private LinearLayout detailContainer;
	private LinearLayout explanationPanel;
	private LinearLayout optionsContainer;

	TextView wordView;
	TextView meaningView;
	private LinearLayout[] optionLayouts = new LinearLayout[4];
	private TextView[] optionSubViews = new TextView[4];
	TextView[] optionViews = new TextView[4];
	private ImageView[] optionMarks = new ImageView[4];

	Button revealButton;

	/**
	 * Holds the word behind each row, with optionWords[correctIndex] set to correctWord, and is
	 * handed to DefinitionView so the cards match the rows.
	 */
	private OneWord[] optionWords = new OneWord[4];

	private OptionGenerator optionProvider;

	private int[] backgroundIds;

	int correctIndex;
	boolean answered;

	/**
	 * Expected to be 3 or 4; any other value leaves the meaning view and reveal button as they
	 * were.
	 */
	private int mode;

	/**
	 * Set only by the three-argument constructor; onAttach here does not take it from the host.
	 */
	private ExamRunActivity examActivity;
	Activity activity;

	/**
	 * Both fields hold color resource ids rather than color values; they are resolved through
	 * getResources().getColor when used.
	 */
	private int optionTextColor;
	private int hintTextColor;

	/**
	 * Reloaded on every showQuestion with a 400 ms duration, and started on the feedback panel
	 * after a wrong tap.
	 */
	private Animation slideAnimation;

	public ExamRunMode34Fragment(ExamQuestion word, int mode, ExamRunActivity examActivity) {
		super();
		this.word = word;
		this.mode = mode;
		this.examActivity = examActivity;
	}

	public ExamRunMode34Fragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.exam_run_mode34, null);

		wordView = (TextView) v.findViewById(R.id.exam_mode34_question);
		meaningView = (TextView) v.findViewById(R.id.exam_mode34_vague_meaning);

		questionContainer = (LinearLayout) v
				.findViewById(R.id.exam_mode34_upper_panel);
		optionsContainer = (LinearLayout) v.findViewById(R.id.exam_mode34_lower_panel);
		detailContainer = (LinearLayout) v.findViewById(R.id.exam_mode34_option_explanation);
		explanationPanel = (LinearLayout) v.findViewById(R.id.exam_mode34_feedback_panel);

		revealButton = (Button) v.findViewById(R.id.exam_mode34_btn_show_meaning);
		submitButton = (Button) v.findViewById(R.id.exam_run_btn_submit);

		flipper = (ViewFlipper) v.findViewById(R.id.content_flipper);

		optionLayouts[0] = (LinearLayout) v
				.findViewById(R.id.exam_mode10_option_layout_1);
		optionLayouts[1] = (LinearLayout) v
				.findViewById(R.id.exam_mode10_option_layout_2);
		optionLayouts[2] = (LinearLayout) v
				.findViewById(R.id.exam_mode10_option_layout_3);
		optionLayouts[3] = (LinearLayout) v
				.findViewById(R.id.exam_mode10_option_layout_4);
		optionSubViews[0] = (TextView) v.findViewById(R.id.exam_mode10_option_sub_1);
		optionSubViews[1] = (TextView) v.findViewById(R.id.exam_mode10_option_sub_2);
		optionSubViews[2] = (TextView) v.findViewById(R.id.exam_mode10_option_sub_3);
		optionSubViews[3] = (TextView) v.findViewById(R.id.exam_mode10_option_sub_4);
		optionViews[0] = (TextView) v.findViewById(R.id.exam_mode10_option_1);
		optionViews[1] = (TextView) v.findViewById(R.id.exam_mode10_option_2);
		optionViews[2] = (TextView) v.findViewById(R.id.exam_mode10_option_3);
		optionViews[3] = (TextView) v.findViewById(R.id.exam_mode10_option_4);
		optionMarks[0] = (ImageView) v
				.findViewById(R.id.exam_mode10_option_mark_1);
		optionMarks[1] = (ImageView) v
				.findViewById(R.id.exam_mode10_option_mark_2);
		optionMarks[2] = (ImageView) v
				.findViewById(R.id.exam_mode10_option_mark_3);
		optionMarks[3] = (ImageView) v
				.findViewById(R.id.exam_mode10_option_mark_4);

		// database, inflater and optionProvider all need the context from onAttach, which runs
		// before onCreateView.
		database = WordDatabase.getInstance(activity);
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		optionProvider = new OptionGenerator(activity);

		backgroundIds = new int[3];
		if (ThemeUtil.isNightMode()) {
			backgroundIds[0] = R.drawable.choice_bg_selector_night;
			backgroundIds[1] = R.drawable.choice_rightbg;
			backgroundIds[2] = R.drawable.choice_wrongbg;
			// Night mode uses lighter option text and hint colors; the right and wrong backgrounds
			// are the same in both themes.
			optionTextColor = R.color.white_hint;
			hintTextColor = R.color.detailcolor_night;
		} else {
			backgroundIds[0] = R.drawable.choice_bg_selector;
			backgroundIds[1] = R.drawable.choice_rightbg;
			backgroundIds[2] = R.drawable.choice_wrongbg;
			optionTextColor = R.color.black_text;
			hintTextColor = R.color.detailcolor;
		}

		if (word != null) {
			showQuestion();
		}
		return v;
	}

	/**
	 * Also changes mode, so one instance can switch between mode 3 and mode 4 questions; it must
	 * be called after onCreateView.
	 */
	public void updateWord(ExamQuestion word, int mode) {
		this.word = word;
		this.mode = mode;
		showQuestion();
	}

	private void showQuestion() {

		slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down_in);
		slideAnimation.setDuration(400);
		// correctWord has to be loaded first, because both the option loop and showCards read it.
		correctWord = database.getWord(word.getWordId());
		if (mode == 3) {
			revealButton.setVisibility(View.INVISIBLE);
			meaningView.setVisibility(View.VISIBLE);
		} else if (mode == 4) {
			revealButton.setVisibility(View.VISIBLE);
			meaningView.setVisibility(View.INVISIBLE);
		}
		// Each question starts with the submit button hidden and the feedback panel closed.
		submitButton.setVisibility(View.GONE);
		flipper.setDisplayedChild(0);
		explanationPanel.setVisibility(View.GONE);
		submitButton.setOnClickListener(this);
		revealButton.setOnClickListener(this);

		for (int i = 0; i < optionViews.length; i++) {
			optionLayouts[i].setBackgroundResource(backgroundIds[0]);
			// Here the row layouts rather than the text views take the clicks, which is why
			// onClick compares against optionLayouts.
			optionLayouts[i].setOnClickListener(this);
			optionViews[i].setTextColor(this.getResources().getColor(optionTextColor));
			optionSubViews[i].setTextColor(this.getResources().getColor(optionTextColor));
		}
		answered = false;

		String wordStr = optionProvider.getWordText(word);
		// The cast requires the host to be a BaseActivity, and any other host throws a
		// ClassCastException here.
		ScreenUtil.styleWordText((BaseActivity) activity, wordView, wordStr, this.getResources().getColor(ThemeUtil.isNightMode() ? R.color.white_hint : R.color.azure_theme_text_secondary_color), this.getResources().getColor(R.color.azure_theme_accent_red));

		meaningView.setText(word.getMeaning());

		// Example: a random value of 0.3 gives 1.2, which truncates to 1, so row 1 shows the
		// correct meaning and maps to correctWord.
		correctIndex = randomIndex(4);
		for (int i = 0; i < 4; i++) {
			String text;
			if (i == correctIndex) {
				optionWords[i] = correctWord;
				text = optionProvider.getCorrectMeaning(word);
			} else {
				// Wrong rows show the random word's own text, while the correct row shows the
				// question's correct meaning.
				optionWords[i] = optionProvider.getRandomWord(word);
				text = optionWords[i].getWord();
			}
			optionViews[i].setText(text);
			optionViews[i].setEnabled(true);
			optionMarks[i].setBackgroundDrawable(null);
		}

		// Runs only after optionWords and correctIndex are final for this question, because
		// DefinitionView.fillOptions reads both.
		showCards();
	}

	/**
	 * The upper panel is cleared first so that repeated questions do not stack cards.
	 */
	private void showCards() {

		questionContainer.removeAllViews();
		questionContainer.addView(DefinitionView.createView(inflater, correctWord,
				activity));
		DefinitionView.fillOptions(inflater, activity, optionsContainer,
				optionWords, correctIndex);
	}

	@Override
	public void onClick(View v) {
		// Submit reports false once any wrong row was tapped for this question, and true
		// otherwise.
		if (v == submitButton) {
			if (answered) {

				examActivity.onAnswered(false);
			} else {

				examActivity.onAnswered(true);
			}
		} else if (v == revealButton){
			// In mode 4 this reveals the meaning and hides the button; in mode 3 the button is
			// already invisible and cannot be tapped.
			meaningView.setVisibility(View.VISIBLE);
			revealButton.setVisibility(View.INVISIBLE);
		} else if (v == optionLayouts[0] || v == optionLayouts[1]
				|| v == optionLayouts[2] || v == optionLayouts[3]) {
			// After a wrong tap, the explanation panel is rebuilt with a card for the chosen wrong
			// word. The card is padded by 10 dp converted to pixels on the left, right and bottom,
			// then slid in with slideAnimation. Previously marked rows keep their styling.
			for (int i = 0; i < optionViews.length; i++) {
				if (v == optionLayouts[i]) {
					if (i == correctIndex) {
						// A correct tap closes any explanation still open from an earlier wrong
						// tap.
						explanationPanel.setVisibility(View.GONE);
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
						detailContainer.removeAllViews();
						detailContainer.addView(DefinitionView.createView(inflater, optionWords[i], activity));
						int paddingPx = ScreenUtil.dpToPx(activity, 10);
						detailContainer.setPadding(paddingPx, 0, paddingPx, paddingPx);
						explanationPanel.startAnimation(slideAnimation);
						explanationPanel.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
			// A correct tap posts the advance runnable with zero delay so it runs after this
			// callback returns; answered keeps any earlier wrong tap.
			if (v == optionLayouts[correctIndex]) {
				handler.postDelayed(new ExamRunMode34AdvanceRunnable(this), 0);
			} else {
				answered = true;
			}
		}
	}

	/**
	 * Returns an int in 0..range-1, because Math.random() lies in [0, 1) and the cast truncates.
	 */
	private static int randomIndex(int range) {
		return (int) (Math.random() * range);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This is the context that onCreateView and showQuestion later use for the database, the
		// inflater, the option generator and the animations.
		this.activity = activity;
	}
}
