/*
 * Shows a word card for a self-graded exam step. showWord sets the word and its styled detail
 * text, resets both flippers to their first child, updates the audio status icon and places a
 * WordInnerFragment for the word in a child container. Tapping the outer flipper reveals the
 * second side and enables the two answer buttons, which report wrong or right through
 * ExamRunActivity.onAnswered. After the reveal, and only for words of type 1, a continue view
 * appears that asks the activity for the answer hint and the writing popup.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.fragments.WordInnerFragment;
import cn.edu.garmero.wordsnet_d.util.TextStyler;
import cn.edu.garmero.wordsnet_d.wordmark.AudioFileHelper;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;
import cn.edu.garmero.wordsnet_d.record.ReviewRecordManager;

public class ExamRunMode1Fragment extends Fragment implements View.OnClickListener {

	/**
	 * showWord sets busy back to false each time a word is shown.
	 */
	boolean busy = false;
	Handler handler = new ExamRunMode1Handler(this);

	private ViewFlipper outerFlipper;
	private ViewFlipper innerFlipper;

	TextView titleView;
	private TextView detailView;
	private ImageView statusIcon;
	private TextView continueView;
	private TextView hintView;
	private RelativeLayout iconContainer;

	private Fragment innerFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	Activity activity;

	private Button rightButton;
	private Button wrongButton;

	OneWord word;

	ExamRunActivity examActivity;

	/**
	 * An examActivity passed here is replaced in onAttach whenever the host is an ExamRunActivity.
	 */
	public ExamRunMode1Fragment(OneWord word, ExamRunActivity examActivity) {
		super();
		this.word = word;
		this.examActivity = examActivity;
	}

	public ExamRunMode1Fragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.exam_run_mode1, null);

		titleView = (TextView) v.findViewById(R.id.exam_run_word);
		detailView = (TextView) v.findViewById(R.id.exam_run_word_detail);
		statusIcon = (ImageView) v.findViewById(R.id.exam_run_status_icon);
		continueView = (TextView) v.findViewById(R.id.exam_run_btn_continue);
		hintView = (TextView) v.findViewById(R.id.exam_run_word_hint);
		wrongButton = (Button) v.findViewById(R.id.exam_run_mode1_btn_wrong);
		rightButton = (Button) v.findViewById(R.id.exam_run_btn_submit);
		outerFlipper = (ViewFlipper) v.findViewById(R.id.content_flipper);
		innerFlipper = (ViewFlipper) v
				.findViewById(R.id.exam_run_question_flipper);
		iconContainer = (RelativeLayout) v.findViewById(R.id.exam_run_icon_container);

		// Without a word the card stays empty until setWord is called.
		if (word != null) {
			showWord();
		}

		return v;
	}

	/**
	 * Must be called after onCreateView, because showWord writes to the bound views and uses the
	 * child fragment manager.
	 */
	public void setWord(OneWord word) {
		this.word = word;
		showWord();
	}

	private void showWord() {

		titleView.setText(word.getWord());
		// Uses examActivity, which onAttach sets when built with the no-argument constructor.
		TextStyler.getInstance(examActivity).apply(detailView);
		detailView.setText(word.getDetail());
		hintView.setVisibility(View.VISIBLE);
		innerFlipper.setDisplayedChild(0);
		outerFlipper.setDisplayedChild(0);
		// The continue view stays hidden until the card is revealed, and even then it appears only
		// for words of type 1.
		continueView.setVisibility(View.GONE);
		continueView.setOnClickListener(this);

		// Passing true marks this as the first showing of the word, which is the only case where
		// updateStatus may add a review record.
		updateStatus(true);

		outerFlipper.setOnClickListener(this);
		wrongButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// Both branches build a new WordInnerFragment. The tag lookup only decides between add,
		// for the first word, and replace, for later words, so the container holds a single inner
		// fragment tagged mode1.
		fragmentManager = getChildFragmentManager();
		transaction = fragmentManager.beginTransaction();
		innerFragment = fragmentManager.findFragmentByTag("mode1");
		if (innerFragment == null) {

			innerFragment = new WordInnerFragment();
			innerFragment.setArguments(WordInnerFragment.createArguments(word,
					true, false));
			transaction.add(R.id.exam_run_flipper_container, innerFragment,
					"mode1").commit();
		} else {
			innerFragment = new WordInnerFragment();
			innerFragment.setArguments(WordInnerFragment.createArguments(word,
					true, false));
			transaction.replace(R.id.exam_run_flipper_container,
					innerFragment, "mode1").commit();

		}
		busy = false;
	}

	/**
	 * There are three cases. With an audio flag above 0 and the file present, it shows the simple
	 * icon and, on first study with auto-record turned on, adds the word to ReviewRecordManager.
	 * With the flag above 0 but no file, it shows the difficult icon. With a flag of 0 or less, it
	 * hides the icon.
	 */
	void updateStatus(boolean isFirstStudy) {
		boolean isFileExist = AudioFileHelper.hasAudio(activity, word);
		if (word.getAudioFlag() > 0 && isFileExist) {
			showCorrectIcon();
			if (isFirstStudy && SettingsHelper.isAutoRecord(examActivity)) {
				ReviewRecordManager.getInstance(activity).addRecord(word);
			}
		} else if (word.getAudioFlag() > 0 && !isFileExist) {
			showWrongIcon();
		} else {
			hideIcon();
		}
	}

	/**
	 * Each icon variant installs its own click listener on the container, which replaces the
	 * listener set for the previous word.
	 */
	void showCorrectIcon() {
		statusIcon.setVisibility(View.VISIBLE);
		statusIcon.setImageResource(R.drawable.word_difficulty_simple);
		iconContainer.setOnClickListener(new ExamRunMode1CorrectClickListener(this));
	}

	void showWrongIcon() {
		statusIcon.setVisibility(View.VISIBLE);
		statusIcon.setImageResource(R.drawable.word_difficulty_difficult);
		iconContainer.setOnClickListener(new ExamRunMode1WrongClickListener(this));
	}

	void hideIcon() {
		statusIcon.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Both requests go to the activity in this order: first the hint, then the writing popup.
		if (v == continueView) {

			examActivity.showAnswerHint();
			examActivity.showWritePopup();
		} else if (v == outerFlipper) {

			// The reveal switches both flippers to their second child and enables the answer
			// buttons, so grading only makes sense after the back of the card has been seen.
			outerFlipper.setDisplayedChild(1);
			hintView.setVisibility(View.GONE);
			innerFlipper.setDisplayedChild(1);
			if (word.getType() == 1) {
				continueView.setVisibility(View.VISIBLE);
			}
			wrongButton.setEnabled(true);
			rightButton.setEnabled(true);
		} else if (v == wrongButton) {

			// Each tap on either answer button reports straight to the activity.
			examActivity.onAnswered(false);
		} else if (v == rightButton) {

			examActivity.onAnswered(true);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Any ExamRunActivity host overrides the one given to the constructor.
		if (activity instanceof ExamRunActivity) {
			this.examActivity = (ExamRunActivity) activity;
		}
	}


}
