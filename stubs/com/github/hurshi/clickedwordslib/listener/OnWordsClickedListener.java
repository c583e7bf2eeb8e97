// Stand-in for ClickedWords (com.github.hurshi.clickedwordslib, JitPack), which no registry serves: told which word
// of a TextView was tapped: its [start, end) range, its box inside the view and the view's place on
// screen.
package com.github.hurshi.clickedwordslib.listener;

import android.graphics.Rect;
import android.widget.TextView;

import androidx.core.util.Pair;

public interface OnWordsClickedListener {
    void wordsClicked(TextView textView, String words, Pair<Integer, Integer> index, Rect focusedRect, int[] locationInScreen);
}
