/*
 * Runs a word-review quiz screen. onCreate builds an ExamSession for the familiarity degree passed
 * in the launching intent. loadNextItem then feeds items one at a time into a single reused
 * fragment, and when nextItem returns null the activity finishes. The fragment reports back
 * through ExamCallback: onAnswer records right or wrong on the session and posts this Runnable to
 * load the next item. The download callbacks dim the content and then switch the flipper from its
 * loading child to the content child, and the answer popup is built once and refreshed each time
 * it is shown.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.AnswerResult;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ExamCallback;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ExamItem;
import cn.edu.garmero.wordsnet_d.data.data_word.exam.ExamSession;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.download.DownloadManager;
import cn.edu.garmero.wordsnet_d.fragments.fragments_word.ExamRunMode2Fragment;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.view.WriteView;
import cn.edu.garmero.wordsnet_d.wordmark.AudioFileHelper;

import com.umeng.analytics.MobclickAgent;

/**
 * Serves as its own Runnable, so handler.removeCallbacks(this) in loadNextItem can cancel an
 * advance still queued by onAnswer.
 */
public class ExamReviewActivity extends WordBaseActivity implements ExamCallback, Runnable {


	public TextView titleView;
	public TextView countView;
	public ProgressBar progressBar;

	Display display;
	/**
	 * Read from the session once, after loadSession. doneCount starts at zero and only
	 * advanceProgress raises it.
	 */
	int totalCount;
	int doneCount;



	PopupWindow answerPopup;

	WriteView writeView;
	private ViewFlipper flipper;
	private LinearLayout scrollLayout;
	private View contentView;

	/**
	 * Holds -1 when the intent lacks the extra. The value 20 enables the action-bar menu button
	 * and the popup in onMenuOpened.
	 */
	private int familiarDegree;

	/**
	 * Puts the degree under "familiar_degree", the same key onCreate reads back.
	 */
	public static void start(Context context, int familiarDegree){
		Intent i = new Intent(context, ExamReviewActivity.class);
		i.putExtra("familiar_degree", familiarDegree);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setBackListener(new ExamBackListener(this));
		// Must be read before initActionBar, which checks it against 20.
		familiarDegree = getIntent().getIntExtra("familiar_degree", -1);
		initActionBar();
		setContentView(R.layout.exam_activity);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		titleView = (TextView) findViewById(R.id.exam_title);
		countView = (TextView) findViewById(R.id.exam_count);
		progressBar = (ProgressBar) findViewById(R.id.exam_progress_bar);
		contentView = (LinearLayout) findViewById(R.id.main_layout);
		scrollLayout = (LinearLayout) findViewById(R.id.scroll_layout);
		// loadSession has to run before initCounts, which reads session.getCount(). updateProgress
		// then shows 0 out of that total.
		loadSession();
		initCounts();
		updateProgress();
	}

	void initActionBar(){
		setDisplayedChildHelper(1);
		setTitleText("词义回想");
		if(familiarDegree == 20){
			initMenuPopup(getRightView());
			setRightButton(null, R.drawable.back, new ExamMenuClickListener(this));
		}
	}

