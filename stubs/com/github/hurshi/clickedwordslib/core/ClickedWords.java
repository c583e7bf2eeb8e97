// Stand-in for ClickedWords (com.github.hurshi.clickedwordslib, JitPack), which no registry serves: makes the words of
// TextViews tappable. A tap (a touch that moves less than 25 px) finds the word under the finger
// with a word BreakIterator and tells the listeners.
package com.github.hurshi.clickedwordslib.core;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.github.hurshi.clickedwordslib.listener.OnWordsClickedListener;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClickedWords {
    private static final float TAP_SLOP = 25f;

    private final List<OnWordsClickedListener> listeners;

    ClickedWords(Builder builder) {
        listeners = new ArrayList<>(builder.listeners);
        for (TextView tv : builder.textViews) {
            if (tv != null) attach(tv);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attach(final TextView textView) {
        final float[] down = new float[2];
        textView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                down[0] = event.getX();
                down[1] = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    && Math.abs(down[0] - event.getX()) + Math.abs(down[1] - event.getY()) < TAP_SLOP) {
                onTap(textView, textView.getOffsetForPosition(event.getX(), event.getY()));
            }
            return true;
        });
    }

    private void onTap(TextView textView, int offset) {
        String text = textView.getText().toString();
        Pair<Integer, Integer> range = wordAt(text, offset);
        if (range == null) return;
        String word = text.substring(range.first, range.second);
        int[] location = new int[2];
        textView.getLocationOnScreen(location);
        Rect rect = wordRect(textView, range);
        for (OnWordsClickedListener l : listeners) {
            l.wordsClicked(textView, word, range, rect, location);
        }
    }

    private static Pair<Integer, Integer> wordAt(String text, int offset) {
        if (offset < 0 || text.isEmpty()) return null;
        BreakIterator words = BreakIterator.getWordInstance(Locale.US);
        words.setText(text);
        int start = words.first();
        for (int end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
            if (offset >= start && offset <= end) return new Pair<>(start, end);
        }
        return null;
    }

    private static Rect wordRect(TextView textView, Pair<Integer, Integer> range) {
        Rect r = new Rect();
        Layout layout = textView.getLayout();
        if (layout == null) return r;
        r.top = layout.getLineTop(layout.getLineForOffset(range.first));
        r.bottom = layout.getLineBottom(layout.getLineForOffset(range.second));
        r.left = (int) layout.getPrimaryHorizontal(range.first);
        r.right = (int) layout.getPrimaryHorizontal(range.second);
        r.offset(textView.getCompoundPaddingLeft(), textView.getExtendedPaddingTop());
        r.bottom += textView.getExtendedPaddingBottom();
        return r;
    }

    public static class Builder {
        private TextView[] textViews = new TextView[0];
        private final List<OnWordsClickedListener> listeners = new ArrayList<>();

        public Builder setTextViews(TextView... textViews) {
            this.textViews = textViews == null ? new TextView[0] : textViews;
            return this;
        }

        public Builder addListener(OnWordsClickedListener listener) {
            if (listener != null && !listeners.contains(listener)) listeners.add(listener);
            return this;
        }

        public ClickedWords build() {
            if (textViews.length == 0) {
                throw new IllegalArgumentException("TextView array can not be empty");
            }
            return new ClickedWords(this);
        }
    }
}
