// Stand-in for ClickedWords (com.github.hurshi.clickedwordslib, JitPack), which no registry serves: what the app
// supplies to show a tapped word in a popup window.
package com.github.hurshi.clickedwordslib.listener;

import android.widget.PopupWindow;
import android.widget.TextView;

public interface OnWordsDisplayListener {
    String getCleanedWord(String rawWord);

    PopupWindow getInitedPopupWindow();

    void wordFetched(PopupWindow popupWindow, String words);

    void showPopupWindow(PopupWindow popupWindow, TextView textView, int x, int y);

    void hidePopupWindow(PopupWindow popupWindow);
}
