/*
 * Runs a word exam screen that takes ExamItems one at a time from an ExamQueue and shows each in a
 * fragment that sits in a ViewFlipper child picked by the queue's mode. onCreate reads the extras
 * and binds the views, then fills the counters and calls initExam, which builds the queue and
 * loads the first item. Answer, skip and familiarity callbacks record the outcome in the queue,
 * clear currentItem and post this Runnable, so run() calls loadNextWord once the current call
 * returns. When the queue is empty, the activity saves stats to StatsHolder, may start a data
 * download and a stats upload, and shows the rest screen, from which resumeExam goes back to
 * questions. A TimerTick posted on handler every second, together with startTime and the pause
 * fields, tracks elapsed time.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.data.data_word.WordDataManager;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.AnswerResult;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ExamCallback;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ExamItem;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ExamQueue;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.FamiliarExamQueue;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.NormalExamQueue;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.download.DownloadManager;
import cn.edu.garmero.wordsnet_d.fragments.fragments_word.ExamRunMode10Fragment;
import cn.edu.garmero.wordsnet_d.fragments.fragments_word.ExamRunMode1Fragment;
import cn.edu.garmero.wordsnet_d.fragments.fragments_word.ExamRunMode2Fragment;
import cn.edu.garmero.wordsnet_d.fragments.fragments_word.ExamRunMode34Fragment;
import cn.edu.garmero.wordsnet_d.fragments.fragments_word.ExamRunMode56Fragment;
import cn.edu.garmero.wordsnet_d.fragments.fragments_word.PunchOutFragment;
import cn.edu.garmero.wordsnet_d.fragments.fragments_word.RestFragment;
import cn.edu.garmero.wordsnet_d.sync.ExamDataLoader;
import cn.edu.garmero.wordsnet_d.sync.ExamStatsUploader;
import cn.edu.garmero.wordsnet_d.util.CalendarUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.view.CustomDialog;
import cn.edu.garmero.wordsnet_d.view.WriteView;
import cn.edu.garmero.wordsnet_d.wordmark.AudioFileHelper;
import cn.edu.garmero.wordsnet_d.wordmark.SettingsHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Implements ExamCallback so fragments can report results and request popups, and Runnable so
 * loading the next item can be posted to handler rather than run inside the answering fragment's
 * call.
 */
