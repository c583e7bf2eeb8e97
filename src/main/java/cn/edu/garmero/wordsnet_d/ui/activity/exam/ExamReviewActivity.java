/*
 * Runs a review session over the questions an ExamTestManager hands out for one familiar degree,
 * showing each word in a single reused ReviewFragment with a done/total progress bar. Each answer,
 * or the too-easy menu action, is reported to the manager and then posts this activity as a
 * Runnable, whose run() fetches the next question or finishes the activity when none is left. A
 * ViewFlipper switches between the question page and a blurred placeholder shown behind the
 * handwriting popup; the popup is built lazily and sends the flipper back to the question page
 * when dismissed. The inherited field curQuestion holds the current question and is shared by all
 * of these paths.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.exam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.callback.ExamCallback.AnswerResult;
import cn.edu.garmero.wordsnet_d.cache.VoiceCache;
import cn.edu.garmero.wordsnet_d.manager.ExamTestManager;
import cn.edu.garmero.wordsnet_d.ui.fragment.exam.ReviewFragment;
import cn.edu.garmero.wordsnet_d.ui.view.WriteView;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.ClickUtils;
import cn.edu.garmero.wordsnet_d.util.DensityUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.umeng.analytics.MobclickAgent;

public class ExamReviewActivity extends ExamBaseActivity implements Runnable{

	/**
	 * Created with the activity, so run() is posted to the main thread; each post advances to the
	 * next question.
	 */
	Handler handler = new Handler();
	ReviewFragment wordFragment = null;
	ImageView playVoiceButton = null;
	public static void start(Context context, int fd) {
		Intent i = new Intent(context, ExamReviewActivity.class);
		i.putExtra("familiar_degree", fd);
		context.startActivity(i);
	}
	public TextView resultTextFront;
	public TextView resultText;
	public ProgressBar progressBar;
	ViewFlipper flipper;
	/**
	 * Progress counters: total is read once from the manager in initCounters, and done only grows
	 * through advanceProgress.
	 */
	int total, done;

	private View fakeScrollView;
	private LinearLayout scrollView;
	private PopupWindow writePopup;
	private WriteView writeView;

	private PopupWindow moreMenu;
	
	/**
	 * Read from the start intent, -1 when the extra is missing.
	 */
	private int familiarDegree;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volume keys then adjust the media stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC) ; 
		setContentView(R.layout.activity_exam_review);

		familiarDegree = getIntent().getIntExtra("familiar_degree", -1);

		setupToolbar();

		flipper = (ViewFlipper)findViewById(R.id.main_flipper);

		resultTextFront = (TextView)findViewById(R.id.test_result_text1_front);
		resultText = (TextView)findViewById(R.id.test_result_text1);
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);

		fakeScrollView = findViewById(R.id.exam_run_fake_scroll_view);
		scrollView = (LinearLayout) findViewById(R.id.exam_run_scroll_view);

		// startTest must run before initCounters, which reads the question count from the manager
		// that startTest creates.
		startTest();
		initCounters();
		updateProgress();
	}
	
	void setupToolbar() {
		getBackButton().setImageResource(R.drawable.back_arrow1);
		Drawable bg;
		Resources res = getResources();
		bg = ThemeManager.isNightMode() ? res.getDrawable(R.drawable.book_top_bg_night) : res.getDrawable(R.drawable.book_top_bg);
		getTitleBar().setBackgroundDrawable(bg);
		
		// only familiar degree 20 offers the "set to too easy" menu
		if (familiarDegree == 20) {
			initMoreMenu();
			setRightButton(R.drawable.exam_more, new OnClickListener() {
				@Override
				public void onClick(View v) {
					moreMenu.showAsDropDown(getTitleLayout(), -(int)(moreMenu.getWidth()-9.0*getTitleLayout().getWidth()/10.0), 0);
				}
			});
		}
		// 20 dp converted to pixels for the screen density, applied as left and right padding of
		// the title layout.
		int padding = DensityUtil.dpToPx(this, 20.0F);
		getTitleLayout().setPadding(padding, 0, padding, 0);
	}
	
	@SuppressLint("NewApi")
	private void initMoreMenu() {
		LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;  
		View view = layoutInflater.inflate(R.layout.popmenu_exam_review, null) ;
		moreMenu = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moreMenu.setFocusable(true);
		moreMenu.setTouchable(true);
		moreMenu.setOutsideTouchable(true);
		// 0x000 is a colour with zero alpha, so the popup background is fully transparent.
		ColorDrawable cd = new ColorDrawable(0x000);
		moreMenu.setBackgroundDrawable(cd);
		moreMenu.update();
		// The content view must be focusable to receive the key events handled below.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyDown = false;
				// Consumes the menu key only while the popup is showing, closing it; any other key
				// is left unhandled.
				if((keyCode == KeyEvent.KEYCODE_MENU) && moreMenu.isShowing()){
					moreMenu.dismiss();
					isKeyDown = true;
				} else
					isKeyDown = false;
				return isKeyDown;
			}});
		
		LinearLayout btnEasy = (LinearLayout) view.findViewById(R.id.btn_set_to_tooeasy);
		btnEasy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the current question, then advances through run() the same way an answer
				// does; going through the handler lets loadNextQuestion's removeCallbacks collapse
				// a duplicate advance.
				testManager.markTooEasy(curQuestion) ;
				handler.postDelayed(ExamReviewActivity.this, 0);
				moreMenu.dismiss();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu ignoredMenu) {
		// One placeholder item; the menu key event is then handled in onMenuOpened, which toggles
		// the popup.
		ignoredMenu.add("menu");
		return super.onCreateOptionsMenu(ignoredMenu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (familiarDegree == 20) {
			if (!moreMenu.isShowing()) {
				moreMenu.showAsDropDown(getTitleLayout(), -(int)(moreMenu.getWidth()-9.0*getTitleLayout().getWidth()/10.0), 0);
			} else {
				moreMenu.dismiss();
			}
		}
		return false;
	}

	ExamTestManager testManager;

	void startTest() {
		flipper.setDisplayedChild(0);

		testManager = new ExamTestManager(this, familiarDegree);
		loadNextQuestion();
	}

	private void loadNextQuestion() {
		// Clears any queued run() first: if two advances were posted before the first ran, the
		// first run removes the second, so the session moves on by one question, not two.
		handler.removeCallbacks(this);
		curQuestion = testManager.nextQuestion();
		if(curQuestion != null){
			showWordFragment();
		} else {
			// A null question from the manager ends the session by finishing the activity.
			finish();
		}
	}

	@Override
	public void showBlurBackground() {
		flipper.setDisplayedChild(1);
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.spell_dialog_bg_blur, typedValue, true);
		// The theme attribute resolves to a blurred background resource for the placeholder view.
		fakeScrollView.setBackgroundResource(typedValue.resourceId);
		int y = scrollView.getScrollY();
		// Copies the real list's scroll offset so the placeholder shows the same region that was
		// on screen.
		fakeScrollView.scrollTo(0, y);
		onBlurBackgroundShown();
	}

	@Override
	public void showWriteWindow() {
		// The popup and its listeners are built once and kept; everything after this block runs on
		// every call, so the voice icon and the word are refreshed each time.
		if (writePopup == null) {
			View v = View.inflate(this, R.layout.window_write, null);
			ImageView writeAgainButton = (ImageView) v.findViewById(R.id.write_again_button);
			ImageView hintButton = (ImageView) v.findViewById(R.id.hint);
			ImageView closeButton = (ImageView) v.findViewById(R.id.write_close_button);
			playVoiceButton = (ImageView) v.findViewById(R.id.play_voice_writeview);
			writeView = (WriteView)v.findViewById(R.id.write_view);
			ClickUtils.applyTouchFeedbackAll(writeAgainButton, hintButton, closeButton, playVoiceButton);

			writeView.resultIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					writePopup.dismiss();
				}
			});
			writeAgainButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					writeView.advance();
				}
			});
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					writePopup.dismiss();
				}
			});
			hintButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(ExamReviewActivity.this, writeView.getSpelling(), Toast.LENGTH_SHORT).show();
				}
			});
			playVoiceButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					writeView.saveProgress();
				}
			});

			writePopup = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			writePopup.setFocusable(true);
			writePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg_drawable));
			writePopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Dismissal through the result icon or close button returns the flipper to the
					// question page before the base class is notified.
					showQuestionPage();
					onWriteWindowDismissed();
				}
			});
		}
		if (playVoiceButton != null) {
			if (ThemeManager.isNightMode()) {
				// The icon depends on the theme and on whether the voice cache holds audio for the
				// current word; the unclickable variants are shown when it does not.
				if (VoiceCache.getInstance().hasVocForWord(curQuestion.getWord())) {
					playVoiceButton.setImageResource(R.drawable.ico_write_view_voc_night);
				} else {
					playVoiceButton.setImageResource(R.drawable.ico_write_view_voc_night_unclickable);
				}
			} else {
				if (VoiceCache.getInstance().hasVocForWord(curQuestion.getWord())) {
					playVoiceButton.setImageResource(R.drawable.ico_write_view_voc);
				} else {
					playVoiceButton.setImageResource(R.drawable.ico_write_view_voc_unclickable);
				}
			}
		}

		writeView.setWord(curQuestion.getWord());
		writeView.advance();
		// Short words open the popup at the top of the screen and longer ones centred, both placed
		// through the placeholder view's window.
		if (writeView.isShortWord()) {
			writePopup.showAtLocation(fakeScrollView, Gravity.TOP, 0, 0);
		} else {
			writePopup.showAtLocation(fakeScrollView, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onResult(int result) {

	}

	public void showQuestionPage() {
		flipper.setDisplayedChild(0);
	}

	@Override
	public void run() {
		loadNextQuestion();
	}

	void showWordFragment() {
		// 继续使用旧的wordFragment
		if(wordFragment == null) {
			// Only the first call adds the fragment, and the commit is asynchronous; later calls
			// reuse it and just set the new word.
			wordFragment = new ReviewFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.word_exam_mode2_fragment_container, wordFragment);
			fragmentTransaction.commit();
		} else {
			wordFragment.setWord(curQuestion.getWord());
		}
	}

	void initCounters(){
		total = testManager.getQuestionCount();
		done = 0;
	}

	void updateProgress(){
		resultTextFront.setText("\u590d\u4e60\u5355\u8bcd");
		resultText.setText(done+"/" + total);
		// A total of zero would divide by zero, so the bar is shown full; otherwise integer
		// division, e.g. done 3 of total 7 gives 300 / 7 = 42.
		if(total == 0)progressBar.setProgress(100);
		else progressBar.setProgress(done*100/total);
	}

	public void advanceProgress(){
		done++;
		updateProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Recovers when resumed without a manager or question: a missing manager restarts the
		// whole test, and a missing question fetches the next one.
		if (testManager == null) {
			Logger.logError("onResumeFragments(),testManager=null");
			startTest();
		} else if (curQuestion == null) {
			Logger.logError("onResumeFragments(),curQuestion=null");
			loadNextQuestion();
		}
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

	@Override
	public void onAnswered(AnswerResult result) {
		if(result == AnswerResult.RIGHT){
			testManager.answerRight(curQuestion) ;
		}else{
			testManager.answerWrong(curQuestion) ;
		}
		// Posted with zero delay so the next question loads after this answer event finishes, not
		// inside it.
		handler.postDelayed(this, 0);
	}
}
