package cn.edu.garmero.wordsnet_d.ui.fragment.word.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.bean.m.ExampleItem;
import cn.edu.garmero.wordsnet_d.bean.m.ExamQuestion;
import cn.edu.garmero.wordsnet_d.bean.m.Word;
import cn.edu.garmero.wordsnet_d.j.ExamController;
import cn.edu.garmero.wordsnet_d.j.ExamController.ExamAnswer;
import cn.edu.garmero.wordsnet_d.k.ExamCallback;
import cn.edu.garmero.wordsnet_d.o.Logger;
import cn.edu.garmero.wordsnet_d.o.ScreenUtil;
import cn.edu.garmero.wordsnet_d.ui.fragment.base.BaseFragment;

public abstract class BaseExamRunFragment extends BaseFragment {
    /**
     * Static, so one controller is shared by every exam fragment; each call below drops the event
     * silently while it is unset.
     */
    private static ExamController examController;

    protected ExamQuestion curQuestion;
    protected Word curWord;
    protected ExampleItem curWordSet;

    private boolean answering = false;

    public static void setExamController(ExamController examController) {
        BaseExamRunFragment.examController = examController;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtil.setStatusBarColor(activity, 2131099689, false);
    }

    public void enableInput() {
        answering = false;
    }

    public void disableInput() {
        answering = true;
    }

    public void onSubmit() {
        if (!answering) {
            return;
        }
        if (examController != null) {
            examController.submitAnswer();
        }
    }

    public void onAnswerSelected(ExamAnswer answer) {
        if(!answering) {
            return;
        }
        // Cleared before handling, so only the first selected answer reaches the controller; later
        // ones return early until the flag is set again.
        answering = false;
        if(examController != null) {
            examController.handleAnswer(answer);
        }

    }

    public void onItemSelected(int position) {
        if(examController != null) {
            examController.selectItem(position);
        }

    }

    public void setDataWithCallback(ExamQuestion question, ExamCallback callback) {
        setData(question);
    }

    /**
     * Data must not be null, since its word and example item are read straight away.
     */
    public void setData(ExamQuestion data) {
        Logger.debug("setData(),curQuestion:" + data);
        curQuestion = data;
        curWord = curQuestion.getWord();
        curWordSet = curQuestion.getExampleItem();
        // While the fragment is not added, the fields are only stored and no view is refreshed.
        if(isAdded()) {
            refreshView();
        }
    }

    abstract protected void refreshView();
}