public class ExamRunActivity extends WordBaseActivity implements ExamCallback,
		Runnable {

	/**
	 * Set to the most recently created activity in onCreate; getContext returns it and
	 * showWritePopup passes it to the audio check.
	 */
	public static ExamRunActivity instance;

	private ViewFlipper flipper;
	public TextView titleView;
	public TextView subtitleView;

	public TextView countView;
	public TextView countView2;
	public ProgressBar progressBar;
	public ProgressBar progressBar2;

	/**
	 * Milliseconds since startTime, taken only in onPause and copied into StatsHolder by
	 * saveStats.
	 */
	long duration = 0;

	// 模式一
	ExamRunMode1Fragment mode1Fragment = null;
	// 模式二
	ExamRunMode2Fragment mode2Fragment = null;
	// 模式三、四
	ExamRunMode34Fragment mode34Fragment = null;
	// 模式五、六
	ExamRunMode56Fragment mode56Fragment = null;
	// 模式十
	ExamRunMode10Fragment mode10Fragment = null;
	
	private LinearLayout root;
	
	// 考试等级及模式
	private int familiarDegree;
	private int mode;
	/**
	 * Shared across instances; the code here only clears it, in initExam, at the start of every
	 * exam.
	 */
	public static List<OneWord> wordList = new Vector<OneWord>();

	// 已打卡的单词个数
	private int solvedCount = 0;
	/**
	 * Both solved counts are derived in saveStats from the totals and remaining counters, not
	 * counted as answers arrive.
	 */
	private int newSolvedCount = 0;

	/**
	 * Built in initExam; hands out items and receives every right, wrong and skip outcome.
	 */
	private ExamQueue examQueue;
	/**
	 * Null between an outcome and the next loadNextWord; each outcome callback checks for null, so
	 * a second report for the same item is ignored.
	 */
	private ExamItem currentItem;
	WordDatabase dbHelper = WordDatabase.getInstance(this);

	Handler handler = new Handler();
	/**
	 * Receives message 0 from checkDataUpdate just before the download starts, and is then passed
	 * to the loader itself.
	 */
	Handler dataHandler = new DataUpdateHandler(this);

	/**
	 * Points earned in this session, summed in onWordFinished; the same amounts are also added to
	 * the persisted total.
	 */
	int points = 0;

	public TextView familiarCountView;
	public TextView newWordCountView;
	public TextView reviewCountView;

	Display display;
	PopupWindow writePopup;
	WriteView writeView;
	private int screenWidth;

	OneWord currentWord;

	/**
	 * Base for elapsed time; onResume moves it forward by pausedTime, and startTimer resets it
	 * only when clearTimerFlag is set.
	 */
	long startTime;
	long pausedAt;
	private TimerTick timer;
	int savedX;
	int savedY;

	public Calendar calendar;

	StatsHolder statsHolder;

	/**
	 * The two extras are read back in onCreate; a caller that omits them gets 0 for both.
	 */
	public static void start(Context context, int familiarDegree, int mode) {

		Intent intent = new Intent(context, ExamRunActivity.class);
		intent.putExtra("familiar_degree", familiarDegree);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes the volume keys adjust the media stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setThemeMode(1);

		instance = this;

		setDownloadHandler(new DownloadHandler(this));

		setContentView(R.layout.exam_run);

		familiarDegree = getIntent().getIntExtra("familiar_degree", 0);
		mode = getIntent().getIntExtra("mode", 0);
		// Mode 0 gets the study title; any other mode gets the review title.
		if (mode == 0) {
			setToolbarTitle("学习");
		} else {
			setToolbarTitle("复习单词");
		}
		titleView = (TextView) findViewById(R.id.title);
		subtitleView = (TextView) findViewById(R.id.sub_title);
		countView = (TextView) findViewById(R.id.count);
		countView2 = (TextView) findViewById(R.id.count2);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar2 = (ProgressBar) findViewById(R.id.progress_bar2);
		familiarCountView = (TextView) findViewById(R.id.familiar_count);
		newWordCountView = (TextView) findViewById(R.id.new_word_count);
		reviewCountView = (TextView) findViewById(R.id.review_count);
		root = (LinearLayout) findViewById(R.id.scroll_root);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		matchHintView = findViewById(R.id.match_hint);
		fragmentContainer=(LinearLayout)findViewById(R.id.fragmentcontainer);
		// The stats holder and counters are set up before initExam because refreshStatsView reads
		// the totals that initStats computes.
		statsHolder = StatsHolder.getInstance();
		calendar = Calendar.getInstance();
		startTime = System.currentTimeMillis();
		initStats();
		refreshStatsView();

		// Runs last because loadNextWord may immediately show a fragment or the rest screen, which
		// need the views bound above.
		initExam();
	}
	
	public static Context getContext(){
		return instance;
	}

	/**
	 * Every call posts a new TimerTick one second ahead and replaces the timer reference, so a
	 * pending tick must be removed first, as restartTimer does. When clearTimerFlag is true it
	 * resets startTime and flips the flag back to false.
	 */
	private void startTimer() {
		Logger.debug("startTimer(),clearTimerFlag=" + clearTimerFlag);
		if (clearTimerFlag) {
			startTime = System.currentTimeMillis();
			clearTimerFlag = !clearTimerFlag;
		}
		timer = new TimerTick(this);
		handler.postDelayed(timer, 1000);
	}

	// 重新启动倒计时器
	public void restartTimer() {
		// Drops the pending tick; while paused it also stamps pausedAt. startTimer then posts a
		// fresh tick, so ticks keep being scheduled during a pause.
		handler.removeCallbacks(timer);
		if (paused) {
			pausedAt = System.currentTimeMillis();
		}
		startTimer();
	}

	/** 右上角按钮触发的菜单 */
	PopupWindow menuPopup;
	private View menuView;

	@SuppressLint("NewApi")
	private void initPopup(View actionView) {
		// The screen width comes from getSize on API 13 and later, and from the deprecated
		// getWidth before that.
		display = getWindowManager().getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 13) {
			/* 新API */
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		} else {
			/* 弃用的API */
			screenWidth = display.getWidth();
		}

		menuView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.exam_popup_menu, null);
		// The menu is half the screen wide, for example 540 px on a 1080 px screen.
		menuPopup = new PopupWindow(menuView, (int) (screenWidth / 2.0),
				LayoutParams.WRAP_CONTENT);
		menuPopup.setFocusable(true);
		menuPopup.setTouchable(true);
		menuPopup.setOutsideTouchable(true);

		// 背景图片
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 取消PopupWindow背景
		menuPopup.setBackgroundDrawable(dw);
		menuPopup.update();

		menuView.setFocusableInTouchMode(true);
		// The back key closes the menu; returning false leaves the event unconsumed.
		menuView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					menuPopup.dismiss();
					break;
				default:
					break;
				}
				return false;
			}
		});

		LinearLayout btnLayout = (LinearLayout) (menuView
				.findViewById(R.id.menu_item_list));
		LinearLayout btnLayout2 = (LinearLayout) (menuView
				.findViewById(R.id.menu_item_shuffle));
		btnLayout.setOnClickListener(new WordListMenuListener(this));
		btnLayout2.setOnClickListener(new ShuffleMenuListener(this));

	}

	/**
	 * Builds the menu popup, then adds the toolbar "more" button, whose click goes through
	 * onMenuOpened to toggle that popup.
	 */
	void setupToolbarButtons() {
		initPopup(getActionView());

		addToolbarItem(null, R.drawable.toolbar_item_icon_more_selector,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						onMenuOpened(0, null);
					}

				});

		// On tablets the action view gets 20 dp of side padding, for example 40 px at density 2.0.
		if (ScreenUtil.isTablet(this)) {
			float density = getResources().getDisplayMetrics().density;
			int leftAndRight = (int) (20 * density);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			getActionView().setLayoutParams(params);
			getActionView().setPadding(leftAndRight, 0, leftAndRight, 0);
		}
	}

	/**
	 * One dialog is shared by the familiar and not-familiar actions; the flag below records which
	 * kind it currently holds, so each handler rebuilds it when the other kind is cached.
	 */
	CustomDialog confirmDialog;
	// Whether confirmDialog was built for the not-familiar action.
	boolean confirmDialogNotFamiliar = false;

	/**
	 * If the user chose to skip confirmation, the word is marked at once; otherwise a dialog is
	 * shown. The layout is inflated on every call but used only when the dialog is rebuilt.
	 */
	void onFamiliarClick() {
		if (SettingsHelper.isSkipFamiliarConfirm(this)) {
			markFamiliar();
		} else {
			View view = View.inflate(this,
					R.layout.dialog_confirm_words_familiar, null);
			// For example, familiar then familiar reuses the dialog, while familiar then
			// not-familiar rebuilds it and flips the flag.
			if (confirmDialog == null || confirmDialogNotFamiliar) {
				confirmDialogNotFamiliar = false;
				Button confirmBtn = (Button) view
						.findViewById(R.id.delete_confirm_btn);
				Button cancelBtn = (Button) view
						.findViewById(R.id.delete_cancel_btn);
				TextView title = (TextView) (view.findViewById(R.id.dialog_title));
				TextView message = (TextView) (view.findViewById(R.id.dialog_message));
				title.setText(R.string.mark_familiar_dialog_title);
				message.setText(R.string.mark_familiar_dialog_message);
				final CheckBox skipBox = (CheckBox) view
						.findViewById(R.id.skip_next_time_checkbox);
				// The confirm listener receives the skip checkbox along with the activity.
				confirmBtn.setOnClickListener(new FamiliarConfirmListener(this,
						skipBox));
				cancelBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
				confirmDialog = new CustomDialog(this, view,
						R.style.ActionSheetDialogStyle, false);
				confirmDialog.setCanceledOnTouchOutside(true);
			}
			confirmDialog.show();
		}
	}

	void onNotFamiliarClick() {
		if (SettingsHelper.isSkipNotFamiliarConfirm(this)) {
			markNotFamiliar();
		} else {
			View view = View.inflate(this,
					R.layout.dialog_confirm_words_familiar, null);
			if (confirmDialog == null || !confirmDialogNotFamiliar) {
				confirmDialogNotFamiliar = true;
				TextView confirmBtn = (TextView) view
						.findViewById(R.id.delete_confirm_btn);
				TextView cancelBtn = (TextView) view
						.findViewById(R.id.delete_cancel_btn);
				TextView title = (TextView) (view.findViewById(R.id.dialog_title));
				TextView message = (TextView) (view.findViewById(R.id.dialog_message));
				title.setText(R.string.mark_not_familiar_dialog_title);
				message.setText(R.string.mark_not_familiar_dialog_message);
				final CheckBox skipBox = (CheckBox) view
						.findViewById(R.id.skip_next_time_checkbox);
				confirmBtn.setOnClickListener(new NotFamiliarConfirmListener(
						this, skipBox));
				cancelBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
				confirmDialog = new CustomDialog(this, view,
						R.style.ActionSheetDialogStyle, false);
				confirmDialog.setCanceledOnTouchOutside(true);
			}
			confirmDialog.show();
		}

	}

	/**
	 * Requires a non-null currentItem. The item's word is first passed through refreshWord and the
	 * result is marked; the toast uses the item's own lemma; skipWord then records a skip rather
	 * than a right or wrong answer.
	 */
	void markFamiliar() {

		OneWord dummyWord = currentItem.getWord();
		OneWord realWord = WordDataManager.getInstance().refreshWord(
				dummyWord, this);
		WordDataManager.getInstance().setFamiliar(realWord, this);
		Toast.makeText(this, dummyWord.getLemma() + "已设为熟词",
				Toast.LENGTH_SHORT).show();
		skipWord();
	}

	void markNotFamiliar() {
		OneWord dummyWord = currentItem.getWord();
		OneWord realWord = WordDataManager.getInstance().refreshWord(
				dummyWord, this);
		WordDataManager.getInstance().setNotFamiliar(realWord, this);
		Toast.makeText(this, dummyWord.getLemma() + "已设为太简单",
				Toast.LENGTH_SHORT).show();
		skipWord();
	}

	/**
	 * The setting chooses the queue type; both get the same degree and mode. The last check date
	 * is recorded before the first item is loaded.
	 */
	void initExam() {
		if (SettingsHelper.isFamiliarQueue(this)) {
			examQueue = new FamiliarExamQueue(familiarDegree, mode, this);
		} else {
			examQueue = new NormalExamQueue(familiarDegree, mode, this);
		}
		SettingsHelper.setLastCheckDate(this, CalendarUtil.getCurrentDate());
		wordList.clear();
		loadNextWord();
	}

	/**
	 * Starts a download only when the loader reports an update is needed and the stored data
	 * version differs from today's key. For example, if the version already equals today's key,
	 * nothing happens even when needsUpdate is true.
	 */
	protected void checkDataUpdate(Context context) {
		int date = CalendarUtil.getTodayKey();
		int dataVersion = SettingsHelper.getDataVersion(context);
		ExamDataLoader examDataLoader = ExamDataLoader.getInstance(this);
		if (examDataLoader.needsUpdate()) {
			if (dataVersion != date) {
				final Message message = dataHandler.obtainMessage(0);
				dataHandler.sendMessage(message);
				ExamDataLoader.getInstance(context).download(dataHandler);
			}
		}
	}

	final void finishExam() {
		showRestScreen();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!restScreenShown) {
				finishExam();
			} else {
				exitExam();
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void downloadData(Handler handler) {
		DownloadManager downloadTask = new DownloadManager(this, handler, true,
				currentItem.getWord());
		downloadTask.start();
	}

	@Override
	public void showAnswerHint() {
		TypedValue tv = new TypedValue();
		getTheme().resolveAttribute(R.attr.bottom_bar_background_color, tv,
				true);
		matchHintView.setBackgroundResource(tv.resourceId);
		matchHintView.setVisibility(View.VISIBLE);
		matchHintView.scrollTo(0, root.getScrollY());
		hideQuestionBar();
	}

	@Override
	public void showWritePopup() {
		if (writePopup == null) {
			View view = View.inflate(this, R.layout.dialog_write, null);
			final ImageView ttsImageView = (ImageView) view
					.findViewById(R.id.dialog_write_tts);
			final ImageView examImageView = (ImageView) view
					.findViewById(R.id.dialog_write_exam);
			ImageView phoImageView = (ImageView) view
					.findViewById(R.id.dialog_write_pho);
			markImageView = (ImageView) view
					.findViewById(R.id.dialog_write_mark);
			writeView = (WriteView) view.findViewById(R.id.write_view);
			writeView.clearButton.setOnClickListener(new ClearWriteListener(
					this));
			ttsImageView.setOnClickListener(new TtsClickListener(this));
			phoImageView.setOnClickListener(new PhoneticClickListener(this));
			examImageView.setOnClickListener(new ExamImageClickListener(this));
			markImageView.setOnClickListener(new MarkClickListener(this));
			writePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			writePopup.setFocusable(true);
			writePopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_dialog_write));
			writePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					flipper.setAnimation(null);
				}
			});
		}
		if (markImageView != null) {
			if (ThemeUtil.isDarkTheme()) {
				if (AudioFileHelper.hasAudio(instance, currentItem.getWord())) {
					markImageView.setImageResource(R.drawable.icon_mic_light);
				} else {
					markImageView
							.setImageResource(R.drawable.icon_mic_off_light);
				}
			} else {
				if (AudioFileHelper.hasAudio(instance, currentItem.getWord())) {
					markImageView.setImageResource(R.drawable.icon_mic_dark);
				} else {
					markImageView
							.setImageResource(R.drawable.icon_mic_off_dark);
				}
			}
		}
		writeView.setWord(currentItem.getWord());
		writeView.reload();
		if (writeView.shouldShowOnTop()) {
			writePopup.showAtLocation(matchHintView, Gravity.TOP, 0, 0);
		} else {
			writePopup.showAtLocation(matchHintView, Gravity.CENTER, 0, 0);
		}
	}

	private View matchHintView;

	public void hideBottomBar() {
		matchHintView.setVisibility(View.GONE);
	}

	/**
	 * Records the outcome and posts this to handler, so the next item loads after the calling
	 * fragment has returned.
	 */
	public void onAnswered(boolean isRight) {
		if (currentItem != null) {
			if (isRight) {
				examQueue.markRight(currentItem);
			} else {
				examQueue.markWrong(currentItem);
			}
			currentItem = null;
			handler.post(this);
		}
	}

	/**
	 * Requires a non-null currentItem, so it must come before the outcome callback clears it. A
	 * level below 20 counts as a new word and anything else as review: level 15 lowers
	 * remainingNew and raises today's new count, while level 20 does the same for review.
	 */
	public void onWordFinished(int points) {
		if (currentItem.getLevel() < 20) {
			remainingNew--;
			SettingsHelper.setTodayNewCount(this,
					SettingsHelper.getTodayNewCount(this) + 1);
		} else {
			remainingReview--;
			SettingsHelper.setTodayReviewCount(this,
					SettingsHelper.getTodayReviewCount(this) + 1);
		}
		this.points += points;
		SettingsHelper.setTotalPoints(this,
				SettingsHelper.getTotalPoints(this) + points);
		refreshStatsView();
	}

	/**
	 * Same flow as onAnswered, except that the queue records a skip.
	 */
	public void skipWord() {
		if (currentItem != null) {
			examQueue.skip(currentItem);
			currentItem = null;
			handler.post(this);
		}
	}

	/**
	 * When finishing is true, loadNextWord shows the rest screen instead of the item it just
	 * pulled; resumeExam resets it.
	 */
	boolean finishing = false;
	boolean resumed = false;

	/**
	 * Removing pending posts of this first keeps a single load running. A null item means the
	 * queue is exhausted, so the timer stops before the rest screen shows.
	 */
	private void loadNextWord() {
		handler.removeCallbacks(this);
		currentItem = examQueue.nextItem();
		if (currentItem != null) {
			if (!finishing) {
				showExamMode();
			} else {
				finishExam();
			}
		} else {
			handler.removeCallbacks(timer);
			finishExam();
		}
	}

	@Override
	public void run() {
		loadNextWord();
	}

	boolean restScreenShown = false;

	/**
	 * Stats are saved before the update check and the upload, so StatsHolder holds this session's
	 * numbers when they run.
	 */
	private void showRestScreen() {
		hideQuestionBar();
		fragmentContainer.setVisibility(View.GONE);
		saveStats();
		// 这里进行词库更新
		checkDataUpdate(this);

		// Uploads when points were earned or no stats are pending, clearing the pending flag
		// first; with 0 points and pending stats, nothing is uploaded and the flag is kept.
		if (points != 0 || !SettingsHelper.hasPendingStats(this)) {
			SettingsHelper.setPendingStats(this, false);
			ExamStatsUploader.getInstance(this).upload();
		}
		// Undoes the layout that showExamMode set up for the last queue mode, using the same
		// mode-1 and mode-2 calls.
		if (queueMode == 1 || queueMode == 2) {
			prepareLayout();
		}
		if (queueMode == 2) {
			restoreLayout();
			hideMatchHint();
		}

		// The rest fragment is added only once; later visits just refresh it. Child 5 of the
		// flipper is the rest screen.
		if (restFragment == null) {
			restFragment = new RestFragment(mode);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.restcontainer, restFragment);
			transaction.commit();
		} else {
			restFragment.refreshView();
		}
		flipper.setInAnimation(this, R.anim.push_right_in);
		flipper.setDisplayedChild(5);
		fragmentContainer.setVisibility(View.GONE);
		restScreenShown = true;
	}

	PunchOutFragment punchOutFragment;

	/**
	 * Adds a new PunchOutFragment on every call and shows flipper child 6.
	 */
	public void showPunchOut() {
		showQuestionBar();
		setToolbarTitle("打卡完成");
		punchOutFragment = new PunchOutFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.punch_out_fragment_container, punchOutFragment);
		transaction.commit();
		flipper.setDisplayedChild(6);
	}

	private LinearLayout fragmentContainer;

	private RestFragment restFragment;
	// 当前考试类型
	private int queueMode = -1;

	public OnClickListener clickListener = new FavoriteClickListener(this);

	/**
	 * The queue mode picks the flipper child: 1 gives 0, 2 gives 1, 3 or 4 give 2, 5 or 6 give 3,
	 * and 10 gives 4; any other mode is counted right at once through onAnswered. Each fragment is
	 * created on first use and fed new items afterwards. Modes 3 to 6 take the item's sub-item
	 * instead of its word.
	 */
	public void showExamMode() {
		queueMode = examQueue.getMode();
		// Modes 1 and 2 update the favourite action for the current word; the other modes call
		// prepareLayout instead.
		if (queueMode == 1 || queueMode == 2) {
			currentWord = currentItem.getWord();
			setFavoriteAction(currentWord.isFavorite(this), clickListener);
		} else {
			prepareLayout();
		}
		if (queueMode == 2) {
			setupToolbarButtons();
			showMatchHint();
		} else {
			restoreLayout();
			hideMatchHint();
		}
		if (queueMode == 1) {
			if (mode1Fragment == null) {
				mode1Fragment = new ExamRunMode1Fragment(
						currentItem.getWord(), this);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.examrunmode1fragment, mode1Fragment);
				transaction.commit();
			} else {
				mode1Fragment.setWord(currentItem.getWord());
			}
			flipper.setDisplayedChild(0);
		} else if (queueMode == 2) {
			if (mode2Fragment == null) {
				mode2Fragment = new ExamRunMode2Fragment(
						currentItem.getWord(), this);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.examrunmode2fragment, mode2Fragment);
				transaction.commit();
			} else {
				mode2Fragment.setWord(currentItem.getWord());
			}
			flipper.setDisplayedChild(1);
		} else if (queueMode == 3 || queueMode == 4) {
			if (mode34Fragment == null) {
				mode34Fragment = new ExamRunMode34Fragment(
						currentItem.getSubItem(), queueMode, this);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.examrunmode34fragment, mode34Fragment);
				transaction.commit();
			} else {
				mode34Fragment.updateWord(currentItem.getSubItem(), queueMode);
			}
			flipper.setDisplayedChild(2);
		} else if (queueMode == 5 || queueMode == 6) {
			if (mode56Fragment == null) {
				mode56Fragment = new ExamRunMode56Fragment(
						currentItem.getSubItem(), queueMode, this);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.examrunmode56fragment, mode56Fragment);
				transaction.commit();
			} else {
				mode56Fragment.setWord(currentItem.getSubItem(), queueMode);
			}
			flipper.setDisplayedChild(3);
		} else if (queueMode == 10) {
			if (mode10Fragment == null) {
				mode10Fragment = new ExamRunMode10Fragment(
						currentItem.getWord(), this);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.examrunmode10fragment, mode10Fragment);
				transaction.commit();
			} else {
				mode10Fragment.setWord(currentItem.getWord());
			}
			flipper.setDisplayedChild(4);
		} else {
			onAnswered(true);
		}
	}

	int remainingNew;
	int remainingReview;
	int matchTotal;
	int matchSets;
	int matchDone;
	int totalNew;
	int totalReview;

	/**
	 * Counts are filled only for degree 10. The review total subtracts the new words from the book
	 * count in mode 0, or from the review count otherwise: for example, 120 in the book with 30
	 * new gives 90 to review.
	 */
	void initStats() {
		if (familiarDegree == 10) {
			totalNew = dbHelper.countNewWords(familiarDegree);
			if (mode == 0) {
				totalReview = dbHelper.countWordsInBook(this, familiarDegree)
						- totalNew;
			} else {
				totalReview = dbHelper.countWordsToReview(familiarDegree)
						- totalNew;
			}
			remainingNew = totalNew;
			remainingReview = totalReview;
		}
	}

	/**
	 * For degree 10, negative solved or total values show as 0, and progress is an integer
	 * percentage: 7 of 30 gives 23. A zero total shows a full bar. Degree 20 shows remaining
	 * matches out of matchTotal, with the first bar fixed at 50.
	 */
	void refreshStatsView() {
		familiarCountView.setText(points + "");
		newWordCountView.setText(SettingsHelper.getTodayNewCount(this) + "");
		reviewCountView.setText(SettingsHelper.getTodayReviewCount(this) + "");
		if (familiarDegree == 10) {
			titleView.setText("新学单词");
			subtitleView.setText("复习单词");
			int newSolved = totalNew - remainingNew;
			newSolved = newSolved < 0 ? 0 : newSolved;
			int newTotal = totalNew < 0 ? 0 : totalNew;
			int reviewSolved = totalReview - remainingReview;
			reviewSolved = reviewSolved < 0 ? 0 : reviewSolved;
			int reviewTotal = totalReview < 0 ? 0 : totalReview;
			countView.setText(newSolved + "/" + newTotal);
			countView2.setText(reviewSolved + "/" + reviewTotal);
			if (newTotal == 0) {
				progressBar.setProgress(100);
			} else {
				progressBar.setProgress(newSolved * 100 / newTotal);
			}
			if (reviewTotal == 0) {
				progressBar2.setProgress(100);
			} else {
				progressBar2.setProgress(reviewSolved * 100 / reviewTotal);
			}
		} else if (familiarDegree == 20) {
			titleView.setText("新学搭配");
			subtitleView.setText("复习搭配");
			countView.setText(matchSets + "");
			countView2.setText((matchTotal - matchDone) + "/" + matchTotal);
			progressBar.setProgress(50);
			if (matchTotal == 0) {
				progressBar2.setProgress(100);
			} else {
				progressBar2.setProgress((matchTotal - matchDone) * 100
						/ matchTotal);
			}
		}
	}

	/**
	 * Solved counts come from totals minus remaining; the session counts as completed only when
	 * both remaining counters are exactly zero.
	 */
	private void saveStats() {
		statsHolder.setFamiliarDegree(familiarDegree);
		statsHolder.setDuration(duration);
		if (familiarDegree == 10) {
			solvedCount = totalReview - remainingReview;
			newSolvedCount = totalNew - remainingNew;
		} else if (familiarDegree == 20) {
			solvedCount = matchTotal - matchDone;
			newSolvedCount = matchSets;
		}
		statsHolder.setSubmitted(true);
		statsHolder.setReviewCount(solvedCount);
		statsHolder.setNewCount(newSolvedCount);
		statsHolder.setCompleted(remainingReview == 0 && remainingNew == 0);
		statsHolder.setReady(true);
		statsHolder.setPoints(points);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	// 匹配模式下，菜单键切换右上角弹出菜单
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuPopup != null && examQueue.getMode() == 2) {
			if (!menuPopup.isShowing()) {
				menuPopup.showAsDropDown(getActionView(),
						-(int) (menuPopup.getWidth() - 9.0
								* getActionView().getWidth() / 10.0), 0);
			} else {
				menuPopup.dismiss();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		if (timer != null) {
			startTime += pausedTime;
			pausedTime = 0;
			pausedAt = 0;
			paused = false;
			restartTimer();
		} else {
			startTimer();
		}
	}

	boolean clearTimerFlag = false;
	boolean paused = false;
	long pausedTime = 0;

	@Override
	protected void onPause() {
		Logger.info("ExamRunActivity.onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
		paused = true;
		duration = System.currentTimeMillis() - startTime;
		restartTimer();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick so it does not run after the activity is destroyed.
		handler.removeCallbacks(timer);
		super.onDestroy();
	}

	/**
	 * Clears the finishing and rest-screen flags and shows the fragment container again before
	 * loading, so the next item is displayed instead of returning to the rest screen.
	 */
	public void resumeExam() {
		showQuestionBar();
		flipper.setOutAnimation(this, R.anim.push_left_out);
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);
		finishing = false;
		restScreenShown = false;
		resumed = true;
		fragmentContainer.setVisibility(View.VISIBLE);
		loadNextWord();
	}

	/**
	 * Stops the tick before finishing the activity.
	 */
	public void exitExam() {
		handler.removeCallbacks(timer);
		finish();
	}

	ImageView markImageView = null;

	/**
	 * When the hint is enabled, tapping it skips the current item the same way skipWord does,
	 * after first dropping any pending load, and then hides the hint.
	 */
	private void showMatchHint() {
		if (SettingsHelper.isMatchHintEnabled(this)) {
			showHintBar();
			matchHintView.setBackgroundResource(R.drawable.bg_match_hint);
			matchHintView.setVisibility(View.VISIBLE);
			matchHintView.setFocusable(true);
			matchHintView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (currentItem != null) {
						handler.removeCallbacks(ExamRunActivity.this);
						examQueue.skip(currentItem);
						currentItem = null;
						handler.post(ExamRunActivity.this);
					}
					hideMatchHint();
				}
			});
		} else {
			hideMatchHint();
		}
	}

	final void hideMatchHint() {
		matchHintView.setVisibility(View.GONE);
		hideHintBar();
	}

	@Override
	public void onExamResult(AnswerResult result) {
		if (currentItem != null) {
			if (result == AnswerResult.RIGHT) {
				examQueue.markRight(currentItem);
			} else {
				examQueue.markWrong(currentItem);
			}
			currentItem = null;
			handler.post(this);
		}
	}
}
