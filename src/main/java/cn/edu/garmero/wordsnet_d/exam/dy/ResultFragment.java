/*
 * Shows the revealed answer side of a question: the word, its example pairs and its meaning, with
 * both flippers switched straight to their second child. It relies on QuestionFragment for the
 * layout and view binding, and on ExamDYActivity.onAnswered to report the result. The question and
 * its correctness arrive either through the constructor, and are shown once views are bound, or
 * later through showResult.
 */
package cn.edu.garmero.wordsnet_d.exam.dy;

import android.annotation.SuppressLint;

import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.bean.review.ReviewSession;
import cn.edu.garmero.wordsnet_d.exam.dy.base.QuestionFragment;
import cn.edu.garmero.wordsnet_d.ui.activity.ExamDYActivity;
import cn.edu.garmero.wordsnet_d.util.ClickedWordPopup;

public class ResultFragment extends QuestionFragment {

    /**
     * Stays true when the no-argument constructor is used and showResult is never called, so
     * "next" would then report a correct answer.
     */
    private boolean correct = true;

    public ResultFragment() {
    }

    @SuppressLint("ValidFragment")
    public ResultFragment(ReviewSession question, boolean correct) {
        super(question);
        this.correct = correct;
    }

    @Override
    protected void onNext() {
        ((ExamDYActivity) requireActivity()).onAnswered(correct);
    }


    @Override
    protected void bindContent() {
        // Skipped when the no-argument constructor was used, leaving the screen unfilled until
        // showResult is called.
        if (question != null) {
            showResult(question, correct);
        }
    }

    public void showResult(ReviewSession question, boolean correct) {
        this.question = question;
        this.correct = correct;

        // Child 1 of each flipper is the revealed state, so the user never sees the hidden prompt
        // here.
        contentFlipper.setDisplayedChild(1);
        DyWordBean bean = question.example();
        wordText.setText(bean.getWordText());


        resultFlipper.setDisplayedChild(1);
        showTags(question.context().getExamples());
        meaningText.setText(bean.getMeaning());
        // The popup is attached to the meaning text after that text has been set.
        ClickedWordPopup.INSTANCE.showWordPopup(requireActivity(), meaningText);
    }


}
