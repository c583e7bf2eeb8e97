/*
 * Shows a word card like the other self-graded mode, but reports through an ExamCallback as
 * AnswerResult.RIGHT or WRONG. showWord fills the title and detail, resets the answer flipper,
 * updates the audio status icon and disables both answer buttons. It also starts
 * ExamRunMode2BackgroundTask on a new thread and places a WordInnerFragment under the tag mode2.
 * Tapping the answer flipper shows its second child and, for words of type 1, the continue view,
 * which asks the callback for the hint and the writing popup.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_word;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.AnswerResult;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ExamCallback;
import cn.edu.garmero.wordsnet_d.fragments.WordInnerFragment;
import cn.edu.garmero.wordsnet_d.util.TextStyler;
import cn.edu.garmero.wordsnet_d.wordmark.AudioFileHelper;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;
import cn.edu.garmero.wordsnet_d.record.ReviewRecordManager;

public class ExamRunMode2Fragment extends Fragment implements View.OnClickListener {

	/**
	 * showWord sets busy back to false each time a word is shown.
	 */
	boolean busy = false;
	Handler handler = new ExamRunMode2Handler(this);

	private ViewFlipper answerFlipper;
	private ViewFlipper questionFlipper;
	private LinearLayout contentContainer;

	TextView titleView;
	private TextView detailView;
	private TextView hintView;
	private LinearLayout detailContainer;
	private ImageView statusIcon;
	private TextView continueView;
	private TextView placeholderView;
	private RelativeLayout iconContainer;

	private Fragment innerFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	Activity activity;

	Button rightButton;
	Button wrongButton;

	OneWord word;

	/**
	 * Set only by the two-argument constructor; onAttach does not fill it, so a fragment built
	 * with the no-argument constructor has no callback.
	 */
	ExamCallback answerCallback;


	public ExamRunMode2Fragment(OneWord word, ExamCallback answerCallback) {
		super();
		this.word = word;
		this.answerCallback = answerCallback;
	}

	public ExamRunMode2Fragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.exam_run_mode2, null);

		titleView = (TextView) v.findViewById(R.id.exam_run_word);
		detailView = (TextView) v.findViewById(R.id.exam_run_word_detail);
		hintView = (TextView) v.findViewById(R.id.exam_question_title);
		detailContainer = (LinearLayout) v.findViewById(R.id.exam_run_word_detail_container);

		statusIcon = (ImageView) v.findViewById(R.id.exam_run_status_icon);
		continueView = (TextView) v.findViewById(R.id.exam_run_btn_continue);
		placeholderView = (TextView) v.findViewById(R.id.exam_run_word_hint);
		rightButton = (Button) v.findViewById(R.id.exam_run_mode2_btn_right);
		wrongButton = (Button) v.findViewById(R.id.exam_run_mode2_btn_wrong);
		answerFlipper = (ViewFlipper) v.findViewById(R.id.content_flipper);
		questionFlipper = (ViewFlipper) v.findViewById(R.id.exam_run_question_flipper);
		iconContainer = (RelativeLayout) v.findViewById(R.id.exam_run_icon_container);
		contentContainer = (LinearLayout) v.findViewById(R.id.exam_run_content_container);

		// The question flipper is switched to its second child once here, and showWord does not
		// reset it.
		questionFlipper.setDisplayedChild(1);

		// Without a word the card stays empty until setWord is called after onCreateView.
		if (word != null) {

			showWord();
		}
		return v;
	}

	public void setWord(OneWord word) {
		this.word = word;
		showWord();
	}

	private void showWord() {

		titleView.setText(word.getWord());
		// Uses activity from onAttach, which has already run by the time onCreateView or a later
		// setWord reaches this point.
		TextStyler.getInstance(activity).apply(detailView);

		detailView.setText(word.getDetail());
		placeholderView.setVisibility(View.VISIBLE);
		answerFlipper.setDisplayedChild(0);
		continueView.setVisibility(View.GONE);
		continueView.setOnClickListener(this);

		updateStatus(true);

		answerFlipper.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		wrongButton.setOnClickListener(this);

		// Both answer buttons start disabled for each new word, even though their click listeners
		// are attached just above.
		wrongButton.setEnabled(false);
		rightButton.setEnabled(false);

		// A new thread is started on every showWord call, and each one holds a reference to this
		// fragment.
		new Thread(new ExamRunMode2BackgroundTask(this)).start();

		fragmentManager = getChildFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// As in the mode1 card, a fresh WordInnerFragment is added the first time and replaces the
		// tagged one afterwards; here the last createArguments flag is true.
		innerFragment = fragmentManager.findFragmentByTag("mode2");
		if (innerFragment == null) {

			innerFragment = new WordInnerFragment();
			innerFragment.setArguments(WordInnerFragment.createArguments(word,
					true, true));
			transaction.add(R.id.exam_run_flipper_container, innerFragment,
					"mode2").commit();
		} else {
			innerFragment = new WordInnerFragment();
			innerFragment.setArguments(WordInnerFragment.createArguments(word,
					true, true));
			transaction.replace(R.id.exam_run_flipper_container,
					innerFragment, "mode2").commit();

		}
		busy = false;
	}

	/**
	 * Follows the same three cases as the mode1 card, with a flag above 0 and the file present, a
	 * flag above 0 without it, or no flag. Here the auto-record setting is read through activity.
	 */
	void updateStatus(boolean isFirstStudy) {
		boolean isAudioExist = AudioFileHelper.hasAudio(activity, word);
		if (word.getAudioFlag() > 0 && isAudioExist) {
			showCorrectIcon();
			if (isFirstStudy && SettingsHelper.isAutoRecord(activity)) {
				ReviewRecordManager.getInstance(activity).addRecord(word);
			}
		} else if (word.getAudioFlag() > 0 && !isAudioExist) {
			showWrongIcon();
		} else {
			hideIcon();
		}
	}

	void showCorrectIcon() {
		statusIcon.setVisibility(View.VISIBLE);
		statusIcon.setImageResource(R.drawable.word_difficulty_simple);
		// Each icon variant installs its own container listener, which replaces the one set for
		// the previous word.
		iconContainer.setOnClickListener(new ExamRunMode2CorrectClickListener(this));
	}

	void showWrongIcon() {
		statusIcon.setVisibility(View.VISIBLE);
		statusIcon.setImageResource(R.drawable.word_difficulty_difficult);
		iconContainer.setOnClickListener(new ExamRunMode2WrongClickListener(this));
	}

	void hideIcon() {
		statusIcon.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == continueView) {

			answerCallback.showAnswerHint();
			answerCallback.showWritePopup();
		} else if (v == answerFlipper) {

			// Reveals the answer side and hides the placeholder; unlike the mode1 card, it does
			// not touch the answer buttons.
			answerFlipper.setDisplayedChild(1);
			placeholderView.setVisibility(View.GONE);
			if (word.getType() == 1) {
				continueView.setVisibility(View.VISIBLE);
			}
		} else if (v == wrongButton) {

			// The result is reported once per tap through the callback supplied at construction.
			answerCallback.onExamResult(AnswerResult.WRONG);
		} else if (v == rightButton) {

			answerCallback.onExamResult(AnswerResult.RIGHT);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only records the host as a context; unlike the other modes, this fragment takes no
		// callback from it.
		this.activity = activity;
	}
}