	private View menuView;
	PopupWindow menuPopup;
	private int popupWidth;
	@SuppressLint("NewApi")
	private void initMenuPopup(View mMenuView){
		display = getWindowManager().getDefaultDisplay();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			Point point = new Point();
			display.getSize(point);
			popupWidth = point.x;
		}else{
			popupWidth = display.getWidth();
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.exam_menu_layout, null);
		// Activity width of 1/2
		menuPopup = new PopupWindow(menuView, (int)(popupWidth / 2.0), LayoutParams.WRAP_CONTENT);
		menuPopup.setFocusable(true);
		menuPopup.setTouchable(true);
		menuPopup.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		menuPopup.setBackgroundDrawable(dw);
		menuPopup.update();
		// add key listener 
		menuView.setFocusableInTouchMode(true);
		menuView.setOnKeyListener(new PopupKeyListener(this));
		LinearLayout popupLayout = (LinearLayout) menuView.findViewById(R.id.layout_lead_menu_left);
		popupLayout.setOnClickListener(new PopupClickListener(this));
	}


	WordDatabase wordDb = WordDatabase.getInstance(this);
	/**
	 * Bound to the looper of the thread that constructs the activity. It carries the deferred
	 * next-item loads.
	 */
	Handler handler = new Handler();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, android.view.Menu menu) {
		if(familiarDegree == 20){
			if(!menuPopup.isShowing()){
				// A drop-down starts at the anchor's left edge, and this shifts it left by the
				// popup width minus nine tenths of the anchor width. With a 540-wide popup and a
				// 100-wide anchor, the offset is -450, so the popup's right edge lands 90 pixels
				// into the anchor.
				menuPopup.showAsDropDown(getRightView(), -(int) (menuPopup.getWidth() - 9 * getRightView().getWidth() / 10.0) , 0);
			}else{
				menuPopup.dismiss();
			}
		}
		// Returning false cancels the system options menu, so only the custom popup appears.
		return false;
	}

	ExamSession session;
	ExamItem currentItem;

	void loadSession(){
		// Shows the loading child at index 0 until onDownloadFinished switches to index 1.
		flipper.setDisplayedChild(0);
		session = new ExamSession(this, familiarDegree);

		loadNextItem();
	}

	private void loadNextItem() {

		// Drops any run() still queued from onAnswer, so one answer cannot cause two items to be
		// consumed.
		handler.removeCallbacks(this);

		// A null item means the session has no more items, and the exam ends.
		currentItem = session.nextItem();

		if(currentItem != null){
			showExamFragment();
		}else{
			exitExam();
		}
	}

	final void exitExam(){
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitExam();
			break;
		}
		return false;
	}

	@Override
	public void onAnswer(AnswerResult result) {
		if(result == AnswerResult.RIGHT){
			session.markRight(currentItem);
		}else{
			session.markWrong(currentItem);
		}
		// A zero delay still defers loadNextItem until the current callback has returned. run()
		// then calls loadNextItem.
		handler.postDelayed(this, 0);
	}

	@Override
	public void startDownload(Handler handler) {
		// Lays a translucent black tint over the content while DownloadManager fetches the current
		// word.
		contentView.setBackgroundColor(Color.parseColor("#66000000"));
		new DownloadManager(this, handler, true, currentItem.getWord()).start();
	}

	@Override
	public void onDownloadFinished() {
		flipper.setDisplayedChild(1);
		// change background
		TypedValue typedValue = new TypedValue();
		// Resolves the window_bg theme attribute to a resource id, so the restored background
		// matches the active theme and replaces the download tint.
		getTheme().resolveAttribute(R.attr.window_bg, typedValue, true);
		contentView.setBackgroundResource(typedValue.resourceId);
		contentView.scrollTo(0, scrollLayout.getScrollY());
		refreshLayout();
	}

	ExamRunMode2Fragment examFragment = null;

	ImageView markIcon = null;
	@Override
	public void showAnswerPopup() {

		// Built lazily on the first call. Later calls reuse the same views and listeners and only
		// refresh their contents.
		if(answerPopup == null){
			final View content = View.inflate(this, R.layout.answer_result_view_exam, null);
			ImageView mNext = (ImageView) content.findViewById(R.id.next);
			ImageView markWord = (ImageView) content.findViewById(R.id.word_mark);
			ImageView reportAndStop = (ImageView) content.findViewById(R.id.report);

			markIcon = (ImageView) content.findViewById(R.id.word_mark_icon);

			writeView =  (WriteView) content.findViewById(R.id.write_word_view);

			writeView.wordView.setOnClickListener(new WriteClickListener(this));

			mNext.setOnClickListener(new PopupAction1Listener(this));

			reportAndStop.setOnClickListener(new PopupAction2Listener(this));

			markWord.setOnClickListener(new PopupAction3Listener(this));

			markIcon.setOnClickListener(new MarkIconClickListener(this));

			answerPopup = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			answerPopup.setFocusable(true);
			answerPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.result_bottum_bg));

			answerPopup.setOnDismissListener(new PopupDismissListener(this));
		}

		// refresh the mark state each time the popup is shown
		if(markIcon != null){
			// Picks one of four icons, from night mode and whether the current word is marked.
			if(ThemeUtil.isNightMode()){
				if(AudioFileHelper.isMarked(this, currentItem.getWord())){
					markIcon.setImageResource(R.drawable.popup_word_mark_night);
				}else{
					markIcon.setImageResource(R.drawable.popup_word_unmark_night);
				}

			}else{
				if(AudioFileHelper.isMarked(this, currentItem.getWord())){
					markIcon.setImageResource(R.drawable.word_mark_blue);
				}else{
					markIcon.setImageResource(R.drawable.word_unmark_blue);
				}
			}
		}
		writeView.setWord(currentItem.getWord());
		writeView.refresh();

		// Pins the popup to the top when the write view reports itself too tall, and centres it
		// otherwise.
		if(writeView.isTooTall()){
			answerPopup.showAtLocation(contentView, Gravity.TOP, 0, 0);
		}else{
			answerPopup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		}

	}

	public void showLoadingView(){
		flipper.setDisplayedChild(0);
	}

	@Override
	public void run() {
		loadNextItem();
	}

	void showExamFragment(){
		// The first item adds the fragment to examContainer. Later items only swap its word, so
		// one fragment instance serves the whole session.
		if(examFragment == null){
			examFragment = new ExamRunMode2Fragment(currentItem.getWord(), this);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.examContainer, examFragment);
			transaction.commit();
		}else{
			examFragment.setWord(currentItem.getWord());
		}
	}

	void initCounts(){
		totalCount = session.getCount();
		doneCount = 0;
	}

	void updateProgress(){
		titleView.setText("复习单词");
		countView.setText(doneCount + "/" + totalCount);

		// An empty session shows a full bar and avoids a division by zero.
		if(totalCount == 0){
			progressBar.setProgress(100);
		}else{
			// Integer arithmetic multiplies before dividing: 3 done of 7 gives 300 / 7 = 42
			// percent.
			progressBar.setProgress(100 * doneCount / totalCount);
		}
	}

	/**
	 * Increments doneCount and redraws the count and bar. Nothing else raises doneCount.
	 */
	public void advanceProgress(){
		doneCount++;
		updateProgress();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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
