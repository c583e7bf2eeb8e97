/*
 * Runs a four-option multiple-choice question. The correct word sits at a random slot and the
 * other three slots take distractors from QuestionHelper. Each option is a flippable card with the
 * phrase on the front and the meaning on the back. setupQuestion resets the cards and state for
 * the current item. handleAnswer colours all cards once the first choice is made. onClick then
 * lets the user flip cards and, after the handler reports a finished flip, move on through the
 * activity's showNext. setItem reuses the same fragment and views for a new item.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.dyword;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.exam.ExamItem;
import cn.edu.garmero.wordsnet_d.bean.exam.ExamWord;
import cn.edu.garmero.wordsnet_d.bean.exam.QuestionHelper;
import cn.edu.garmero.wordsnet_d.data.db.WordRepository;
import cn.edu.garmero.wordsnet_d.util.TextSizeAdjuster;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.ui.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.FlippableView;

import java.util.Random;

public class ExamDYMode2Fragment extends BaseFragment implements
View.OnClickListener {

	private LayoutInflater inflater;
	private Context context;

	/**
	 * Each array below is indexed 0..3 in step with optionViews, so index i in any of them belongs
	 * to option label 'A' + i.
	 */
	private TextView wordText, meaningText, showAnswerButton, nextButton;
	private FlippableView[] optionViews = new FlippableView[4];
	private TextView[] frontLabels = new TextView[4];
	private TextView[] frontTexts = new TextView[4];
	private ImageView[] frontImages = new ImageView[4];
	private TextView[] backLabels = new TextView[4];
	private TextView[] backTexts = new TextView[4];
	private ImageView[] backImages = new ImageView[4];

	private ExamWord currentWord, optionWords[] = new ExamWord[4];
	private ExamItem currentItem;

	private TypedValue typedValue;
	/**
	 * Position 0..3 of the real answer among the options, redrawn on every setupQuestion.
	 */
	int correctIndex;

	/**
	 * 0 means not yet answered, 1 means the first choice was right and 2 means it was wrong;
	 * onClick and handleAnswer branch on it.
	 */
	private int state = 0;

	/**
	 * Gates the next button; every option click clears it and only messageHandler sets it again.
	 */
	private boolean answered;


	public ExamDYMode2Fragment() {
	}

	@SuppressLint("ValidFragment")
	public ExamDYMode2Fragment(ExamItem item, ExamDYActivity a) {
		this.currentItem = item;
		this.currentWord = item.getExamWord();
		this.context = a;
		this.inflater = LayoutInflater.from(context);
		this.activity3 = a;
		WordRepository.getInstance();
		this.questionHelper = new QuestionHelper(this.currentItem);
	}

	private ExamDYActivity activity3;

	private QuestionHelper questionHelper;

	@Override
	public View onCreateView(LayoutInflater pinflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment made through the no-arg constructor has no inflater yet, so the one passed
		// here is kept for setupFlippables.
		if (this.inflater == null) {
			this.inflater = pinflater;
		}
		return pinflater.inflate(R.layout.exam_dy_2, (ViewGroup) null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The theme's selectable background is resolved before setupQuestion, which uses its
		// resourceId to reset every front card.
		typedValue = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.item_selectable_bg,
				typedValue, true);
		bindViews();
		// One the system recreated through the no-arg constructor has no item to deal.
		if (currentItem != null) {
			setupQuestion();
		}
	}

	private void bindViews() {
		wordText = (TextView) getView().findViewById(R.id.wordText);
		meaningText = (TextView) getView().findViewById(R.id.meaningText);
		showAnswerButton = (TextView) getView().findViewById(R.id.showAnswer);
		nextButton = (TextView) getView().findViewById(R.id.nextButton);
		optionViews[0] = (FlippableView) getView().findViewById(
				R.id.optionView1);
		optionViews[1] = (FlippableView) getView().findViewById(
				R.id.optionView2);
		optionViews[2] = (FlippableView) getView().findViewById(
				R.id.optionView3);
		optionViews[3] = (FlippableView) getView().findViewById(
				R.id.optionView4);

		// Called before the lookups below, which search the front and back view of each option for
		// its label, text and image.
		setupFlippables();

		frontLabels[0] = (TextView) optionViews[0].front
				.findViewById(R.id.labelText);
		frontTexts[0] = (TextView) optionViews[0].front
				.findViewById(R.id.optionText);
		frontImages[0] = (ImageView) optionViews[0].front
				.findViewById(R.id.optionImage);
		backLabels[0] = (TextView) optionViews[0].back
				.findViewById(R.id.labelText);
		backTexts[0] = (TextView) optionViews[0].back
				.findViewById(R.id.optionText);
		backImages[0] = (ImageView) optionViews[0].back
				.findViewById(R.id.optionImage);

		frontLabels[1] = (TextView) optionViews[1].front
				.findViewById(R.id.labelText);
		frontTexts[1] = (TextView) optionViews[1].front
				.findViewById(R.id.optionText);
		frontImages[1] = (ImageView) optionViews[1].front
				.findViewById(R.id.optionImage);
		backLabels[1] = (TextView) optionViews[1].back
				.findViewById(R.id.labelText);
		backTexts[1] = (TextView) optionViews[1].back
				.findViewById(R.id.optionText);
		backImages[1] = (ImageView) optionViews[1].back
				.findViewById(R.id.optionImage);

		frontLabels[2] = (TextView) optionViews[2].front
				.findViewById(R.id.labelText);
		frontTexts[2] = (TextView) optionViews[2].front
				.findViewById(R.id.optionText);
		frontImages[2] = (ImageView) optionViews[2].front
				.findViewById(R.id.optionImage);
		backLabels[2] = (TextView) optionViews[2].back
				.findViewById(R.id.labelText);
		backTexts[2] = (TextView) optionViews[2].back
				.findViewById(R.id.optionText);
		backImages[2] = (ImageView) optionViews[2].back
				.findViewById(R.id.optionImage);

		frontLabels[3] = (TextView) optionViews[3].front
				.findViewById(R.id.labelText);
		frontTexts[3] = (TextView) optionViews[3].front
				.findViewById(R.id.optionText);
		frontImages[3] = (ImageView) optionViews[3].front
				.findViewById(R.id.optionImage);
		backLabels[3] = (TextView) optionViews[3].back
				.findViewById(R.id.labelText);
		backTexts[3] = (TextView) optionViews[3].back
				.findViewById(R.id.optionText);
		backImages[3] = (ImageView) optionViews[3].back
				.findViewById(R.id.optionImage);

	}

	private void setupFlippables() {
		optionViews[0].setFront(inflater.inflate(R.layout.option, null));
		optionViews[0].setBack(inflater.inflate(R.layout.option, null));

		optionViews[1].setFront(inflater.inflate(R.layout.option, null));
		optionViews[1].setBack(inflater.inflate(R.layout.option, null));

		optionViews[2].setFront(inflater.inflate(R.layout.option, null));
		optionViews[2].setBack(inflater.inflate(R.layout.option, null));

		optionViews[3].setFront(inflater.inflate(R.layout.option, null));
		optionViews[3].setBack(inflater.inflate(R.layout.option, null));
		// Every card gets messageHandler, which is how the answered flag learns that a flip
		// finished.
		for (int i = 0; i < 4; i++) {
			optionViews[i].setFlag(true);
			optionViews[i].setActivityHandler(messageHandler);
		}
	}

	/**
	 * Undoes the colours and icons that handleAnswer left behind, puts each card on its front,
	 * clears answered and state, hides the meaning and disables next.
	 */
	private void setupQuestion() {
		for (int which = 0; which < 4; which++) {
			optionViews[which].front
					.setBackgroundResource(typedValue.resourceId);
			optionViews[which].setCurrentLayout(0);
			if (ThemeUtil.isNightMode()) {
				frontLabels[which]
						.setTextColor(Color.parseColor("#a6afbc"));
				frontTexts[which]
						.setTextColor(Color.parseColor("#a6afbc"));
			} else {
				frontLabels[which]
						.setTextColor(Color.parseColor("#000000"));
				frontTexts[which]
						.setTextColor(Color.parseColor("#000000"));
			}
		}
		answered = false;
		state = 0;

		optionViews[0].setOnClickListener(this);
		optionViews[1].setOnClickListener(this);
		optionViews[2].setOnClickListener(this);
		optionViews[3].setOnClickListener(this);

		wordText.setText(questionHelper.getQuestionText(currentItem));
		TextSizeAdjuster.adjust(activity3, wordText);
		meaningText.setText(currentWord.getMeaning());
		meaningText.setVisibility(View.GONE);
		showAnswerButton.setOnClickListener(this);
		showAnswerButton.setVisibility(View.VISIBLE);

		nextButton.setOnClickListener(this);
		nextButton.setEnabled(false);

		// Example: if this draws 2, option C shows the current word and A, B and D each take one
		// nextDistractor, so three distractors are used per question.
		correctIndex = new Random().nextInt(4); // 选项之一
		// Must come before the loop, which pulls distractors one at a time in option order.
		questionHelper.prepareDistractors(currentWord);

		for (int which = 0; which < 4; ++which) {
			if (which == correctIndex) {
				optionWords[which] = currentWord;
			} else {
				ExamWord examWord = questionHelper.nextDistractor(); // 获取一个干扰项
				optionWords[which] = examWord;
			}
			// Gives labels A, B, C, D for which = 0..3; front shows the phrase and back shows the
			// meaning of the same word.
			char optionLabel = (char) ('A' + which);
			frontLabels[which].setText("" + optionLabel);
			frontTexts[which]
					.setText(optionWords[which].getPhrase());
			frontImages[which].setImageDrawable(null);
			backLabels[which].setText("" + optionLabel);
			backTexts[which]
					.setText(optionWords[which].getMeaning());
			backImages[which].setImageDrawable(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showAnswer:
			meaningText.setVisibility(View.VISIBLE);
			showAnswerButton.setVisibility(View.GONE);
			break;
		case R.id.nextButton:
			// Next works only after a flip has reported back and an answer has set state to 1 or
			// 2. It passes true for a first choice that was right and false for one that was
			// wrong, then resets state.
			if (!answered) {
				return;
			}
			if (state == 1) {
				state = 0;
				activity3.showNext(true);
			} else if (state == 2) {
				state = 0;
				activity3.showNext(false);
			}
			break;

		case R.id.optionView1:
			// Any option click blocks next until the flip it starts reports back through
			// messageHandler.
			answered = false;
			// After the first answer, further clicks only flip that card so the user can read
			// meanings; they never change the result.
			if (state != 0) {
				optionViews[0].flip();
			} else {
				handleAnswer(0);
			}
			break;

		case R.id.optionView2:
			answered = false;
			if (state != 0) {
				optionViews[1].flip();
			} else {
				handleAnswer(1);
			}
			break;

		case R.id.optionView3:
			answered = false;
			if (state != 0) {
				optionViews[2].flip();
			} else {
				handleAnswer(2);
			}
			break;

		case R.id.optionView4:
			answered = false;
			if (state != 0) {
				optionViews[3].flip();
			} else {
				handleAnswer(3);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Swaps in a new item and redraws at once, so the views must already be bound. The
	 * questionHelper from the constructor is kept.
	 */
	public void setItem(ExamItem item) {
		currentItem = item;
		currentWord = currentItem.getExamWord();
		setupQuestion();
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == 0 marks that a card finished flipping, which lets the next button act; other
			// messages are ignored.
			if (msg.what == 0) {
				answered = true;
			}
		}
	};

	/**
	 * Flips the chosen card and always marks the correct card's front as a success. It then styles
	 * every back as success for the correct option, error for a wrong pick, or the neutral
	 * right-box style for the others. Finally it records state 1 or 2 and enables next.
	 */
	private void handleAnswer(int which) {

		optionViews[which].flip();
		optionViews[correctIndex].front
				.setBackgroundResource(R.drawable.box_success);
		frontImages[correctIndex]
				.setImageResource(R.drawable.icon_success);
		frontLabels[correctIndex]
				.setTextColor(Color.parseColor("#ffffff"));
		frontTexts[correctIndex]
				.setTextColor(Color.parseColor("#ffffff"));
		if (which == correctIndex) // right answer
		{
			state = 1;
			for (int i = 0; i < 4; i++) {
				if (i == correctIndex) {
					optionViews[i].back
							.setBackgroundResource(R.drawable.box_success);
					backImages[i]
							.setImageResource(R.drawable.icon_success);
					backLabels[i]
							.setTextColor(Color.parseColor("#ffffff"));
					backTexts[i]
							.setTextColor(Color.parseColor("#ffffff"));
				} else {
					optionViews[i].back
							.setBackgroundResource(R.drawable.box_right);
					backLabels[i]
							.setTextColor(Color.parseColor("#00b081"));
					backTexts[i]
							.setTextColor(Color.parseColor("#00b081"));
				}
			}
		} else {
			// Wrong pick: its front turns to the error style as well, so the user sees both the
			// mistake and the real answer.
			optionViews[which].front
					.setBackgroundResource(R.drawable.box_error);
			frontImages[which]
					.setImageResource(R.drawable.icon_error);
			frontLabels[which]
					.setTextColor(Color.parseColor("#ff3737"));
			frontTexts[which]
					.setTextColor(Color.parseColor("#ff3737"));
			state = 2;
			for (int i = 0; i < 4; i++) {
				if (i == correctIndex) {
					optionViews[i].back
							.setBackgroundResource(R.drawable.box_success);
					backImages[i]
							.setImageResource(R.drawable.icon_success);
					backLabels[i]
							.setTextColor(Color.parseColor("#ffffff"));
					backTexts[i]
							.setTextColor(Color.parseColor("#ffffff"));
				} else if (i == which) {
					optionViews[i].back
							.setBackgroundResource(R.drawable.box_error);
					backImages[i]
							.setImageResource(R.drawable.icon_error);
					backLabels[i]
							.setTextColor(Color.parseColor("#ff3737"));
					backTexts[i]
							.setTextColor(Color.parseColor("#ff3737"));
				} else {
					optionViews[i].back
							.setBackgroundResource(R.drawable.box_right);
					backLabels[i]
							.setTextColor(Color.parseColor("#00b081"));
					backTexts[i]
							.setTextColor(Color.parseColor("#00b081"));
				}
			}
		}
		nextButton.setEnabled(true);
	}
}
