/*
 * Runs one word-study session. On creation it reads the familiar degree and mode from the
 * launching intent, computes word totals from the word DAO, builds the overflow menu and asks a
 * TestManager for test items. Each item shows a question fragment chosen by its test mode; when an
 * answer, skip or score comes back, the manager is told, the current item is cleared and the
 * activity posts itself to the UI handler so run() loads the next item. A timer task tracks
 * elapsed time across pause and resume. When no item remains, or play or back is pressed first,
 * the session state is saved, a sync may start and a result fragment is shown.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.TestItem;
import cn.edu.garmero.wordsnet_d.bean.word.Word;
import cn.edu.garmero.wordsnet_d.db.AppPreferences;
import cn.edu.garmero.wordsnet_d.db.WordDao;
import cn.edu.garmero.wordsnet_d.listener.AnswerResult;
import cn.edu.garmero.wordsnet_d.listener.TestCallback;
import cn.edu.garmero.wordsnet_d.manager.TestManager;
import cn.edu.garmero.wordsnet_d.manager.WordManager;
import cn.edu.garmero.wordsnet_d.manager.word.AudioFileManager;
import cn.edu.garmero.wordsnet_d.manager.word.MarkedWordManager;
import cn.edu.garmero.wordsnet_d.sync.StudyRecordManager;
import cn.edu.garmero.wordsnet_d.sync.UserManager;
import cn.edu.garmero.wordsnet_d.sync.data.SyncManager;
import cn.edu.garmero.wordsnet_d.sync.data.SyncSource;
import cn.edu.garmero.wordsnet_d.ui.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.ui.dialog.CustomDialog;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.ExamResultFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.ModeFiveFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.ModeOneFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.ModeTenFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.ModeThreeFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.ModeTwoFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.TreeFinishFragment;
import cn.edu.garmero.wordsnet_d.ui.view.ContainsEmojiEditText;
import cn.edu.garmero.wordsnet_d.ui.view.WriteView;
import cn.edu.garmero.wordsnet_d.util.AnalyticsUtil;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.DisplayUtil;
import cn.edu.garmero.wordsnet_d.util.ImageUtil;
import cn.edu.garmero.wordsnet_d.util.LogUtil;
import cn.edu.garmero.wordsnet_d.util.NetworkUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtil;
import cn.edu.garmero.wordsnet_d.util.audio.AudioPlayer;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class ExamRunActivity extends BaseActivity implements
		View.OnClickListener, TestCallback, Runnable {

	/**
	 * Shared by every instance because it is static; a Vector, so its single calls are
	 * synchronized. initTester empties it before the first item is loaded.
	 */
	public static List<Word> pendingWords = new Vector<Word>();
	/**
	 * Copied from the tester in onExamLoaded and raised by one in setFamiliar and setTooEasy; it
	 * is the numerator of the review bar's secondary progress.
	 */
	public int middleCountForReviewWord;
	/**
	 * These three counts drive the progress text and the saved counts only when familiarDegree is
	 * 20.
	 */
	int totalWordCount;
	int knownCount;
	int finishedCount;
	View introView;

	private ImageView playButton;
	private ImageView favoriteButton;// 收藏按钮
	private ImageView menuButton;// 菜单按钮
	private int mode;
	private int familiarDegree;
	/**
	 * Snapshot taken in onPause as the current time minus startTime, later stored in the shared
	 * exam state.
	 */
	long elapsedTime = 0L;// 测试用时
	private int reviewedCount = 0;// 已复习的单词数
	private int learnedCount = 0;// 已学习的单词数

	PopupWindow writePopup;
	WriteView writeView;
	private View overlayView;
	private View undoContainer;
	private View undoButton;
	PopupWindow menuPopup;
	private View popupView;
	private int screenWidth;
	private TestManager wordTester;
	public ImageView hintView;
	private TestItem currentItem;
	Word currentWord;

	long startTime;// 开始测试的时间戳
	long pauseStartTime;// 暂停或退出测试的时间戳
	private ExamTimerTask timerTask;// 正在运行的计时器任务, 用于改变计时器显示与计算测试用时

	private LinearLayout markLayout;
	private LinearLayout tooEasyLayout;
	private LinearLayout familiarLayout;
	int savedPosition;
	int savedOffset;
	CustomDialog confirmDialog;
	// Whether confirmDialog was built for the familiar action.
	boolean confirmDialogFamiliar = false;
	private ExamResultFragment examFragment;
	private LinearLayout bottomLayout;

	public TextView newTabText;
	public TextView reviewTabText;
	public TextView newCountText;
	public TextView reviewCountText;
	public ProgressBar newProgressBar;
	public ProgressBar reviewProgressBar;
	Display display;

	/**
	 * Obtained at construction time, before onCreate, with the activity passed as the context.
	 */
	WordDao wordDao = WordDao.getInstance(this);
	public Calendar calendar;
	/**
	 * Singleton that receives the session outcome in saveExamState.
	 */
	ExamStateHolder examState;
	/**
	 * Carries both the timer task and this activity's run(), so removeCallbacks on it cancels
	 * either kind of pending work.
	 */
	Handler uiHandler = new Handler();

	ModeOneFragment modeOneFragment = null;
	ModeTwoFragment modeTwoFragment = null;
	ModeThreeFragment modeThreeFragment = null;
	ModeFiveFragment modeFiveFragment = null;
	ModeTenFragment modeTenFragment = null;
	TreeFinishFragment treeFinishFragment;

	int totalNewWords;// 总新学单词数
	int totalReviewWords;// 总待复习的单词数
	int remainingNewWords;// 剩余的新学单词
	int remainingReviewWords;// 剩余的待复习单词
	public int middleCountForNewWord;

	/**
	 * When true, loadNextWord shows the result instead of the next question; onExamEnd clears it.
	 */
	boolean loadingFlag = false;
	boolean examFinished = false;
	/**
	 * Becomes true once the result is shown; after that the play button and back key finish the
	 * activity instead of showing the result again.
	 */
	private boolean examStarted = false;
	/**
	 * When true, the next startTimer resets startTime to now and clears the flag.
	 */
	boolean clearTimerFlag = false;
	boolean isPaused = false;
	/**
	 * Time added to startTime on the next resume, then reset to zero.
	 */
	long pausedElapsed = 0L;

	/**
	 * Receives message 0 just before a sync begins and is handed to SyncManager for sync
	 * callbacks.
	 */
	Handler dataHandler = new ExamRunHandler(this);

	ImageView markButton = null;
	/**
	 * Stays -1 until setupExamMode runs; showExamResult reads it to decide whether to hide the
	 * favorite and undo controls.
	 */
	private int testMode = -1;
	/**
	 * Sum of the scores passed to onScoreAdded; a nonzero total forces a study record update when
	 * the result is shown.
	 */
	int scoreTotal = 0;

	/**
	 * Puts the two values under the keys read back in onCreate, where a missing key falls back to
	 * 0.
	 */
	public static void start(Context context, int familiarDegree,
			int mode) {
		Intent intent=new Intent(context,ExamRunActivity.class);
		intent.putExtra("familiar_degree", familiarDegree);
		intent.putExtra("mode", mode);
		context.startActivity(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);// 设置按下音量键时调整音乐音量

		setContentView(R.layout.activity_exam_run);

		initTitleBar();

		familiarDegree = getIntent()
				.getIntExtra("familiar_degree", 0);
		mode = getIntent().getIntExtra("mode", 0);

		introView=findViewById(R.id.test_intro_view);
		playButton=(ImageView) findViewById(R.id.test_play);
		hintView=(ImageView) findViewById(R.id.test_hint);
		favoriteButton = (ImageView) findViewById(R.id.test_favorite);
		menuButton = (ImageView) findViewById(R.id.test_menu);

		playButton.setOnClickListener( this);
		hintView.setOnClickListener( this);
		favoriteButton.setOnClickListener( this);
		menuButton.setOnClickListener( this);
		ImageUtil.applyClickEffect(playButton);
		ImageUtil.applyClickEffect(hintView);
		ImageUtil.applyClickEffect(favoriteButton);
		ImageUtil.applyClickEffect(menuButton);

		newTabText=(TextView)findViewById(R.id.test_tab1);
		reviewTabText=(TextView)findViewById(R.id.test_tab2);
		newCountText=(TextView)findViewById(R.id.test_count1);
		reviewCountText=(TextView)findViewById(R.id.test_count2);


		newProgressBar=(ProgressBar) findViewById(R.id.test_progress1);
		reviewProgressBar=(ProgressBar) findViewById(R.id.test_progress2);

		overlayView=findViewById(R.id.test_blank_view);
		undoContainer=findViewById(R.id.test_undo_container);
		undoButton=findViewById(R.id.test_undo);

		bottomLayout=(LinearLayout) findViewById(R.id.test_bottom);

		// In review-only mode the input container is hidden; otherwise it is shown.
		if (AppPreferences.isReviewOnlyMode()) {
			findViewById(R.id.test_input_container).setVisibility(View.GONE);
		} else {
			findViewById(R.id.test_input_container).setVisibility(View.VISIBLE);

		}
		examState=ExamStateHolder.getInstance();
		calendar = Calendar.getInstance();

		// Elapsed time is measured from here unless clearTimerFlag later resets it.
		startTime = System.currentTimeMillis();

		// Totals must be computed before updateProgressUi reads them.
		initCounts();

		// Must run before initTester, because loading the first item reaches setupExamMode, which
		// uses the too-easy and familiar entries created here.
		initPopupMenu();

		updateProgressUi();

		// Called last because it loads the first item at once and may go straight to the result if
		// the tester has none.
		initTester();
	}

	/** 计时器开始,用于改变计时器显示与计算测试用时 */
	private void startTimer() {
		LogUtil.debug("startTimer(),clearTimerFlag="+clearTimerFlag);
		// The flag is flipped back to false so the reset happens once per request.
		if(clearTimerFlag){
			startTime=System.currentTimeMillis();
			clearTimerFlag=!clearTimerFlag;
		}
		// A new task is made on every call and posted to run after one second; removing the
		// previous one is left to callers such as resumeTimer.
		timerTask = new ExamTimerTask(this);
		uiHandler.postDelayed(timerTask, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A non-null task means the session already ran once, so startTime is pushed forward by
		// the paused time; for example startTime 1000 with pausedElapsed 5000 becomes 6000,
		// keeping the pause out of the elapsed time.
		if(timerTask!=null){
			startTime+=pausedElapsed;
			pausedElapsed = 0L;
			pauseStartTime = 0L;
			isPaused = false;

			resumeTimer();
		}else{
			// On the first resume no task exists yet, so the timer starts here rather than in
			// onCreate.
			startTimer();
		}
	}

	@Override
	protected void onPause() {
		LogUtil.info("ExamRunActivity.onPause()");
		super.onPause();
		MobclickAgent.onPause(this);

		isPaused = true;
		// Elapsed time is recorded now so a result shown after leaving still has a value.
		elapsedTime = System.currentTimeMillis() - startTime;

		// Restarts the task with isPaused set, so resumeTimer records pauseStartTime.
		resumeTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending timer task so it does not run after the activity is gone.
		uiHandler.removeCallbacks(timerTask);
		super.onDestroy();
	}

	@Override
	protected String getPageName() {
		// Mode 0 gives the learning page name; every other mode gives the review name.
		return mode == 0 ?"学习":"复习单词";
	}

	/**
	 * Clears the loading and started flags and hides the result container, so a later play or back
	 * press shows the result again.
	 */
	public void onExamEnd() {
		loadingFlag = false;
		examStarted = false;

		examFinished = true;

		findViewById(R.id.exam_container).setVisibility(View.GONE);
	}

	public void resumeTimer() {
		// Removes the pending task before posting a new one, so only one timer task is queued.
		uiHandler.removeCallbacks(timerTask);
		if (isPaused) {
			pauseStartTime = System.currentTimeMillis();
		}
		startTimer();
	}

	public void exitExam() {
		uiHandler.removeCallbacks(timerTask);
		finish();
	}

	/**
	 * fragment切换
	 */
	public void setupExamMode() {
		// Needs a non-null currentItem; the mode comes from the tester and the word from the item.
		testMode = wordTester.getTestMode();
		currentWord = currentItem.getWord();
		LogUtil.debug("testMode="+testMode);
		// Only modes 1 and 2 show the favorite button; a collected word shows the unfavorite icon
		// so the button offers to undo the collection.
		if (testMode == 1 || testMode == 2) {
			favoriteButton.setVisibility(View.VISIBLE);
			if (currentWord.isCollected(this)) {
				favoriteButton.setImageResource(R.drawable.ic_study_unfavorite);
			} else {
				favoriteButton.setImageResource(R.drawable.ic_study_favorite);
			}
		} else {
			favoriteButton.setVisibility(View.GONE);
		}

		// Mode 2 alone exposes the familiar and too-easy menu entries and the undo tip.
		if (testMode == 2) {
			familiarLayout.setVisibility(View.VISIBLE);
			tooEasyLayout.setVisibility(View.VISIBLE);
			showUndoButton();
		} else {
			familiarLayout.setVisibility(View.GONE);
			tooEasyLayout.setVisibility(View.GONE);
			hideUndoButton();
		}
		if (testMode == 1) {
			hintView.setVisibility(View.VISIBLE);

			modeOneFragment = new ModeOneFragment(currentItem.getWord(), this);
			showFragment(modeOneFragment);
		} else if (testMode == 2) {
			hintView.setVisibility(View.VISIBLE);

			modeTwoFragment = new ModeTwoFragment(currentItem.getWord(), this);
			showFragment(modeTwoFragment);
		} else if (testMode == 3
				|| testMode == 4) {
			hintView.setVisibility(View.GONE);
			modeThreeFragment = new ModeThreeFragment(
					currentItem.getQuestion(), testMode, this);
			showFragment(modeThreeFragment);
		} else if (testMode == 5
				|| testMode == 6) {
			hintView.setVisibility(View.GONE);
			modeFiveFragment = new ModeFiveFragment(
					currentItem.getQuestion(), testMode, this);
			showFragment(modeFiveFragment);
		} else if (testMode==10) {
			hintView.setVisibility(View.GONE);
			modeTenFragment = new ModeTenFragment(currentItem.getWord(), this);
			showFragment(modeTenFragment);
		} else {
			// Any other mode is reported as right through onWordResult, which moves on to the next
			// item without showing a question.
			onWordResult(true);
		}
	}

	/** 切换至指定的fragment */
	private void showFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Replaces whatever question fragment is in the container; the commit is carried out later
		// by the fragment manager.
		ft.replace(R.id.test_info_container, fragment);
		ft.commit();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initPopupMenu() {
		display = getWindowManager().getDefaultDisplay();
		// getSize is used on API 13 and above; older versions fall back to the deprecated
		// getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		} else {
			screenWidth = display.getWidth(); // deprecated
		}

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.section_menu_action_overflow,
				null);
		// 定义PopupWindow
		menuPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// 使其聚集
		menuPopup.setFocusable(true);
		// 设置允许在外点击消失
		menuPopup.setTouchable(true);
		menuPopup.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		ColorDrawable dw = new ColorDrawable(0);
		menuPopup.setBackgroundDrawable(dw);
		menuPopup.update();

		popupView.setFocusableInTouchMode(true);
		// The popup view takes focus in touch mode so this key listener receives key events while
		// the menu is open.
		popupView.setOnKeyListener(new PopupMenuKeyListener(this));

		markLayout = (LinearLayout) popupView.findViewById(R.id.popup_mark);
		tooEasyLayout = (LinearLayout) popupView.findViewById(R.id.popup_too_easy);
		familiarLayout = (LinearLayout) popupView.findViewById(R.id.popup_familiar);

		// Each menu listener holds the activity and calls back into it.
		markLayout.setOnClickListener(new MarkWordClickListener(this));
		familiarLayout.setOnClickListener(new FamiliarClickListener(this));
		tooEasyLayout.setOnClickListener(new TooEasyClickListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_play:
			// The first press shows the result; once it is shown, the same press finishes the
			// activity.
			if(!examStarted){
				beginExam();
			}else exitExam();
			break;
		case R.id.test_hint:
			// Logs an analytics event, then lays the themed overlay under the spelling window
			// before showing it.
			AnalyticsUtil.logStudyEvent(activity,"单词初学 点击“拼写”");
			showBlankView();
			showWriteWindow();
			break;
			case R.id.test_favorite:
				// Toggles the stored collected state, swaps the icon to match and shows a toast
				// for the new state.
				if (currentWord.isCollected(this)) {
					currentWord.setCollected(false, this);
					favoriteButton
					.setImageResource(R.drawable.ic_study_favorite);
					Toast.makeText(this, R.string.study_cancel_collect,
							Toast.LENGTH_SHORT).show();
				} else {
					currentWord.setCollected(true, this);
					favoriteButton
					.setImageResource(R.drawable.ic_study_unfavorite);
					Toast.makeText(this, R.string.study_collect,
							Toast.LENGTH_SHORT).show();
				}
				break;
				case R.id.test_menu:
					// The dropdown is shifted left by a quarter of the screen width; opening the
					// menu hides the undo tip when the tip preference is set.
					menuPopup.showAsDropDown(menuButton,-DisplayUtil.getScreenWidth(context)/4, DisplayUtil.dpToPx(context, 0.0F));
					if(AppPreferences.shouldShowUndoTip())hideUndoButton();

					break;
		}
	}

	private void showUndoButton() {
		// The undo tip appears only while its preference is set, and the listener is attached
		// again on each call.
		if (AppPreferences.shouldShowUndoTip()) {
			undoContainer.setVisibility(View.VISIBLE);
			undoButton.setOnClickListener(new UndoClickListener(this));
		} else {
			hideUndoButton();

		}
	}

	final void hideUndoButton() {
		undoContainer.setVisibility(View.GONE);
	}

	/**
	 * True reports the item to the tester as right, false as wrong.
	 */
	public void onWordResult(boolean performAnimation) {
		if (currentItem != null) {
			if (performAnimation) {
				wordTester.onRight(currentItem);
			} else {
				wordTester.onWrong(currentItem);
			}
			// Clearing the item first makes a second report for the same item do nothing; posting
			// delays loading the next item until the current callback has returned.
			currentItem = null;
			uiHandler.post(this);
		}
	}

	/** 显示拼写窗口下方的背景 */
	@Override
	public void showBlankView() {
		// Resolves the theme attribute to a drawable resource id, so the overlay follows the
		// current theme.
		TypedValue typedvalueattr = new TypedValue();
		this
		.getTheme()
		.resolveAttribute(R.attr.listItemBgRes, typedvalueattr, true);
		overlayView.setBackgroundResource(typedvalueattr.resourceId);
		overlayView.setVisibility(View.VISIBLE);
		// The intro view is hidden while the overlay covers the screen.
		introView.setVisibility(View.GONE);
	}

	/** 拼写时的写入窗口 */
	@Override
	public void showWriteWindow() {
		// The popup and its listeners are built on the first call only and reused afterwards.
		if (writePopup == null) {
			View writeLayout = View
					.inflate(this, R.layout.item_writeview, null);

			ImageView readButton = (ImageView) writeLayout
					.findViewById(R.id.test_read);
			ImageView backButton = (ImageView) writeLayout
					.findViewById(R.id.test_back);
			ImageView postButton = (ImageView) writeLayout
					.findViewById(R.id.test_post);
			markButton = (ImageView) writeLayout.findViewById(R.id.test_mark);
			writeView = (WriteView) writeLayout.findViewById(R.id.write_view);

			writeView.wordView.setOnClickListener(new WriteSpeakClickListener(this));
			readButton.setOnClickListener(new WriteReadClickListener(this));
			postButton.setOnClickListener(new WritePostClickListener(this));
			backButton.setOnClickListener(new WriteBackClickListener(this));
			markButton.setOnClickListener(new WriteMarkClickListener(this));

			writePopup = new PopupWindow(writeLayout, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			writePopup.setFocusable(true);
			writePopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_writeview));
			writePopup.setOnDismissListener(new WritePopupDismissListener(this));

		}
		// The mark icon is chosen from two facts: night mode or not, and whether the current word
		// is marked.
		if (markButton != null) {
			if(ThemeUtil.isNightMode()){
				if (MarkedWordManager.getInstance().isMarked(
						currentItem.getWord())) {
					markButton.setImageResource(R.drawable.ic_write_favorite_night_collected);
				} else {
					markButton.setImageResource(R.drawable.ic_write_favorite_night);
				}
			}else{
				if (MarkedWordManager.getInstance().isMarked(
						currentItem.getWord())) {
					markButton.setImageResource(R.drawable.ic_write_favorite_collected);
				} else {
					markButton.setImageResource(R.drawable.ic_write_favorite);
				}
			}

		}
		// The word is set and the view reset on every call, so a reused popup starts fresh for the
		// current item.
		writeView.setWord(currentItem.getWord());
		writeView.reset();
		// The write view decides whether the popup sits at the top or in the centre over the
		// overlay.
		if (writeView.showAtTop()) {
			writePopup.showAtLocation(overlayView, Gravity.TOP, 0,
					0);
		} else {
			writePopup.showAtLocation(overlayView, Gravity.CENTER,
					0, 0);
		}
	}

	public void hideBlankView() {
		overlayView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the play button: first it shows the result, then it finishes. Every
		// key returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(!examStarted){
				beginExam();
			}else exitExam();
			break;
		}
		return false;
	}

	private void beginExam() {
		showExamResult();
	}

	private void showExamResult() {
		// State is saved before syncing and before the result fragment reads the shared holder.
		saveExamState();
		syncIfNeeded(this);
		// The study record is updated when points were scored or the study flag is not set, and
		// the flag is cleared in either case.
		if (scoreTotal != 0 || !AppPreferences.isStudyFlagSet()) {
			AppPreferences.setStudyFlag(false);
			StudyRecordManager.getInstance().update(this);
		}
		if (testMode == 1 || testMode == 2) {
			favoriteButton.setVisibility(View.GONE);
		}
		if (testMode == 2) {
			hideUndoButton();
		}
		// The result fragment fills the exam container, which is made visible, and examStarted
		// then marks the result as shown.
		examFragment = new ExamResultFragment(mode);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.exam_container, examFragment);
		ft.commit();
		findViewById(R.id.exam_container).setVisibility(View.VISIBLE);
		examStarted = true;
	}

	/**
	 * Replaces the result container's content without changing its visibility.
	 */
	public void showTreeFinishFragment() {
		treeFinishFragment = new TreeFinishFragment();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.exam_container, treeFinishFragment);
		ft.commit();
	}

	protected void syncIfNeeded(Context context) {
		// A sync runs only for a logged-in user whose last sync day differs from today; when the
		// stored day equals today nothing happens.
		int today = DateUtil.getCurrentDay();
		int lastSyncDay = AppPreferences.getLastSyncDay();
		if (UserManager.getInstance().isLoggedIn() && lastSyncDay != today) {
			dataHandler.sendMessage(dataHandler.obtainMessage(0));
			SyncManager.getInstance().sync(context, dataHandler, false, false, SyncSource.FROM_OTHER);
		}
	}

	void markTooEasyWord() {
		// When the confirmation was turned off, the word is marked at once.
		if (AppPreferences.isTooEasyConfirmSkipped()) {
			setTooEasy();
		} else {
			// The view is inflated on every call but only used when the dialog is built; later
			// calls for the same action reuse that dialog.
			View view = View.inflate(this, R.layout.dialog, null);
			// The familiar and too-easy actions share confirmDialog, and the flag records which
			// one built it; after a familiar dialog the flag is true, so this rebuilds it and sets
			// the flag to false.
			if (confirmDialog == null || confirmDialogFamiliar) {
				confirmDialogFamiliar = false;
				// Indexes 0 and 1 are the two buttons, and indexes 2 and 3 are the two lines of
				// hint text.
				TextView[] btns = new TextView[]{
						(TextView) view.findViewById(R.id.dialog_button1),
						(TextView) view.findViewById(R.id.dialog_button2),
						(TextView) view.findViewById(R.id.content1),
						(TextView) view.findViewById(R.id.content3),};
				btns[2].setText(R.string.word_set_easy_hint1);
				btns[3].setText(R.string.word_set_easy_hint2);
				CheckBox box = (CheckBox) view.findViewById(R.id.tip_check_box);

				// The confirm listener is given the checkbox so it can read its state when
				// pressed.
				btns[0].setOnClickListener(new TooEasyConfirmClickListener(this, box));
				btns[1].setOnClickListener(new TooEasyCancelClickListener(this));
				confirmDialog = new CustomDialog(this, view, R.style.CenterDialog,
						false);
				confirmDialog.setCanceledOnTouchOutside(true);
			}
			confirmDialog.show();
		}
	}

	void markFamiliarWord() {
		if (AppPreferences.isFamiliarConfirmSkipped()) {
			setFamiliar();
		} else {
			View view = View.inflate(this, R.layout.dialog,null);
			// The reverse of the too-easy case: the dialog is rebuilt when none exists or the last
			// one was built for too-easy.
			if (confirmDialog == null || !confirmDialogFamiliar) {
				confirmDialogFamiliar = true;
				Button[] btns = new Button[]{(Button) view.findViewById(R.id.dialog_button1), (Button) view.findViewById(R.id.dialog_button2)};
				TextView[] contents = new TextView[]{(TextView) view.findViewById(R.id.content1), (TextView) view.findViewById(R.id.content3)};
				contents[0].setText(R.string.word_set_known_hint1);
				contents[1].setText(R.string.word_set_known_hint2);
				CheckBox box = (CheckBox) view.findViewById(R.id.tip_check_box);

				btns[0].setOnClickListener(new FamiliarConfirmClickListener(this, box));
				btns[1].setOnClickListener(new FamiliarCancelClickListener(this));
				confirmDialog = new CustomDialog(this, view, R.style.CenterDialog,
						false);
				confirmDialog.setCanceledOnTouchOutside(true);
			}
			confirmDialog.show();
		}
	}

	void setFamiliar() {
		// Needs a current item. The word is refreshed through WordManager before being set
		// familiar, while the toast uses the lemma of the item's own word.
		Word word = currentItem.getWord();
		Word word2=WordManager.getInstance().refreshWord(word, this);
		WordManager.getInstance().setFamiliar(word2, this);
		Toast.makeText(this, word.getLemma() + "已设为熟词", Toast.LENGTH_SHORT).show();
		// The review secondary progress grows by one before skipWord reports the skip and queues
		// the next item.
		middleCountForReviewWord++;
		skipWord();
	}

	void setTooEasy() {
		Word word = currentItem.getWord();
		// The same steps as setFamiliar, but the refreshed word is marked too easy.
		Word word2=WordManager.getInstance().refreshWord(word, this);
		WordManager.getInstance().setTooEasy(word2, this);
		Toast.makeText(this, word.getLemma() + "已设为太简单", Toast.LENGTH_SHORT)
		.show();
		middleCountForReviewWord++;
		skipWord();
	}

	void initTester(){
		// The manager is built from the intent's degree and mode and loaded before the first item
		// is requested; the last test date is stored and the shared pending list emptied.
		wordTester = new TestManager(
				familiarDegree,mode,this);
		wordTester.load();
		AppPreferences.setLastTestDate(DateUtil.getCurrentDate());
		pendingWords.clear();
		loadNextWord();
	}


	/**
	 * Copies both middle counts from the tester and redraws the secondary progress.
	 */
	public void onExamLoaded(){
		LogUtil.debug("testManager="+wordTester);
		middleCountForReviewWord=wordTester.middleCountForReviewWord;
		middleCountForNewWord=wordTester.middleCountForNewWord;
		LogUtil.debug("middleCountForReviewWord="+middleCountForReviewWord+",middleCountForNewWord="+middleCountForNewWord);
		updateSecondaryProgress();
	}

	void initCounts() {
		// Only degree 10 fills the totals; other degrees leave them at zero. Review words are the
		// learn-mode or review-mode count minus new words, so a count of 50 with 20 new words
		// gives 30 review words.
		if (familiarDegree == 10) {
			totalNewWords = wordDao
					.getNewWordCount(familiarDegree);
			if (mode == 0) {
				totalReviewWords = wordDao
						.getLearnModeWordCount(familiarDegree)
						- totalNewWords;
			} else {
				totalReviewWords = wordDao
						.getReviewModeWordCount(familiarDegree)
						- totalNewWords;
			}
			// Both remaining counts start equal to their totals and are lowered by onScoreAdded.
			remainingNewWords = totalNewWords;
			remainingReviewWords = totalReviewWords;
		}
	}

	private void saveExamState() {
		examState.setFamiliarDegree(familiarDegree);
		examState.setElapsedTime(elapsedTime);
		if (familiarDegree == 10) {
			// Done counts are total minus remaining; degree 20 uses the word totals and knownCount
			// instead.
			reviewedCount = totalReviewWords - remainingReviewWords;
			learnedCount = totalNewWords - remainingNewWords;
		} else if (familiarDegree == 20) {
			reviewedCount = totalWordCount - finishedCount;
			learnedCount = knownCount;
		}
		examState.setExamFinished(true);
		examState.setReviewedCount(reviewedCount);
		examState.setLearnedCount(learnedCount);
		// In review-only mode only the review words need to be done for the session to count as
		// all done.
		examState.setAllDone(AppPreferences.isReviewOnlyMode() ? (remainingReviewWords == 0)
				: (remainingReviewWords == 0 && remainingNewWords == 0));
		examState.setNeedRefresh(true);
		examState.setScore(scoreTotal);
	}

	void updateProgressUi() {
		if (familiarDegree == 10) {
			newTabText.setText("新学");
			reviewTabText.setText("复习");
			// Despite its name, this holds the number of new words done, total minus remaining,
			// clamped at zero; with 20 total and 15 remaining it is 5, giving "5/20" and progress
			// 25.
			int remainingNew = totalNewWords - remainingNewWords;
			remainingNew = remainingNew < 0 ? 0 : remainingNew;
			int totalNew = totalNewWords;
			totalNew = totalNew < 0 ? 0 : totalNew;
			int remainingReview = totalReviewWords
					- remainingReviewWords;
			remainingReview = remainingReview < 0 ? 0
					: remainingReview;
			int totalReview = totalReviewWords;
			totalReview = totalReview < 0 ? 0 : totalReview;
			newCountText.setText(remainingNew + "/"
					+ totalNew);
			reviewCountText.setText(remainingReview
					+ "/" + totalReview);
			// An empty category shows a full bar, which also keeps the division below from
			// dividing by zero.
			if (totalNew == 0) {
				newProgressBar.setProgress(100);
			} else {
				newProgressBar.setProgress(remainingNew
						* 100 / totalNew);
			}
			if (totalReview == 0) {
				reviewProgressBar.setProgress(100);
			} else {
				reviewProgressBar.setProgress(remainingReview
						* 100 / totalReview);
			}
			updateSecondaryProgress();
		} else if (familiarDegree == 20) {
			newTabText.setText("新学");
			reviewTabText.setText("复习");
			newCountText.setText(knownCount + "");
			reviewCountText.setText((totalWordCount - finishedCount) + "/" + totalWordCount);
			// For degree 20 the new-word bar is fixed at 50 and its text shows only knownCount.
			newProgressBar.setProgress(50);
			if (totalWordCount == 0) {
				reviewProgressBar.setProgress(100);
			} else {
				reviewProgressBar.setProgress((totalWordCount - finishedCount) * 100 / totalWordCount);
			}
		}
	}

	public void updateSecondaryProgress() {
		LogUtil.debug("调用displayMiddleCountResult()");
		// Secondary progress is the middle count times 100 divided by the total in integer math,
		// so 3 of 12 gives 25; a zero total skips the division, leaving the new bar at 0 and the
		// review bar unchanged.
		newProgressBar.setSecondaryProgress(0);
		if (totalNewWords != 0) {
			newProgressBar.setSecondaryProgress(0);
			newProgressBar.setSecondaryProgress(middleCountForNewWord * 100
					/ totalNewWords);

			LogUtil.debug("mProgressBar1.secondProgress="
					+ newProgressBar.getSecondaryProgress());
		}
		if (totalReviewWords != 0) {
			reviewProgressBar.setSecondaryProgress(0);
			reviewProgressBar.setSecondaryProgress(middleCountForReviewWord
					* 100 / totalReviewWords);
			LogUtil.debug("mProgressBar2.secondProgress="
					+ reviewProgressBar.getSecondaryProgress());
		}
	}

	public void skipWord(){
		// Does nothing when no item is current; otherwise the skip is reported and the next load
		// is queued, as with an answer.
		if (currentItem != null) {
			wordTester.onSkip(currentItem);
			currentItem = null;
			uiHandler.post(this);
		}
	}

	@Override
	public void onAnswerResult(AnswerResult result) {
		if (currentItem != null) {
			// Only RIGHT counts as right; every other result is reported as wrong.
			if (result==AnswerResult.RIGHT) {
				wordTester.onRight(currentItem);
			} else {
				wordTester.onWrong(currentItem);
			}
			currentItem = null;
			uiHandler.post(this);
		}
	}

	private void loadNextWord() {
		// Removes any queued run() first so one load does not fire twice.
		uiHandler.removeCallbacks(this);
		currentItem = wordTester.nextItem();
		if (currentItem != null) {
			// A loading flag sends the session to the result instead of the next question; no item
			// left stops the timer and shows the result.
			if (!loadingFlag) {
				setupExamMode();
				playWordAudio();
			} else {
				beginExam();
			}
		} else {
			uiHandler.removeCallbacks(timerTask);
			beginExam();
		}
	}


	/**
	 * Posted by the answer, skip and word-result handlers so the next item loads on the UI thread
	 * after the current callback.
	 */
	@Override
	public void run() {
		loadNextWord();
	}

	@Override
	public void setHintVisibility(int visibility) {
		hintView.setVisibility(visibility);
	}

	/**
	 * Must be called while currentItem is still set; items below degree 20 count as new words, all
	 * others as review words.
	 */
	public void onScoreAdded(int score) {
		if(currentItem.getFamiliarDegree()<20){
			remainingNewWords--;
			AppPreferences.setTodayNewWordCount(AppPreferences.getTodayNewWordCount()+1);
		}else{
			remainingReviewWords--;
			AppPreferences.setTodayReviewWordCount(AppPreferences.getTodayReviewWordCount()+1);
		}
		// The score is added both to this session's total and to the stored lifetime total, then
		// the bars are redrawn.
		scoreTotal+=score;
		AppPreferences.setTotalScore(AppPreferences.getTotalScore()+score);
		updateProgressUi();
	}

	private void playWordAudio(){
		// The audio played belongs to the item the tester will return next, not the one just
		// shown; nothing plays when there is none.
		TestItem nextItem =wordTester
				.peekNextItem();
		if(nextItem!=null){
			String mp3Name=AudioFileManager.getInstance().getFileName(
					Long.valueOf(nextItem.getWord()
					.getId()));
			AudioPlayer.getInstance().play(mp3Name);
		}
	}

	final void showFeedbackDialog() {
		// Without a network connection only a toast is shown; otherwise a dialog is built whose
		// submit and cancel listeners receive the text field and the dialog.
		if (!NetworkUtil.getInstance().isConnected()) {
			ToastUtil.show("请确认网络是否连接");
		} else {
			View view = View.inflate(context, 2130903269, null);
			CustomDialog dialog = new CustomDialog(context, view, R.style.CenterDialog, false);
			ContainsEmojiEditText text = (ContainsEmojiEditText) view.findViewById(2131559664);
			Button submitButton = (Button) view.findViewById(2131559666);
			Button cancelButton = (Button) view.findViewById(2131559665);
			submitButton.setOnClickListener(new FeedbackSubmitClickListener(this, text, dialog));
			cancelButton.setOnClickListener(new FeedbackCancelClickListener(this, dialog));
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
}
