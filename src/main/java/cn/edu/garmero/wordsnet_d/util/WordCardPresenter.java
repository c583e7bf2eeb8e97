package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;

/**
 * Binds a word's read-aloud card: a tap on the card or its button plays the word, and the
 * phonetic view, where there is one, shows its phonetic.
 */
public class WordCardPresenter {

    public void bind(Context context, View cardLayout, ImageView readButton, TextView phoneticView, final WordBean word) {
        View.OnClickListener play = v -> PlayerManager.getInstance().playWord(word);
        cardLayout.setOnClickListener(play);
        readButton.setOnClickListener(play);
        if (phoneticView != null) {
            phoneticView.setText(word.getPhonetic());
        }
    }
}
