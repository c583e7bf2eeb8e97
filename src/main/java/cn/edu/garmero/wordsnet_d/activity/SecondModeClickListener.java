package cn.edu.garmero.wordsnet_d.activity;

/**
 * The second study mode of SelectStudyModeActivity: a plan for the chosen book that learns a
 * number of words a day (studyMode 2).
 */
class SecondModeClickListener extends FirstModeClickListener {

	SecondModeClickListener(SelectStudyModeActivity activity) {
		super(activity, 2);
	}
}
