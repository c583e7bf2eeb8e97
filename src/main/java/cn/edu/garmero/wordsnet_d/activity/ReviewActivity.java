/*
 * Shows a hub for extra study: counts of words to consolidate, recent new words, words left to
 * review and words to practise by listening, each next to a button that opens the matching
 * activity. refreshStats recomputes every count and caches the listening count in pendingCount. It
 * runs at creation, on each resume and after words are added. pendingCount controls two buttons:
 * the listening button acts only when it is non-zero, and the result button opens the finish
 * dialog only when it is zero. Both dialogs are built again on each use and close when tapped
 * outside.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.view.CustomDialog;
import cn.edu.garmero.wordsnet_d.wordmark.AudioFileHelper;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;

import com.umeng.analytics.MobclickAgent;

public class ReviewActivity extends WordBaseActivity {

	Button pronounceButton;
	Button reviewButton;
	Button addWordsButton;
	Button practiceButton;
	Button backButton;
	private TextView listenText;
	private TextView wordCountText;
	private TextView phraseCountText;
	Button resultButton;
	ImageView imageView;
	private ViewFlipper viewFlipper;
	private TextView continueText;
	/**
	 * Filled by refreshStats from ExamHuanboActivity.getWordCount. It stays 0 until the first
	 * refresh.
	 */
	int pendingCount = 0;

	public static void start(Context sourceContext) {
		sourceContext.startActivity(new Intent(sourceContext,
				ReviewActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routes the volume keys to the music stream used for word audio.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setTitleBarMode(1);
		setTitleText("加量学习");

		setContentView(R.layout.activity_review);
		findViews();
		// bindClickListeners also calls refreshStats, so a fresh start refreshes twice: once here
		// and once in onResume.
		bindClickListeners();
	}

	private void findViews() {
		pronounceButton = (Button) findViewById(R.id.verify_pronounce);
		reviewButton = (Button) findViewById(R.id.wordReviewButton);
		addWordsButton = (Button) findViewById(R.id.addWordsButton);
		practiceButton = (Button) findViewById(R.id.phraseButton);
		backButton = (Button) findViewById(R.id.finishPracticeButton);
		listenText = (TextView) findViewById(R.id.wordsToListenCount);
		wordCountText = (TextView) findViewById(R.id.huangbo_checked_num);
		phraseCountText = (TextView) findViewById(R.id.dictation_phrases_num);
		resultButton = (Button) findViewById(R.id.resultButton);
		continueText = (TextView) findViewById(R.id.continueReviewText);
		imageView = (ImageView) findViewById(R.id.imageFinish);
		viewFlipper = (ViewFlipper) findViewById(R.id.reviewFlipper);
	}

	/**
	 * A single listener for every button on the screen, dispatched by view id.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.finishPracticeButton:
				onBackPressed();
				break;
			case R.id.wordReviewButton:
				intent = new Intent(ReviewActivity.this, ExamSeedActivity.class);
				startActivity(intent);
				break;
			case R.id.phraseButton:
				GenShengCiReviewActivity.start(ReviewActivity.this);
				break;
			case R.id.addWordsButton:
				// The dialog offers the number of words returned by HuanboUtil.getCutoff for the
				// INCREMENT_HUANBO_REVIEW setting.
				showAddWordsDialog(HuanboUtil
						.getCutoff(ReviewActivity.this,
								MoreInfoConst.INCREMENT_HUANBO_REVIEW));
				break;
			case R.id.verify_pronounce:
				// A count of 0 makes this button do nothing. Otherwise an incomplete audio pack
				// sends the user to the download screen instead of the listening exam.
				if (pendingCount != 0) {
					if (AudioFileHelper.isPackIncomplete(
							ReviewActivity.this, true)) {
						intent = new Intent(ReviewActivity.this,
								SetDownloadPackActivity.class);
						startActivity(intent);
					} else {
						PronounceListenExamActivity.start(
								ReviewActivity.this,
								PronounceListenExamActivity.FROM_ADD_IN);
					}
				}
				break;
			case R.id.resultButton:
				// The result button only works once nothing is pending. The finish image below
				// opens the same dialog with no condition.
				if (pendingCount == 0) {
					showFinishDialog(v);
				}
				break;
			case R.id.imageFinish:
				showFinishDialog(v);
				break;
			}
		}
	};

	public void bindClickListeners() {
		pronounceButton.setOnClickListener(clickListener);
		reviewButton.setOnClickListener(clickListener);
		addWordsButton.setOnClickListener(clickListener);
		practiceButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		resultButton.setOnClickListener(clickListener);
		imageView.setOnClickListener(clickListener);
		refreshStats();
	}

	/**
	 * Example: if getReviewWords returns 0, the flipper shows child 0; any other count shows child
	 * 1 with the "continue" text. The listening line shows pendingCount only while the audio pack
	 * is complete, and a warning otherwise.
	 */
	void refreshStats() {
		int count = SettingsHelper.getConsolidateCount(this, 5);
		wordCountText.setText("巩固学习" + count + "个熟词");
		count = WordDatabase.getInstance(this).getPhraseCount();
		phraseCountText.setText("巩固最近学过的" + count + "个生词");
		count = WordDatabase.getInstance(this).getReviewWords(10);
		continueText.setText("继续复习" + count + "个单词");
		if (count == 0) {
			viewFlipper.setDisplayedChild(0);
		} else {
			viewFlipper.setDisplayedChild(1);
		}
		pendingCount = ExamHuanboActivity.getWordCount(this);
		if (!AudioFileHelper.isPackIncomplete(this, true)) {
			listenText.setText("听音、复读、跟读" + pendingCount + "个较生单词");
		} else {
			listenText.setText("语言包不完整，听音功能无法正常使用");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refreshStats();
	}

	/**
	 * increment is final because the continue handler uses it after this method returns.
	 */
	private void showAddWordsDialog(final int increment) {
		View addWordsLayout = LayoutInflater.from(this).inflate(
				R.layout.dialog_continue_words_next, null);
		TextView confirmText = (TextView) addWordsLayout
				.findViewById(R.id.addNextDialogConfirm);
		Button continueButton = (Button) addWordsLayout
				.findViewById(R.id.continueDialogButton);
		Button cancelButton = (Button) addWordsLayout
				.findViewById(R.id.cancelDialogButton);
		confirmText.setText("是否加学" + increment + "个生词？");
		continueButton.setText("继续");
		cancelButton.setText("取消");

		final CustomDialog dialog = new CustomDialog(this, addWordsLayout,
				R.style.CustomerDialogStyle, false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		continueButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The words are added first and refreshStats runs next, so the counts on screen
				// already include them.
				HuanboUtil.addHuanboWords(ReviewActivity.this, increment);
				refreshStats();
				MediaPlayer mp = MediaPlayer.create(ReviewActivity.this,
						R.raw.correct);
				// The player releases itself when playback ends, because nothing else keeps a
				// reference to it.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The dialog's OK button closes both the dialog and this activity.
	 */
	private void showFinishDialog(View v) {
		View dialogLayout = LayoutInflater.from(this).inflate(
				R.layout.dialog_conslidate_next_textbook, null);
		TextView text = (TextView) dialogLayout
				.findViewById(R.id.dialogReviewConfirmText);
		text.setText(getResources().getString(R.string.blank));
		RelativeLayout okButton = (RelativeLayout) dialogLayout
				.findViewById(R.id.dialogReviewOkayButton);

		final CustomDialog dialog = new CustomDialog(this, dialogLayout,
				R.style.CustomerDialogStyle, false);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
