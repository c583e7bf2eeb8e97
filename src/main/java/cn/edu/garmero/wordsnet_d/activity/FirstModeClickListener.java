package cn.edu.garmero.wordsnet_d.activity;

import android.view.View;

import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan;

/**
 * The first study mode of SelectStudyModeActivity: a plan for the chosen book that runs to an end
 * date (studyMode 1).
 */
class FirstModeClickListener implements View.OnClickListener {
	private final SelectStudyModeActivity activity;
	private final int studyMode;

	FirstModeClickListener(SelectStudyModeActivity activity) {
		this(activity, 1);
	}

	FirstModeClickListener(SelectStudyModeActivity activity, int studyMode) {
		this.activity = activity;
		this.studyMode = studyMode;
	}

	@Override
	public void onClick(View v) {
		StudyPlan plan = new StudyPlan();
		plan.setBookIndex(activity.bookIndex);
		plan.setBookType(activity.bookType);
		plan.setStudyMode(studyMode);
		activity.selectPlan(plan);
	}
}
