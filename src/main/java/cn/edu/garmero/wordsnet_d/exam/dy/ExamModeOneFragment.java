/*
 * Shows a session's word and meaning in the inherited question views, resets both flippers to
 * their first child and shows the word's tags. bindContent redraws the question already held, and
 * loadQuestion replaces it first.
 */
package cn.edu.garmero.wordsnet_d.exam.dy;

import android.annotation.SuppressLint;

import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.bean.review.ReviewSession;
import cn.edu.garmero.wordsnet_d.exam.dy.base.QuestionFragment;
import cn.edu.garmero.wordsnet_d.util.ClickedWordPopup;
import cn.edu.garmero.wordsnet_d.util.Logger;

public class ExamModeOneFragment extends QuestionFragment {

    public ExamModeOneFragment() {
    }

    @Override
    protected void bindContent() {
        if (question != null) {
            loadQuestion(question);
        }
    }

    /**
     * Stores the question in the inherited field before reading it, so a later bindContent redraws
     * this one. It needs the inherited views bound and the fragment attached, since it calls
     * requireActivity.
     */
    public void loadQuestion(ReviewSession question) {
        long startTime=System.currentTimeMillis();
        Logger.logDebug("调用模式1的resetData");
        this.question = question;
        DyWordBean word = this.question.getDyWord();
        meaningText.setText(word.getMeaning());
        wordText.setText(word.getWord());

        ClickedWordPopup.INSTANCE.showWordPopup(requireActivity(), wordText);

        contentFlipper.setDisplayedChild(0);
        resultFlipper.setDisplayedChild(0);

        showTags(this.question.getWordInfo().getTags());
        Logger.logDebug("花费时间:"+(System.currentTimeMillis()-startTime));
    }

    @SuppressLint("ValidFragment")
    public ExamModeOneFragment(ReviewSession question) {
        super(question);
    }
}
