/*
 * Runs a four-choice vocabulary quiz and then switches the same screen to a result view. initData
 * picks theme backgrounds and calls loadExamState, which resumes the quiz from the stored word
 * ids, or jumps straight to the results when an accuracy is already recorded or no ids remain.
 * Each word passes through showNextWord, bindWord, onClick and recordAnswer, which stores tested
 * and wrong ids in UserPreferences, drops the head of examList and loops back after 400 ms.
 * showResult derives its counts and accuracy from those same preference strings, and startTime
 * with onPause/onResume accumulates answering time.
 */
package cn.edu.garmero.wordsnet_d.ui.activity.exam;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.db.ExamRecordManager;
import cn.edu.garmero.wordsnet_d.db.UserInfoDao;
import cn.edu.garmero.wordsnet_d.listener.ReloadListener;
import cn.edu.garmero.wordsnet_d.sync.ExamResultSync;
import cn.edu.garmero.wordsnet_d.ui.view.RiseNumTextView;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.ViewUtil;
import cn.edu.garmero.wordsnet_d.util.ThemeManager;
import cn.edu.garmero.wordsnet_d.util.Validator;
import cn.edu.garmero.wordsnet_d.util.WordCardPresenter;
import cn.edu.garmero.wordsnet_d.adapter.ErrorWordAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 测试界面
 */
public class TestActivity extends ExamBaseActivity implements View.OnClickListener {

	/**
	 * Index 0 is the neutral answer background, 1 marks the correct answer and 2 marks a wrong
	 * pick; onClick and bindWord rely on this order.
	 */
	private int[] bgResIds;// 背景
	private int textColorRes;
	private int wrongColorRes;

	private RelativeLayout titleLayout;
	private TextView titleView;

	private RelativeLayout readLayout;
	private ImageView backImage;
	private TextView[] answerViews = new TextView[4];
	private RiseNumTextView correctView, countView, timeView;
	private ImageView readButton;
	private TextView lemmaView;
	/**
	 * Slot 0–3 holding the real meaning for the current word; chosen anew by bindWord and read by
	 * onClick to judge and highlight.
	 */
	private int rightIndex;
	private int bookId; // 词书编号
	private int totalCount;// 单词总数量
	private long startTime; // 开始答题的时间
	private ListView errorList;
	private TextView errorTitle;
	private TextView errorEmpty;
	private WordCardPresenter wordCard;
	private WordBean word; // 测试单词

	// 进度条相关
	private TextView progressText; // 记录进度文字
	private TextView progressTextRight;
	private ProgressBar progressBar; // 进度

	private Handler handler = new Handler();

	/**
	 * The head element is always the word on screen; recordAnswer removes it after an answer, so
	 * the list shrinks to empty at the end.
	 */
	private List<Integer> examList = new ArrayList<Integer>();// 测试的id集合

	/**
	 * Set only in showNextWord when a word is actually bound, and cleared by showResult, so
	 * onPause stops banking time once results are up.
	 */
	private boolean isTesting = false;// 标识是否进入了测试页面。当无测试任务时，只跳转到结果页面，不走答题片段。此种情况不保存学习时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		ViewUtil.setStatusBarStyle(this, getResources().getColor(R.color.black), false);
		initActivity();
		initViews();
		initData();
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleView = (TextView) findViewById(R.id.title_tv);
		backImage = (ImageView) findViewById(R.id.back_img);
		answerViews[0] = (TextView) findViewById(R.id.test_answer_a);
		answerViews[1] = (TextView) findViewById(R.id.test_answer_b);
		answerViews[2] = (TextView) findViewById(R.id.test_answer_c);
		answerViews[3] = (TextView) findViewById(R.id.test_answer_d);
		lemmaView = (TextView) findViewById(R.id.test_lemma);

		readButton = (ImageView) findViewById(R.id.test_read_button);
		readLayout = (RelativeLayout) findViewById(R.id.test_read_layout);

		correctView = (RiseNumTextView) findViewById(R.id.test_result_correct_tv);
		countView = (RiseNumTextView) findViewById(R.id.test_result_count_tv);
		timeView = (RiseNumTextView) findViewById(R.id.test_result_time_tv);

