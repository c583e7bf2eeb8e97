/*
 * Plays the user's words aloud one at a time and shows each word's detail as it plays, with a date
 * picker for the degrees that are listened to by study date. onCreate reads the degree from the
 * intent. initData then loads the dates, takes a wake lock and audio focus, registers with
 * AudioController and calls resetPlayer, which builds a new WordPlayer and posts playRunnable.
 * Each run of playRunnable advances or repeats a word, then either plays it or starts a download
 * whose result comes back through messageHandler; playNext reposts the step after the configured
 * interval. Pausing removes queued steps, and cancelling the pause dialog posts them again.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.audio.WordPlayer;
import cn.edu.garmero.wordsnet_d.audio.resource.AudioAvailability;
import cn.edu.garmero.wordsnet_d.bean.word.Word;
import cn.edu.garmero.wordsnet_d.callback.PlayControl;
import cn.edu.garmero.wordsnet_d.db.AppSettings;
import cn.edu.garmero.wordsnet_d.db.UserInfoDao;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity2;
import cn.edu.garmero.wordsnet_d.ui.dialog.CustomDialog;
import cn.edu.garmero.wordsnet_d.ui.dialog.PlanSyncTask;
import cn.edu.garmero.wordsnet_d.ui.fragment.WordDetailFragment;
import cn.edu.garmero.wordsnet_d.util.Analytics;
import cn.edu.garmero.wordsnet_d.util.AudioController;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExamHuanboActivity extends BaseActivity2 implements View.OnClickListener,PlayControl {

	private TextView againButton; // 再听一遍
	private ViewFlipper displayFlipper; // 播放与结束，二者中的一个
	private LinearLayout bottomView; // 暂停与继续的button
	private LinearLayout notRepeatLayout, repeatingLayout; // 暂停。。。这些按钮的容纳器
	private LinearLayout wordDetailContainer;
	private TextView testHint, testHintDetail, endText;
	private View repeatLayout;
	private Handler handler;
	private WordDetailFragment wordFragment = null;
	private WordPlayer player;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Static, so the value is shared across instances and survives the activity; every onCreate
	 * overwrites it from the intent. Degrees 0, 1 and 2 are listened to by date, while -1, 3, 4
	 * and 5 use a fixed list (see isFixedMode).
	 */
	private static int familiarDegree;// -1为最近听音
	/**
	 * Static list that loadWords replaces and restartRepeat refreshes in place; the player is
	 * always given a copy rather than this list itself.
	 */
	private static List<Word> wordList; // 单词播放列表
	private static List<String> dateList;// 日期列表
	private RelativeLayout selectDateLayout; // 日期选择器
	private ImageView preDayButton, nextDayButton; // 前一天后一天
	private TextView selectDateText; // 选择日期
	/**
	 * Indexes dateList, not the word list; it is -1 when there are no dates.
	 */
	private int wordIndex = -1; // 当前日期对应的索引
	private boolean paused = false; // 是否处于暂停状态
	private boolean pauseDialogShowing = false;
	private AudioManager audioManager;
	/**
	 * Set by exitActivity or onDestroy; once true, download results no longer restart playback and
	 * onResume no longer shows the pause dialog.
	 */
	private boolean finishing = false;
	/**
	 * Set only when a download reports -110 and never cleared here, so after one failure no
	 * further audio downloads are started for this activity.
	 */
	private boolean loadFailed = false;
	/**
	 * Set each time a word starts playing, not on clicks; onClick compares against it to decide
	 * whether turning on repeat should step back a word.
	 */
	private long lastClickTime;

	public static void launch(Context context) {
		context.startActivity(new Intent(context, ExamHuanboActivity.class));
	}

	/**
	 * Without this extra, as with launch, onCreate falls back to -1.
	 */
	public static void launchWithFamiliarDegree(Context context, int familiarDegree) {
		Intent intent = new Intent(context, ExamHuanboActivity.class);
		intent.putExtra("familiar_degree", familiarDegree);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The volume keys control the music stream, the same stream that requestAudioFocus asks
		// for.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// 设置标题栏
		initTitleBar();
		setBackClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				exitActivity();
			}
		});

		// Must be set before initData, because requestAudioFocus uses it.
		audioManager = (AudioManager) ZMApplication.instance.getSystemService(Context.AUDIO_SERVICE);

		familiarDegree = getIntent().getIntExtra("familiar_degree", -1);

		setContentView(R.layout.activity_exam_huanbo);
		// Views are looked up after setContentView and before initData, which attaches listeners
		// to them and writes to them.
		initViews();
		initData();

		Analytics.onActivityCreate(this);
	}

	private void initViews() {
		displayFlipper = (ViewFlipper) findViewById(R.id.diplay_flipper);
		againButton = (TextView) findViewById(R.id.huanbo_again_button);
		notRepeatLayout = (LinearLayout) findViewById(R.id.huanbo_state_not_repeat);
		repeatingLayout = (LinearLayout) findViewById(R.id.huanbo_state_repeating);
		testHint = (TextView) findViewById(R.id.test_hint);
		testHintDetail = (TextView) findViewById(R.id.test_hint1);
		wordDetailContainer = (LinearLayout) findViewById(R.id.word_detail_fragment_container);
		endText = (TextView) findViewById(R.id.end_text);
		selectDateLayout = (RelativeLayout) findViewById(R.id.huanbo_select_date_layout);
		preDayButton = (ImageView) findViewById(R.id.huanbo_select_date_pre_day);
		nextDayButton = (ImageView) findViewById(R.id.huanbo_select_date_next_day);
		selectDateText = (TextView) findViewById(R.id.huanbo_select_date_tv);
		repeatLayout = findViewById(R.id.repeat_layout);
		bottomView = (LinearLayout) findViewById(R.id.bottom_view);
	}

	private void initData() {
		if (isFixedMode()){ // 不按日期听音时，日期选择器不可见
			selectDateLayout.setVisibility(View.GONE);
		}else {
			dateList = UserInfoDao.getInstance(this).getStudyDates(familiarDegree, AppSettings.isShowImage());
			// Starts on the last date in the list; for example, with 3 dates wordIndex is 2. With
			// no dates it is -1, and loadWords then returns an empty list instead of calling
			// dateList.get(-1).
			wordIndex = dateList.size() > 0 ? dateList.size() - 1 : -1;
			updateDateButtons();
			updateDate();
		}
		displayFlipper.setOnClickListener(this);
		againButton.setOnClickListener(this);
		preDayButton.setOnClickListener(this);
		nextDayButton.setOnClickListener(this);
		repeatLayout.setOnClickListener(this);
		bottomView.setOnClickListener(this);

		// The handler must exist before resetPlayer, because updateWordCount posts the first step
		// to it.
		handler = new Handler();
		acquireWakeLock();
		requestAudioFocus();
		AudioController.getInstance().register(this);
		resetPlayer();

	}

	@Override
	public void playNext() {
		if (handler != null){
			handler.postDelayed(playRunnable, AppSettings.getHuanboInterval() * 1000);
		}
	}

	private void requestAudioFocus(){
		// The result is only logged; playback starts whether or not focus was granted.
		int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		Logger.debug("result=" + result);
	}

	private void initTitleBar(){
		setTitleText("\u542c\u97f3");
		setRightButton(R.drawable.setting, new View.OnClickListener() {
			@Override public void onClick(View v) {
				pausePlayback();
				ExamHuanboActivity.this.startActivity(new Intent(ExamHuanboActivity.this, HuanboSettingActivity.class));
			}
		});
	}

	/**
	 * 重置听音，即重置标题，重置单词队列，播放处理
	 */
	private void resetPlayer() {
		// Dropping the fragment reference makes the next showWordDetail add a fresh fragment to
		// the now empty container.
		wordFragment = null;
		wordDetailContainer.removeAllViews();
		updateWordCount(); // 更新播放单词数
	}

	/**
	 * 更新播放单词数并开始播放
	 */
	private void updateWordCount() {
		int count = loadWords(ExamHuanboActivity.this);
		if (familiarDegree == -1)
			testHint.setText("\u542c\u6700\u8fd1\u5b66\u8fc7\u7684\u5355\u8bcd\u5171" + count + "\u4e2a");
		else
			testHint.setText("\u9700\u542c\u97f3\u5355\u8bcd" + count + "\u4e2a");

		// Starting playback posts playRunnable right away, so the first word plays without waiting
		// for the interval.
		if (count > 0) {
			// 显示播放按钮
			List<Word> wordTasks = new ArrayList<Word>();
			wordTasks.addAll(wordList);
			player = new WordPlayer(wordTasks, this, familiarDegree);
			handler.post(playRunnable);
			TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(testHintDetail, 0, 0, 0, 0);// 去掉搜索字样
			notRepeatLayout.setVisibility(View.VISIBLE);
			testHintDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		} else {
			// 无播放单词跳过重听
			testHintDetail.setText("\u65e0\u9700\u8981\u542c\u97f3\u7684\u5355\u8bcd\uff01");
			TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(testHintDetail, 0, R.drawable.hint_null_search, 0, 0);
			endText.setVisibility(View.GONE);
			displayFlipper.setDisplayedChild(1);
			againButton.setVisibility(View.INVISIBLE);
			selectDateLayout.setVisibility(View.GONE);
			notRepeatLayout.setVisibility(View.GONE);
			testHintDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
	}

	/**
	 * 根据难易度加载听音单词
	 */
	private int loadWords(Context context) {
		boolean image=AppSettings.isShowImage();
		// Date-based degree with no dates: an empty list avoids dateList.get(-1).
		if (!isFixedMode() && (dateList == null || dateList.size() == 0)){ // 按日期听音且没有日期时，单词列表为空
			wordList = new ArrayList<Word>();
		}else {
			// A degree outside -1..5 matches no branch and leaves wordList as it was from the
			// previous load.
			if (familiarDegree == -1) { // 最近听音
				wordList = UserInfoDao.getInstance(context).getRecentWords(1000);
			} else if (familiarDegree == 0) { // 生词
				wordList = UserInfoDao.getInstance(context).getWordsByDate(
					10, dateList.get(wordIndex), image
				);
			} else if (familiarDegree == 1) { // 熟词
				wordList = UserInfoDao.getInstance(context).getWordsByDate(
					20, dateList.get(wordIndex), image
				);
			} else if (familiarDegree == 2) {
				wordList = UserInfoDao.getInstance(context).getWordsByDate(
					1000, dateList.get(wordIndex), image
				);
			} else if (familiarDegree == 3) {
				wordList = UserInfoDao.getInstance(context).getLearnedWordList(0, 1000, true);
			} else if (familiarDegree == 4) {
				wordList = UserInfoDao.getInstance(context).getLearnedSynonymList(0, 1000, true);
			} else if (familiarDegree == 5) {
				wordList = UserInfoDao.getInstance(context).getLearnedPhraseList(0, 1000, true);
			}
		}
		return wordList.size();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key exits the same way as the title bar back button, releasing the wake lock
		// and controller registration first.
		case KeyEvent.KEYCODE_BACK:
			// 返回键退出听音
			exitActivity();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == repeatLayout || v == bottomView) {  // 点击听音暂停/继续
			// Repeat toggles only while the playback page (child 0) is shown; on the end page
			// these taps do nothing.
			if (displayFlipper.getDisplayedChild() == 0) {
				player.repeating = !player.repeating;
				if (player.repeating) {
					// If repeat is turned on within REPLAY_INTERVAL ms of the current word
					// starting, the player is moved back with previous() and the detail is
					// refreshed to match.
					if (System.currentTimeMillis() - lastClickTime <= WordPlayer.REPLAY_INTERVAL) { // 一秒内
						Logger.debug("\u70b9\u51fb1\u79d2\u5185\uff0c\u590d\u8bfb\u4e0a\u4e00\u4e2a\u5355\u8bcd");
						player.previous();
						showWordDetail();
					}
					repeatingLayout.setVisibility(View.VISIBLE);
					notRepeatLayout.setVisibility(View.GONE);
				} else {
					repeatingLayout.setVisibility(View.GONE);
					notRepeatLayout.setVisibility(View.VISIBLE);
					player.stopRepeat();
				}
			}
		} else if (v == againButton) { // 再听一遍
			// Returns to the playback page and reloads the same words into the existing player.
			displayFlipper.setDisplayedChild(0); // 显示听音
			repeatLayout.setVisibility(View.VISIBLE);
			restartRepeat();
		} else if (v == preDayButton) { // 选择前一天按钮
			// updateDateButtons hides the button at each end of the list, which keeps wordIndex
			// within 0..dateList.size()-1.
			wordIndex = wordIndex - 1;
			refreshWord();
		} else if (v == nextDayButton) { // 选择后一天按钮
			wordIndex = wordIndex + 1;
			refreshWord();
		}
	}

	/**
	 * 刷新单词：点击前一天或者后一天导致日期切换后的处理
	 */
	private void refreshWord() {
		// Removing the queued step first means a step left over from the previous date cannot run
		// alongside the one that updateWordCount posts.
		handler.removeCallbacks(playRunnable);
		updateDateButtons();
		updateDate();
		updateWordCount(); // 更新播放单词数
	}

	/**
	 * 更新日期
	 */
	private void updateDate() {
		if (dateList.size() > 0) {
			selectDateText.setText(DateUtil.formatDate(dateList.get(wordIndex)));
		}
	}

	/**
	 * 更新日期按钮
	 */
	private void updateDateButtons() {

		nextDayButton.setVisibility(View.VISIBLE);
		preDayButton.setVisibility(View.VISIBLE);

		// For example, with 3 dates index 2 hides next and index 0 hides previous. With 1 date,
		// index 0 matches the first branch only, so the size check below is needed to hide
		// previous as well.
		if (wordIndex == dateList.size() - 1) { // 最后一天
			nextDayButton.setVisibility(View.INVISIBLE);
		} else if (wordIndex == 0) { // 第一天
			preDayButton.setVisibility(View.INVISIBLE);
		}

		if (dateList.size() == 1) { // 只有一天
			nextDayButton.setVisibility(View.INVISIBLE);
			preDayButton.setVisibility(View.INVISIBLE);
		}
	}

	private void restartRepeat() {
		UserInfoDao dao = UserInfoDao.getInstance(this);
		wordFragment = null;
		wordDetailContainer.removeAllViews();
		// Each word is reloaded by id from the DAO, so the replay uses the current stored state
		// rather than the objects from the first pass.
		for (int i = 0; i < wordList.size(); i++) {
			wordList.set(i, dao.getWordById(wordList.get(i).getId()));
		}
		List<Word> wordTasks = new ArrayList<Word>();
		wordTasks.addAll(wordList);
		// The existing player is reused and handed a new copy of the list.
		player.setWords(wordTasks);
		handler.post(playRunnable);
	}

	private void showWordDetail() {
		// The first call adds the fragment to the container; later calls only change its word.
		if (wordFragment == null) {
			wordFragment = new WordDetailFragment(player.getCurrentWord());
			FragmentTransaction ft = getSupportFragmentManager().a();
			ft.a(R.id.word_detail_fragment_container, wordFragment);
			ft.c();
		} else {
			wordFragment.setWord(player.getCurrentWord());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 暂停过且仍在听音时，弹出暂停对话框
		showPauseDialogIfNeeded();
	}

	private void showPauseDialogIfNeeded() {
		// Shows the dialog only if playback was paused, no dialog is already up, the activity is
		// not finishing and the playback page is shown.
		if (paused && !pauseDialogShowing && !finishing && displayFlipper.getDisplayedChild() == 0) {
			showPauseDialog();
		}
	}

	public void showPauseDialog() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		final Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.rest);
		int width = bm.getWidth();
		int height = bm.getHeight();
		final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// A rounded rectangle with a 10 px radius is drawn first; SRC_IN then keeps only the
		// bitmap pixels that fall inside it, giving rounded corners.
		RectF rectF = new RectF(0f, 0f, width, height); // rect real location resize with bitmap
		float roundPx = 10f;
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, 0f, 0f, paint);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View continueDialog = layoutInflater.inflate(R.layout.view_pause_dialog, null);
		ImageView img = (ImageView) continueDialog.findViewById(R.id.rest_img);
		img.setImageBitmap(output);
		TextView continueButton = (TextView) continueDialog.findViewById(R.id.continue_btn);
		// The dialog width is the width of the decoded image.
		final CustomDialog dialog = new CustomDialog(this, continueDialog, R.style.mydialog, width);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// The continue button, an outside touch and the back key all end in cancel, so onCancel is
		// the single place that resumes playback and recycles both bitmaps.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				paused = false;
				pauseDialogShowing = false;
				handler.post(playRunnable);
				bm.recycle();
				output.recycle();
			}
		});
		// The flag stops onResume and a focus gain from each opening a second dialog.
		pauseDialogShowing = true;
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ScreenUtil.isScreenLocked(this)) {
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The wake lock and the controller registration are released here unless exitActivity
		// already did so.
		if (!finishing) {
			finishing = true;
			AudioController.getInstance().unregister(this);
			releaseWakeLock();
			handler.removeCallbacks(playRunnable);
		}
		// Audio focus is given up on every destroy, including after exitActivity.
		audioManager.abandonAudioFocus(focusListener);
	}

	/**
	 * 获取wakeLock，保持屏幕常亮
	 */
	private void acquireWakeLock() {
		// The null check ensures only one wake lock is acquired; releaseWakeLock resets it to null
		// so a later call can take a new one.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * 释放wakeLock
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			// In normal mode each step advances with next(-1); in repeat mode it stays on the
			// current word and calls repeatCurrent instead.
			if (!player.repeating) {
				player.next(-1);
			}
			if (player.hasWord()) {
				lastClickTime = System.currentTimeMillis();
				if (player.repeating){
					player.repeatCurrent();
				}
				showWordDetail();
				// When the audio is missing and no download has failed, a download is started and
				// any other queued step is removed; playback resumes only through messageHandler.
				if (!AudioAvailability.getInstance().isAudioReady(player.getCurrentWord())) {
					if(!loadFailed){
						new PlanSyncTask(ExamHuanboActivity.this).downloadAudio(player.getCurrentWord().getAudioFile(), messageHandler);
						handler.removeCallbacks(this);
					}else{
						// After a failed download, further missing audio is not requested again;
						// the step reposts itself after the interval instead.
						playNext();
					}
				}else{
					AudioController.getInstance().playWord(player.getCurrentWord());
				}
			} else {
				// Only degrees 0 and 1 set an end message; other degrees keep the layout's text.
				if (familiarDegree == 0){
					endText.setText("\u5df2\u5b8c\u6210\u751f\u8bcd\u7684\u542c\u97f3\uff01");
				} else if (familiarDegree == 1){
					endText.setText("\u5df2\u5b8c\u6210\u719f\u8bcd\u7684\u542c\u97f3\uff01");
				}
				displayFlipper.setDisplayedChild(1);
				repeatLayout.setVisibility(View.GONE);
			}
		}
	};

	private boolean isFixedMode(){
		return familiarDegree == -1 || familiarDegree == 3 || familiarDegree == 4 || familiarDegree == 5;
	}

	private Handler messageHandler = new Handler(){
		@Override public void handleMessage(Message msg) {
			switch (msg.what){
				// Code 121 shows a toast and then falls through to the 114 case, so both codes
				// play the current word after the download.
				case 121:
					ToastUtil.show("\u89e3\u538b\u5b8c\u6210");
				case 114:
					if (!finishing){
						AudioController.getInstance().playAfterDownload(player.getCurrentWord());
					}
					break;
				// Code -110 also sets loadFailed. Like -121 and -111, it then posts a new step,
				// which advances past the word when not repeating.
				case -110:
					loadFailed = true;
					if (!finishing) handler.post(playRunnable);
					break;
				case -121:
					if (!finishing) handler.post(playRunnable);
					break;
				case -111:
					if (!finishing) handler.post(playRunnable);
					break;
			}
		}
	};

	AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int i) {
			Logger.debug("\u8c03\u7528onAudioFocusChange");
			switch (i){
				// Both permanent and transient loss pause; resuming goes through the pause dialog,
				// shown on regaining focus or in onResume.
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					pausePlayback();
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					showPauseDialogIfNeeded();
					break;
			}
		}
	};

	/**
	 * 暂停播放
	 */
	private void pausePlayback(){
		// Removes the queued step, stops audio and marks the activity as paused; playback resumes
		// only when the pause dialog is cancelled.
		handler.removeCallbacks(playRunnable);
		AudioController.getInstance().stop();
		paused = true;
	}

	/**
	 * 退出听音
	 */
	private void exitActivity() {
		// finishing is set first so that late download results do not restart playback and
		// onDestroy skips a second release.
		finishing = true;
		AudioController.getInstance().unregister(this);
		releaseWakeLock();
		handler.removeCallbacks(playRunnable);
		finish();
	}

}
