/*
 * Shows the graded outcome of a phrase question instead of asking it. It overrides the base
 * fragment's loadQuestion so that both flippers switch to their second child and the per-option
 * states from the question's result are listed. The phrase text is then colored by the showAnswers
 * flag, and that same flag is passed back to ExamDYActivity when next is clicked.
 */
package cn.edu.garmero.wordsnet_d.fragments.fragments_DY;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.activity.base.BaseActivity;
import cn.edu.garmero.wordsnet_d.data.phrase.Dyword;
import cn.edu.garmero.wordsnet_d.data.phrase.exam.ExamDataSource;
import cn.edu.garmero.wordsnet_d.fragments.fragments_DY.base.ExamDYMode1BaseFragment;
import cn.edu.garmero.wordsnet_d.util.ScreenUtil;

/**
 * 展示作答结果。
 */

@SuppressLint("ValidFragment")
public class ExamDYModeResultFragment extends ExamDYMode1BaseFragment {

    private Activity activity;

    /**
     * Stays true when the fragment is built with the no-argument constructor.
     */
    private boolean showAnswers = true;

    public ExamDYModeResultFragment() {

    }

    public ExamDYModeResultFragment(ExamDataSource examData, Context context, boolean showAnswers) {
        super(examData, context);
        this.showAnswers = showAnswers;
    }

    @Override
    protected void loadQuestion() {
        showResult(examData, showAnswers);
    }


    /**
     * Can be called directly to show another result. It overwrites the stored question and flag
     * first, so onNextClicked reports the latest flag.
     */
    public void showResult(ExamDataSource examData, boolean showAnswers) {
        this.examData = examData;
        this.showAnswers = showAnswers;

        answerFlipper.setDisplayedChild(1);
        Dyword dyword = examData.getPhrase();
        subtitleView.setText(dyword.getMeaning());
        contentFlipper.setDisplayedChild(1);

        // 填充短语
        addWordRows(examData.getResult().getOptionStates());

        // A true flag selects the selected-text color and a false flag the wrong-answer color; the
        // second color is used for the disabled parts.
        ScreenUtil.setColoredText((BaseActivity) activity,
                titleView, dyword.getContent(),
                getResources().getColor(showAnswers ? R.color.exam_selected_text_color : R.color.exam_wrong_text_color),
                getResources().getColor(R.color.exam_word_row_disabled_text));
    }


    @Override
    protected void onNextClicked() {
        ((ExamDYActivity)activity).onResultConfirmed(showAnswers);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
