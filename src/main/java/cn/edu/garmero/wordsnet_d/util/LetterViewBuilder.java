package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.edu.garmero.wordsnet_d.bean.word.Collocation;

/**
 * Lays a collocation out word by word into a flow, with the input in place of the asked word,
 * and gives that word as it stands in the collocation ("apples" for "apple"), the other accepted
 * answer. A collocation that does not mark the word gets the input at its end, and "" back.
 */
public class LetterViewBuilder {

    public String build(Context context, ViewGroup flow, EditText input, Collocation collocation, int wordId) {
        String[] words = collocation.getCollocEng().trim().split("\\s+");
        int[] indexes = Collocation.getWordIndexes(collocation);
        int blank = indexes != null && indexes.length > 0 && indexes[0] < words.length ? indexes[0] : -1;
        for (int i = 0; i < words.length; i++) {
            if (i == blank) {
                flow.addView(input);
            } else {
                TextView word = new TextView(context);
                word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                word.setText(words[i] + " ");
                flow.addView(word);
            }
        }
        if (blank == -1) {
            flow.addView(input);
            return "";
        }
        return words[blank];
    }
}
