/*
 * Fills a mode-1 exam page from an ExamItem by writing the word's meaning and phrase into the
 * inherited views, resizing the phrase text, returning both flippers to their first child and
 * showing the item's status. refreshData simply replays resetData on the stored item.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.dyword;

import android.annotation.SuppressLint;

import cn.edu.garmero.wordsnet_d.bean.exam.ExamItem;
import cn.edu.garmero.wordsnet_d.bean.exam.ExamWord;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.TextSizeAdjuster;
import cn.edu.garmero.wordsnet_d.ui.fragment.dyword.base.ExamDYMode1BaseFragment;

public class ExamDYMode1Fragment extends ExamDYMode1BaseFragment {

	public ExamDYMode1Fragment() {
	}

	@SuppressLint("ValidFragment")
	public ExamDYMode1Fragment(ExamItem item) {
		super(item);
	}

	/**
	 * Stores the item before reading from it, so a later refreshData redraws the same item; a null
	 * item fails at getExamWord. The start and end times only feed the elapsed-milliseconds log
	 * line.
	 */
	public void resetData(ExamItem item) {
		long startTime = System.currentTimeMillis();
		Logger.log("调用模式1的resetData");
		currentItem = item;
		ExamWord examWord = currentItem.getExamWord();
		meaningText.setText(examWord.getMeaning());
		phraseText.setText(examWord.getPhrase());
		TextSizeAdjuster.adjust(activity, phraseText);
		questionFlipper.setDisplayedChild(0);
		answerFlipper.setDisplayedChild(0);
		showStatus(currentItem.getStatus().getValue());
		long endTime = System.currentTimeMillis();
		Logger.log("花费时间:" + (endTime - startTime));
	}

	@Override
	protected void refreshData() {
		resetData(currentItem);
	}
}
