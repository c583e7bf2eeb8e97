/*
 * Binds one answer option on the listening check screen to its fixed values: choice index, word
 * index, choice view, activity and word. On a click it passes them, together with the clicked
 * view, to the static ListenCheckMeanActivity.onChoiceClicked. Because every field is final, each
 * option needs its own listener instance.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.review;

import android.view.View;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.ui.view.ChoiceView;

public final class ListenCheckMeanClickListener implements View.OnClickListener {
    public final int choiceIndex;
    public final ListenCheckMeanActivity activity;
    public final ChoiceView choiceView;
    public final WordBean word;
    public final int wordIndex;

    public ListenCheckMeanClickListener(int choiceIndex, int wordIndex, ChoiceView choiceView, ListenCheckMeanActivity activity, WordBean word) {
        this.choiceIndex = choiceIndex;
        this.wordIndex = wordIndex;
        this.choiceView = choiceView;
        this.activity = activity;
        this.word = word;
    }

    @Override
    public final void onClick(View it) {
        ListenCheckMeanActivity.onChoiceClicked(this.choiceIndex, this.wordIndex, this.choiceView, this.activity, this.word, it);
    }
}
