/*
 * Runs a sentence-building question in which the learner fills one blank for each word of the
 * target Dyword. onActivityCreated binds the views and setupViews creates the word lists, then
 * loadExam spells the sample and answer word ids through WordDatabase. It adds one blank per
 * answer word and one option block per word, sorted alphabetically. Picking options fills blanks
 * from left to right and submits once every blank is filled. The hint marks the sample-word
 * options and swaps in a Next link that submits a wrong answer. examBuilder exists only when
 * onAttach found an exam, so loadExam depends on that.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_DY;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.data.dy.Dyword;
import cn.edu.garmero.wordsnet_d.data.dy.exam.ExamBuilder;
import cn.edu.garmero.wordsnet_d.data.dy.exam.ExamDataSource;
import cn.edu.garmero.wordsnet_d.listener.ExamAnswerListener;
import cn.edu.garmero.wordsnet_d.listener.ExamWordListener;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.view.FlowLayout;
import cn.edu.garmero.wordsnet_d.view.block.OptionBlock;
import cn.edu.garmero.wordsnet_d.view.block.SentenceBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExamDYMode4Fragment extends Fragment implements
		View.OnClickListener, ExamAnswerListener, ExamWordListener {

	private Activity activity;
	private Context context;

	private FlowLayout blankFlow;
	private FlowLayout optionFlow;
	private ScrollView scrollView;
	private FlowLayout pickedFlow;

	private TextView titleText;
	
	private ExamDataSource exam;
	private WordDatabase wordDb;

	private ExamBuilder examBuilder;
	
	private List<String> sampleWords;// 样例中单词列表
	private List<String> answerWords;// 正确答案中单词列表
	/**
	 * The index in this list is also the optionFlow child index, because the option blocks are
	 * added in the sorted order of this list; fillAnswers depends on this.
	 */
	private List<String> allWords;// 所有单词列表

	private LinearLayout hintLayout;
	private TextView hintText;
	private TextView nextText;

	/**
	 * Set to true by each loadExam and cleared when Next is tapped after a hint, which makes
	 * isCorrect return false.
	 */
	private boolean answerPending;

	public ExamDYMode4Fragment() {
	}

	@SuppressLint("ValidFragment")
	public ExamDYMode4Fragment(ExamDataSource exam, Context context) {
		super();
		this.exam = exam;
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(2130903108, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
		setupViews();
	}

	@Override
	public void onClick(View v) {
		// The hint can be used once per question: its layout is hidden and the Next link takes its
		// place.
		if (v == hintLayout) {
			fillAnswers();
			hintLayout.setVisibility(View.INVISIBLE);
			nextText.setVisibility(View.VISIBLE);
		} else if (v == nextText) {
			answerPending = false;
			submit();
		}
	}

	private void bindViews() {
		blankFlow = (FlowLayout) getView().findViewById(R.id.flow_word_blank);
		optionFlow = (FlowLayout) getView().findViewById(
				R.id.flow_word_options);
		pickedFlow = (FlowLayout) getView().findViewById(
				R.id.flow_picked_options);
		scrollView = (ScrollView) getView().findViewById(R.id.scroll_options);
		titleText = (TextView) getView().findViewById(R.id.exam_mode4_title);
		hintLayout = (LinearLayout) getView().findViewById(
				R.id.layout_free_check);
		hintText = (TextView) getView().findViewById(R.id.hint_free_check);
		nextText = (TextView) getView().findViewById(R.id.text_next);
	}

	private void setupViews() {
		nextText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		nextText.getPaint().setAntiAlias(true);

		hintLayout.setOnClickListener(this);
		nextText.setOnClickListener(this);

		// Uses the activity stored in onAttach, which is set before onActivityCreated runs.
		wordDb = WordDatabase.getInstance(activity);

		sampleWords = new ArrayList<String>();
		answerWords = new ArrayList<String>();
		allWords = new ArrayList<String>();

		hintText.setText("给点提示");

		// One the system recreated through the no-arg constructor has no exam, nor an examBuilder.
		if (exam != null)
			loadExam(exam);
	}

	/**
	 * Clears the blanks, options, picked row and all three lists first, so it can be called again
	 * for each new exam.
	 */
	public void loadExam(ExamDataSource exam) {
		
		this.exam = exam;
		
		blankFlow.removeAllViews();
		optionFlow.removeAllViews();
		pickedFlow.removeAllViews();
		sampleWords.clear();
		answerWords.clear();
		allWords.clear();

		answerPending = true;

		scrollView.setVisibility(View.GONE);
		nextText.setVisibility(View.INVISIBLE);
		hintLayout.setVisibility(View.VISIBLE);

		titleText.setText(exam.getDyword().getPhrase());
		examBuilder.setTarget(exam.getDyword());
		List<Dyword> words = examBuilder.getSamples();
		// 最多添加2个样例
		if(words.size()>2)
			words = words.subList(0, 2);
		for(int i=0; i<words.size(); i++){
			int[] wordIds = words.get(i).getWordIds();
			for(int j=0; j<wordIds.length; j++){
				// Every word id of a sample is looked up and its spelling added, so the same
				// spelling can appear more than once.
				allWords.add(wordDb.getWordById(wordIds[j]).getSpelling());
			}
		}
		// 将样例单词添加到sampleWords中
		sampleWords.addAll(allWords);
		int[] wordIds = exam.getDyword().getWordIds();
		for (int j = 0; j < wordIds.length; j++) {
			answerWords.add(wordDb.getWordById(wordIds[j]).getSpelling());
			// One blank is added for each answer word; isCorrect compares blank i with answerWords
			// entry i.
			blankFlow.addView(new SentenceBlock(activity, this, true));
		}
		// 将答案的几个单词加入allWords中
		allWords.addAll(answerWords);
		// 对单词按照字母顺序排列
		Collections.sort(allWords);
		for (int i = 0; i < allWords.size(); i++) {
			optionFlow.addView(new OptionBlock(activity, allWords.get(i), i,
					this));
		}
	}

	// 输入单词
	@Override
	public void onWordSelected(String word) {
		SentenceBlock sb = findFilledBlank();

		if (null != sb && null != word && word.length() > 0) {
			sb.setStr(word);
		}

		if (allBlanksFilled()) {
			submit();
		}
	}

	// 提交答案
	private void submit() {
		boolean result = isCorrect();
		Logger.info("模式4，点击'下一个'按钮,result="+result);
		((ExamDYActivity) activity).onExamAnswered(exam, result);
	}

	// 点击已输入的句子，句子回收，更改答案随即重拍
	@Override
	public void onWordDeselected(String word) {
		OptionBlock tv = findWordView(word);
		if (null != tv)
			tv.unpick();
	}

	// 返回第一个尚未填词的空位
	private SentenceBlock findFilledBlank() {
		SentenceBlock sb = null;
		for (int i = 0; i < blankFlow.getChildCount(); i++) {
			sb = (SentenceBlock) blankFlow.getChildAt(i);
			if (sb.isEmpty()) {
				return sb;
			}
		}
		return null;
	}

	private OptionBlock findWordView(String word) {
		OptionBlock tv = null;
		for (int i = 0; i < optionFlow.getChildCount(); i++) {
			tv = (OptionBlock) optionFlow.getChildAt(i);
			//用户点关答案中选择的句子会被取消，更改顺序重新拍
			if (tv.isPicked() && !tv.isHinted()
					&& word.equals(tv.getTextString())) {
				return tv;
			}
		}
		return null;
	}

	private boolean allBlanksFilled() {
		SentenceBlock sb;
		for (int i = 0; i < blankFlow.getChildCount(); i++) {
			sb = (SentenceBlock) blankFlow.getChildAt(i);
			if (sb.isEmpty())
				return false;
		}
		return true;
	}

	/**
	 * Blank i must hold exactly answerWords entry i. For example, for [go, home], blanks filled as
	 * "home", "go" fail at i=0. When answerPending is false the result is false.
	 */
	private boolean isCorrect() {

		if (answerPending) {
			for (int i = 0; i < answerWords.size(); i++) {
				if (!answerWords.get(i).equals(
						((SentenceBlock) blankFlow.getChildAt(i)).getText())) {
					return false;
				}
			}
			return true;
		}
		return answerPending;
	}

	/**
	 * Resets any filled blanks, then marks one option block for each sample word and adds a copy
	 * of it to pickedFlow.
	 */
	private void fillAnswers() {
		scrollView.setVisibility(View.VISIBLE);

		SentenceBlock sb;
		for (int i = 0; i < blankFlow.getChildCount(); i++) {
			sb = (SentenceBlock) blankFlow.getChildAt(i);
			if (!sb.isEmpty())
				sb.reset();
		}

		List<String> options = new ArrayList<String>(sampleWords);
		OptionBlock tv, ntv;
		String word;
		int idx;
		while (options.size() > 0) {
			int from = 0, subIdx, realIdx;
			word = options.get(0);
			options.remove(0);

			// Duplicate spellings are handled by skipping options that are already hinted. For
			// example, with allWords [go, go, home, to] and samples [go, go], the first go marks
			// child 0. For the second go, child 0 is already hinted, so the search of subList(1,
			// 4) finds index 0 and moves to child 1.
			idx = allWords.indexOf(word);
			if (idx != -1) {
				realIdx = idx;
				tv = (OptionBlock) optionFlow.getChildAt(realIdx);

				// 跳过已提示过的同名选项
				while (tv.isHinted()) {
					subIdx = allWords.subList(idx + from + 1, allWords.size())
							.indexOf(word);
					if (-1 == subIdx)
						break;
					from += subIdx + 1;
					realIdx = idx + from;
					tv = (OptionBlock) optionFlow.getChildAt(realIdx);
				}

				tv.markHinted();
				ntv = new OptionBlock(activity, tv.getTextString());
				pickedFlow.addView(ntv);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		if (exam != null)
			examBuilder = new ExamBuilder(activity, exam);
	}
}