		errorList = (ListView) findViewById(R.id.result_error_lv);
		progressText = (TextView) findViewById(R.id.exam_spell_progress_txt);
		progressTextRight = (TextView) findViewById(R.id.exam_spell_progress_txt_right);
		progressBar = (ProgressBar) findViewById(R.id.exam_spell_progress);
		errorTitle = (TextView) findViewById(R.id.result_error_title);
		errorEmpty = (TextView) findViewById(R.id.result_error_empty);
	}

	private void initData() {
		bgResIds = new int[3];
		if (ThemeManager.isNightMode()) {// 夜间模式
			bgResIds[0] = R.drawable.rectangle_test_bg_normal_night;
			bgResIds[1] = R.drawable.choice_item_bg1;
			bgResIds[2] = R.drawable.choice_item_bg2;
			// 文字颜色
			textColorRes = R.color.word_color_night;
			wrongColorRes = R.color.radio_wrong_color;
		} else {// 日间模式
			bgResIds[0] = R.drawable.rectangle_test_bg_normal;
			bgResIds[1] = R.drawable.choice_item_bg1;
			bgResIds[2] = R.drawable.choice_item_bg2;
			// 文字颜色
			textColorRes = R.color.main_text_color2;
			wrongColorRes = R.color.red;
		}
		for (int i = 0; i < answerViews.length; i++) {
			answerViews[i].setOnClickListener(this);
			answerViews[i].setBackgroundResource(bgResIds[0]);
		}
		backImage.setOnClickListener(this);
		wordCard = new WordCardPresenter();
		bookId = UserInfoDao.getInstance(this).getExamBookId();
		loadExamState();
	}

	/**
	 * 新建测试流程：
	 * 
	 * 1、开启测试。 2、测试中。 3、测试中退出测试界面 4、非测试完成状态下再次进入测试页面(保存了测试id)，自动恢复未完成状态
	 * 5、完成测试后进入测试页面，显示结果
	 * 
	 * */
	private void loadExamState() {
		totalCount = UserInfoDao.getInstance(this).getExamWordCount();
		examList = UserInfoDao.getInstance(this).getExamWordIds(); // 加载测试单词id集合

		// Any accuracy other than -1 means a finished test was already scored, so the stored
		// result is shown instead of restarting the quiz.
		if (ExamRecordManager.getInstance().getAccuracy() != -1) {
			showResult();
		} else if (examList != null && examList.size() > 0) {
			// The clock starts only when there are words left to answer; the result-only paths
			// never set it.
			startTime = System.currentTimeMillis();
			showNextWord();
		} else {
			showResult();
		}
	}

	private void showNextWord() {
		// Runs before the empty check so the bar also reflects the final answer just before the
		// result view replaces it.
		updateProgress(); // 记录进度

		if (examList != null && examList.size() > 0) {
			isTesting = true;
			// 获取下一个单词的编号
			Integer wordId = examList.get(0);
			word = UserInfoDao.getInstance(ZMApplication.appContext).getWord(wordId);
			bindWord();
		} else {
			showResult();
		}
	}

	private void bindWord() {
		lemmaView.setText(word.getLemma());
		wordCard.bind(this, readLayout, readButton, null, word);
		// 重置所有控件
		for (int i = 0; i < answerViews.length; i++) {
			answerViews[i].setTextColor(getResources().getColor(textColorRes));
			answerViews[i].setBackgroundResource(bgResIds[0]);
		}
		// Uniform over 0–3; for example 2 places the real meaning on the third answer view.
		rightIndex = randomIndex(4);
		// Distractors are taken from the front of this list, one per wrong slot, so it must hold
		// at least three meanings.
		List<String> others = UserInfoDao.getInstance(ZMApplication.appContext).getDistractorMeanings(bookId, word.getWordId());
		for (int i = 0; i < 4; i++) {
			String meaning;
			if (i == rightIndex) {
				meaning = word.getSenses();
			} else {
				meaning = others.get(0);
				others.remove(0);
			}
			answerViews[i].setText(meaning);
			answerViews[i].setEnabled(true);
		}
	}

	private void showResult() {
		if (isTesting) {
			// 完成所有单词测试，保存学习时间
			if (startTime != 0) {
				saveStudyTime();
			}
			MobclickAgent.onEvent(ZMApplication.appContext, "完成测试");
		}
		// Cleared here so a later onPause does not bank time again after the result is shown.
		isTesting = false;

		setResultTitle();
		if (ThemeManager.isNightMode()) {
			ViewUtil.setStatusBarStyle(this, getResources().getColor(R.color.title_bar_color_night), false);
		} else {
			ViewUtil.setStatusBarStyle(this, getResources().getColor(R.color.title_bar_color), false);
		}
		readLayout.setVisibility(View.GONE);
		findViewById(R.id.radio_group).setVisibility(View.GONE);
		findViewById(R.id.test_progress_layout).setVisibility(View.GONE);

		findViewById(R.id.test_result_layout).setVisibility(View.VISIBLE);

		// 测试总数
		int countInt;
		// The tested count is the number of comma-separated ids stored in preferences, the same
		// source updateProgress reads.
		if (StringUtils.isEmpty(UserPreferences.getTestedWordIds())) {
			countInt = 0;
		} else {
			String[] rightArray = Validator.trimSeparator(UserPreferences.getTestedWordIds()).split(",");
			countInt = rightArray.length;
		}

		int correctNum; // 正确数
		if (StringUtils.isEmpty(UserPreferences.getWrongWordIds())) {
			correctNum = countInt - 0;
		} else {
			String[] wrongArray = Validator.trimSeparator(UserPreferences.getWrongWordIds()).split(",");
			correctNum = countInt - wrongArray.length;
		}
		// Example: 10 tested and 3 wrong give 7 correct, so 7 / 10 × 100 rounds to 70. Storing it
		// makes the next loadExamState go straight to results.
		int correctInt = Math.round(correctNum * 1f / countInt * 100);

		// 记录正确率
		ExamRecordManager.getInstance().setAccuracy(correctInt);

		// The three numbers animate in a chain: time first, its reload callback starts the count,
		// and the count's callback starts the accuracy.
		timeView.setNumber(getMinutes(), new ReloadListener() {

			@Override
			public void onReload() {
				playAnimation(timeView);
				countView.start();
			}
		});
		countView.setNumber(countInt, new ReloadListener() {

			@Override
			public void onReload() {
				playAnimation(countView);
				correctView.start();
			}
		});
		correctView.setNumber(correctInt, new ReloadListener() {

			@Override
			public void onReload() {
				playAnimation(correctView);
			}
		});
		timeView.start();

		ArrayList<WordBean> wordList = UserInfoDao.getInstance(this).getWrongWords();
		if (wordList != null && wordList.size() > 0) {
			errorList.setAdapter(new ErrorWordAdapter(this, UserInfoDao.getInstance(this).getWrongWords()));
		} else {
			errorEmpty.setVisibility(View.VISIBLE);
			errorList.setVisibility(View.GONE);
			errorTitle.setVisibility(View.GONE);
		}

		// 如果用户无学习记录，同步无意义
		if (UserPreferences.getStudyRecord() != null) {
			// The stored study date is parsed as an integer day and compared with today's, so the
			// sync runs only when the last study day is earlier than today.
			String studyDate = String.valueOf(UserPreferences.getStudyDate());
			int studyDateInt = Integer.parseInt(studyDate);
			int todayInt = DateUtil.getTodayDateInt();
			if (studyDateInt < todayInt) {
				new ExamResultSync().sync();
			}
		}
	}

	/**
	 * 修改标题效果
	 * */
	private void setResultTitle() {
		backImage.setImageResource(R.drawable.back_button);
		titleView.setText("测试完成");
		if (ThemeManager.isNightMode()) {
			titleLayout.setBackgroundColor(this.getResources().getColor(R.color.title_bar_color_night));
		} else {
			titleLayout.setBackgroundColor(this.getResources().getColor(R.color.title_bar_color));
		}
	}

	private void playAnimation(View view) {
		view.clearAnimation();
		Animation numAnimation = AnimationUtils.loadAnimation(this, R.anim.num_animation);
		view.setAnimation(numAnimation);
		numAnimation.start();
	}

	@Override
	public void onClick(View view) {
		// Only the four answer views are judged; the loop finds which slot was tapped.
		if (view == answerViews[0] || view == answerViews[1] || view == answerViews[2] || view == answerViews[3]) {
			boolean isTrue = false;
			for (int i = 0; i < answerViews.length; i++) {
				if (view == answerViews[i]) {
					if (i == rightIndex) {
						answerViews[i].setBackgroundResource(bgResIds[1]);
						answerViews[i].setTextColor(getResources().getColor(R.color.white));
						isTrue = true;
					} else {
						// A wrong pick gets the wrong background and red text, and the right slot
						// is lit as well so the user sees the correct meaning.
						answerViews[i].setBackgroundResource(bgResIds[2]);
						answerViews[i].setTextColor(Color.parseColor("#ff3737"));// 用户选择错误颜色
						// 同时标出正确答案
						answerViews[rightIndex].setBackgroundResource(bgResIds[1]);
						answerViews[rightIndex].setTextColor(getResources().getColor(R.color.white));
					}
					recordAnswer(isTrue); // 记录单词
					return;
				}
			}
		} else if (view == backImage) {
			finish();
		}
	}

	/**
	 * 此方法用来记录用户答对或答错的单词，同时将练习单词id集合中的第一个单词剔除，为进入下一道练习题做好准备
	 * */
	private void recordAnswer(boolean isTrue) {
		// Disabling all four before the delay keeps a second tap from recording the same word
		// twice or removing the next id.
		for (TextView answerView : answerViews) {
			answerView.setEnabled(false);
		}
		if (!isTrue) {
			UserPreferences.addWrongWordId(word.getWordId());
		}
		UserPreferences.addTestedWordId(word.getWordId());
		// Removing the head makes the next word the new head, which showNextWord reads after the
		// delay.
		if (examList.size() > 0) {
			examList.remove(0);
		}

		// The 400 ms pause leaves the highlighting visible before bindWord resets the colours for
		// the next word.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showNextWord();
			}
		}, 400);
	}

	private static int randomIndex(int size) {
		// Math.random is in [0, 1), so the result lies in 0..size-1 and never equals size.
		int randomIndex = (int) (Math.random() * size);
		return randomIndex;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the clock after onPause zeroed it, but only while a word is on screen.
		if (isTesting && startTime == 0) {
			startTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Banks the elapsed interval and zeroes startTime so the same time is not counted again on
		// the next save.
		if (isTesting) {
			saveStudyTime();
			startTime = 0;
		}
	}

	/**
	 * 保存学习记录
	 * */
	private void saveStudyTime() {
		// 只有进入测试页面才会进行测试，所以直接从onResume开始算起
		long totalTime = System.currentTimeMillis() - startTime;
		// 将此段时间累加到总的学习时间当中
		ExamRecordManager.getInstance().addStudyTime(totalTime);
	}

	/**
	 * 取整分钟，不到一分钟算一分钟。如：1分23秒取2分钟,一分0秒7毫秒取1分钟
	 */
	private int getMinutes() {
		// Rounds up to whole minutes: 83 000 ms gives 83 s, minute 1, remainder 23, so 2; exactly
		// 60 000 ms gives remainder 0 and stays 1.
		long totalTime = ExamRecordManager.getInstance().getStudyTime();// 总毫秒
		int allSecond = (int) (totalTime / 1000);
		int minute = allSecond / 60;
		int second;
		if (minute > 0) {
			// For minute ≥ 1 this equals allSecond − minute × 60, the seconds left over past the
			// full minutes.
			second = allSecond % (minute * 60);
		} else {
			second = allSecond;
		}
		if (second > 0) {
			minute += 1;
		}
		return minute;
	}

	/**
	 * 更新进度条
	 * */
	private void updateProgress() {
		// 记录进度
		int rightNums;
		int wrongNums;

		if (StringUtils.isEmpty(UserPreferences.getTestedWordIds())) {
			rightNums = 0;
		} else {
			// rightNums holds the count of all tested ids, wrong ones included; the bar subtracts
			// wrongNums to get the correct part.
			rightNums = Validator.trimSeparator(UserPreferences.getTestedWordIds()).split(",").length;
		}
		if (StringUtils.isEmpty(UserPreferences.getWrongWordIds())) {
			wrongNums = 0;
		} else {
			wrongNums = Validator.trimSeparator(UserPreferences.getWrongWordIds()).split(",").length;
		}
		progressText.setText(rightNums + "/" + totalCount);
		progressTextRight.setText(wrongNums + "");
		// Example: 20 words, 5 tested, 2 wrong gives a primary bar of 15 (correct so far) and a
		// secondary bar of 90 (share not yet marked wrong).
		progressBar.setProgress((int) ((rightNums - wrongNums) * 1f / totalCount * 100)); // 修改进度条
		progressBar.setSecondaryProgress((int) ((totalCount - wrongNums) * 1f / totalCount * 100)); // 修改二级进度条
	}

}
