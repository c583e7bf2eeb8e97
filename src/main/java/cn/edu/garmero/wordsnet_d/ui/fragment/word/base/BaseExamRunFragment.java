/*
 * Shared base for exam question screens: it holds the current question with its word and sense
 * info, and forwards answers to one exam controller that all instances share through a static
 * field. Answers count only after enableInput and before disableInput. onAnswerSelected also
 * closes input after one answer, while onSubmit leaves it open. setData stores a question and asks
 * the subclass to redraw only while the fragment is attached.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.word.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.Collocation;
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.callback2.ReviewListener;
import cn.edu.garmero.wordsnet_d.logic.ExamController;
import cn.edu.garmero.wordsnet_d.logic.ExamController.ExamAnswer;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ViewUtil;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;

public abstract class BaseExamRunFragment extends BaseFragment {
    /**
     * Static, so one setExamController call serves every instance; while it is null, answers are
     * ignored.
     */
    private static ExamController examController;

    protected WordQuizState curQuestion;
    protected WordBean curWord;
    protected Collocation curWordSet;

    /**
     * Starts false, so no answer is forwarded until enableInput is called.
     */
    private boolean answering = false;

    public static void setExamController(ExamController examController) {
        BaseExamRunFragment.examController = examController;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtil.setStatusBarStyle(activity, ContextCompat.getColor(activity, R.color.bright_foreground_material_dark), false);
    }

    public void enableInput() {
        answering = true;
    }

    public void disableInput() {
        answering = false;
    }

    public void onSubmit(ExamAnswer answer) {
        if (!answering) {
            return;
        }
        if (examController != null) {
            examController.handleAnswer(answer);
        }
    }

    public void onAnswerSelected(ExamAnswer answer) {
        if(!answering) {
            return;
        }
        // Cleared before forwarding, so a second tap cannot send a second answer.
        answering = false;
        if(examController != null) {
            examController.handleAnswer(answer);
        }

    }

    /**
     * The callback is not used; this behaves exactly like setData.
     */
    public void setDataWithCallback(WordQuizState question, ReviewListener callback) {
        setData(question);
    }

    public void setData(WordQuizState data) {
        Logger.logDebug("setData(),curQuestion:" + data);
        curQuestion = data;
        // data must not be null, since getWord is called on it directly.
        curWord = curQuestion.getWord();
        curWordSet = curQuestion.getSenseInfo();
        // Before attachment the question is only stored and refreshView is skipped.
        if(isAdded()) {
            refreshView();
        }
    }

    abstract protected void refreshView();
}
