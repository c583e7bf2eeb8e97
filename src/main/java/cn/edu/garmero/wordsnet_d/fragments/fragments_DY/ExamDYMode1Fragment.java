/*
 * Shows one first-mode exam question by filling views that come from ExamDYMode1BaseFragment.
 * resetData swaps in a new ExamDataSource, writes the phrase to the title and the coloured meaning
 * to the subtitle, turns both flippers back to their first child and adds the detail rows.
 * loadQuestion runs resetData again on the examData already held. The activity is stored in
 * onAttach and is used for the coloured text, so resetData needs the fragment to be attached
 * first.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_DY;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import cn.edu.garmero.wordsnet_d.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.data.dy.exam.ExamDataSource;
import cn.edu.garmero.wordsnet_d.data.dy.Dyword;
import cn.edu.garmero.wordsnet_d.fragments.fragments_DY.base.ExamDYMode1BaseFragment;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ThemeUtil;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

public class ExamDYMode1Fragment extends ExamDYMode1BaseFragment {

	private Activity activity;

	public ExamDYMode1Fragment(){
		super();
	}

	@SuppressLint("ValidFragment")
	public ExamDYMode1Fragment(ExamDataSource exam, Context context){
		super(exam, context);
	}

	@Override
	protected void loadQuestion(){
		Logger.debug("ct", "调用ExamDYMode1Fragment.initData()");
		resetData(examData);
	}
	
	public void resetData(final ExamDataSource newData){
		long t = System.currentTimeMillis();
		Logger.info("调用模式1的resetData");
		examData = newData;
		Dyword word = newData.getDyword();

		titleView.setText(word.getPhrase());
		ScreenUtil.setColoredText((BaseActivity) activity, subtitleView, word.getMeaning(), getResources().getColor(ThemeUtil.isNightMode() ? 2131230839 : 2131230818), getResources().getColor(2131230752));
		// Both flippers go back to child 0, so a question shown after an answered one starts on
		// its first page.
		answerFlipper.setDisplayedChild(0);
		contentFlipper.setDisplayedChild(0);
		addWordRows(newData.getDetail().getRows());
		Logger.info("花费时间:" + (System.currentTimeMillis()-t));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

}
