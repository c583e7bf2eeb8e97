// Stand-in for ClickedWords (com.github.hurshi.clickedwordslib, JitPack), which no registry serves: shows a tapped word
// in the app's popup window, centred under the word, and colours the word (foreground and
// background colour resources; 0 leaves one unchanged) until the popup is dismissed.
package com.github.hurshi.clickedwordslib.helper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.github.hurshi.clickedwordslib.core.ClickedWords;
import com.github.hurshi.clickedwordslib.listener.OnWordsDisplayListener;

public class ClickedWordsDisplayer {
    private ClickedWordsDisplayer() {
    }

    public static void showAsPopupWindow(ClickedWords.Builder builder, final OnWordsDisplayListener listener,
                                         final int focusedFgColor, final int focusedBgColor) {
        builder.addListener((textView, words, index, focusedRect, locationInScreen) -> {
            if (listener == null) return;
            int screenWidth = textView.getResources().getDisplayMetrics().widthPixels;
            int x = (int) (locationInScreen[0] + focusedRect.left
                    + (focusedRect.right - focusedRect.left - screenWidth) / 2.0f);
            int y = locationInScreen[1] + focusedRect.bottom;
            PopupWindow popupWindow = listener.getInitedPopupWindow();
            listener.wordFetched(popupWindow, listener.getCleanedWord(words));
            listener.showPopupWindow(popupWindow, textView, x, y);
            highlightUntilDismissed(textView, popupWindow, listener, index, focusedFgColor, focusedBgColor);
        });
        builder.build();
    }

    private static void highlightUntilDismissed(final TextView textView, final PopupWindow popupWindow,
                                                final OnWordsDisplayListener listener, Pair<Integer, Integer> index,
                                                int fgColor, int bgColor) {
        if (popupWindow == null) return;
        final CharSequence original = textView.getText();
        SpannableString text = new SpannableString(original);
        if (fgColor != 0) {
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), fgColor)),
                    index.first, index.second, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (bgColor != 0) {
            text.setSpan(new BackgroundColorSpan(ContextCompat.getColor(textView.getContext(), bgColor)),
                    index.first, index.second, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(text);
        popupWindow.setOnDismissListener(() -> {
            popupWindow.setOnDismissListener(null);
            textView.setText(original);
            listener.hidePopupWindow(popupWindow);
        });
    }
}
