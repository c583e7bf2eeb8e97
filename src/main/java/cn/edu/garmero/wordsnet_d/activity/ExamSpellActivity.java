/*
 * Runs a spelling quiz over the words returned by WordDatabase.getSpellWords, showing them one at
 * a time in a single reused ExamSpellFragment. The list works as a queue whose head is the current
 * word. removeFirstWord drops the head and posts this Runnable, and run calls showNextWord, which
 * either shows the new head or finishes the activity once the list is empty. A counter and
 * progress bar report the position as current/total.
 */
package cn.edu.garmero.wordsnet_d.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.base.WordBaseActivity;
import cn.edu.garmero.wordsnet_d.data.data_word.OneWord;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.fragments.fragments_word.ExamSpellFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 拼写测验界面
 * 
 */
public class ExamSpellActivity extends WordBaseActivity implements Runnable {
	/** 顶端提示 */
	public TextView titleText;
	/** 进度条上方文字提示 */
	public TextView progressText;
	/** 进度条 */
	public ProgressBar progressBar;

	WordDatabase dbManager = WordDatabase.getInstance(this);

	int totalCount;
	int currentIndex;

	private OneWord currentWord;

	private List<OneWord> wordList;

	Handler handler = new Handler();

	public static void start(Context context) {
		Intent intent = new Intent(context, ExamSpellActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initTitleBar();
		setContentView(R.layout.activity_exam_spell);
		titleText = (TextView) findViewById(R.id.fragmentTitle);
		progressText = (TextView) findViewById(R.id.progressText);
		progressBar = (ProgressBar) findViewById(R.id.quizProgressBar);

		loadWords();

		initProgress();
		updateProgress();
	}

	void initTitleBar() {
		setTitleBarStyle(1);
		setTitleText("拼写");
	}

	/**
	 * This calls showNextWord, which already advances the counter, so onCreate must call
	 * initProgress afterwards to reset the index to 1 and set the total; swapping the two would
	 * show the first word as 2/N.
	 */
	void loadWords() {
		wordList = dbManager.getSpellWords();
		showNextWord();
	}

	/**
	 * Removing pending callbacks first keeps an earlier post of this Runnable from advancing a
	 * second time. With an empty list the activity finishes instead.
	 */
	private void showNextWord() {
		handler.removeCallbacks(this);
		currentWord = peekWord();
		if (currentWord != null) {
			nextProgress();
			showFragment();
		} else {
			exitActivity();
		}
	}

	OneWord peekWord() {
		if (wordList.size() > 0)
			return wordList.get(0);
		else
			return null;
	}

	/**
	 * Posting with zero delay defers showNextWord to a later pass of the main message loop instead
	 * of running it inside the caller.
	 */
	public void removeFirstWord() {
		wordList.remove(0);
		handler.postDelayed(this, 0);
	}

	private void exitActivity() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
			break;

		default:
			break;
		}
		// Back finishes the activity, but every key, back included, returns false, so the event is
		// reported as not handled.
		return false;
	}

	@Override
	public void run() {
		showNextWord();
	}

	ExamSpellFragment spellFragment = null;

	/**
	 * The fragment is added once, for the first word; later words are handed to the same instance
	 * through setWord.
	 */
	void showFragment() {
		if (spellFragment == null) {
			spellFragment = new ExamSpellFragment(currentWord, this);
			FragmentManager fmManager = getSupportFragmentManager();
			FragmentTransaction transaction = fmManager.beginTransaction();
			transaction.add(R.id.fragment_container, spellFragment);
			transaction.commit();
		} else {
			spellFragment.setWord(currentWord);
		}
	}

	void initProgress() {
		totalCount = wordList.size();
		currentIndex = 1;
	}

	/**
	 * The bar shows an integer percentage of the counter: with 5 words the third shows 3/5 and
	 * 3*100/5 = 60. A total of 0 would divide by zero, so the bar is set full instead.
	 */
	void updateProgress() {
		titleText.setText("拼写");
		progressText.setText(currentIndex + "/" + totalCount);
		if (totalCount == 0)
			progressBar.setProgress(100);
		else
			progressBar.setProgress(currentIndex * 100 / totalCount);
	}

	public void nextProgress() {
		currentIndex++;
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
