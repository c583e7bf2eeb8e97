/*
 * Each answer option on TestActivity gets its own listener with fixed values. Unlike the listening
 * variant, it calls onChoiceClicked on the held activity, passes that activity again as an
 * argument, and does not pass the clicked view.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.review;

import android.view.View;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.ui.view.ChoiceView;

/**
 * Captures the choice and word for one option. A click passes them to the held activity's
 * onChoiceClicked.
 */
public final class TestClickListener implements View.OnClickListener {
    public final int choiceIndex;
    public final TestActivity activity;
    public final ChoiceView choiceView;
    public final WordBean word;
    public final int wordIndex;

    public TestClickListener(int choiceIndex, int wordIndex, ChoiceView choiceView, TestActivity activity, WordBean word) {
        this.choiceIndex = choiceIndex;
        this.wordIndex = wordIndex;
        this.choiceView = choiceView;
        this.activity = activity;
        this.word = word;
    }

    @Override
    public final void onClick(View it) {
        this.activity.onChoiceClicked(this.choiceIndex, this.wordIndex, this.choiceView, this.activity, this.word);
    }
}
