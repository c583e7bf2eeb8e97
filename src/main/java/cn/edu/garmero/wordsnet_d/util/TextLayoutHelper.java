package cn.edu.garmero.wordsnet_d.util;

import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an essay laid out in rows, one TextView a row, and makes each word and each paragraph's end mark
 * ("[1z)]") tappable. The caller fills {@link #lines}; {@link #layout} shows one of them. A tap goes to the
 * click dispatcher's handler as messages: 0 takes the popup away from below the row (arg1) it sits under,
 * 1 shows the word wordItems[arg2] below row arg1, 2 shows the translation of paragraph arg2 below row arg1.
 */
public class TextLayoutHelper {

    private static final String PARAGRAPH_END = "[1z)]";

    /** The rows of the essay, in order; a paragraph's last row ends with the paragraph end mark. */
    public final List<String> lines = new ArrayList<>();
    /** Every tappable word of the rows laid out, in order. */
    public final List<WordItem> wordItems = new ArrayList<>();

    private final List<TextView> rowViews = new ArrayList<>();
    private final ClickDispatcher clickDispatcher = new ClickDispatcher();
    private int selectedWord = -1;
    private int selectedRow = -1;
    private int highlightColor;
    private int selectedColor;

    /** A word of a row: its text and where it stands. */
    public static class WordItem {
        private final String text;
        private final int row;

        WordItem(String text, int row) {
            this.text = text;
            this.row = row;
        }

        public String getText() {
            return text;
        }

        public int getRow() {
            return row;
        }
    }

    /** Hands taps on to a handler, and keeps the row the popup sits below (-1 while there is none). */
    public class ClickDispatcher {
        private Handler handler;
        private int popupRow = -1;

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        void dispatch(int row, int what, int index, int word) {
            if (handler == null) return;
            boolean samePlace = popupRow == row && selectedWord == word;
            // Only where something was shown below the row (a paragraph may have no translation).
            if (popupRow >= 0 && shownBelow(popupRow)) {
                handler.obtainMessage(0, popupRow, 0).sendToTarget();
                popupRow = -1;
            }
            select(-1, -1);
            // A second tap on what the popup shows only closes it.
            if (!samePlace) {
                select(word, row);
                handler.obtainMessage(what, row, index).sendToTarget();
                popupRow = row;
            }
        }
    }

    /** Whether the view below the row's view, in the rows' container, is something other than a row. */
    private boolean shownBelow(int row) {
        View rowLayout = row < rowViews.size() && rowViews.get(row) != null ? (View) rowViews.get(row).getParent() : null;
        if (rowLayout == null || !(rowLayout.getParent() instanceof ViewGroup)) return false;
        ViewGroup container = (ViewGroup) rowLayout.getParent();
        int below = container.indexOfChild(rowLayout) + 1;
        if (below >= container.getChildCount()) return false;
        for (TextView view : rowViews) {
            if (view != null && view.getParent() == container.getChildAt(below)) return false;
        }
        return true;
    }

    public ClickDispatcher getClickDispatcher() {
        return clickDispatcher;
    }

    /** Forgets the rows, the words and the popup, as before the essay is laid out anew. */
    public void clear() {
        lines.clear();
        wordItems.clear();
        rowViews.clear();
        selectedWord = -1;
        selectedRow = -1;
        clickDispatcher.popupRow = -1;
    }

    /**
     * Shows row {@code row} in the view at the text size (sp) and colour; a tapped word turns the highlight
     * colour on the selected background, and the end mark of the paragraph is drawn in the end-mark colour.
     */
    public void layout(TextView textView, int textSize, int row, int textColor, int highlightColor, int selectedColor, int markColor) {
        this.highlightColor = highlightColor;
        this.selectedColor = selectedColor;
        String line = lines.get(row);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(textColor);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(line);
        // The view turns the end marks into images; the taps go on the text it keeps.
        SpannableString text = new SpannableString(textView.getText());
        int paragraph = paragraphsBefore(row);
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) end = line.length();
            String token = line.substring(start, end);
            int mark = token.indexOf(PARAGRAPH_END);
            String word = mark < 0 ? token : token.substring(0, mark);
            if (!word.trim().isEmpty()) {
                wordItems.add(new WordItem(word, row));
                text.setSpan(new TapSpan(row, 1, wordItems.size() - 1, wordItems.size() - 1, 0), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mark >= 0) {
                int markStart = start + mark;
                text.setSpan(new TapSpan(row, 2, paragraph, -2 - paragraph, markColor), markStart, markStart + PARAGRAPH_END.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                paragraph++;
            }
            start = end + 1;
        }
        textView.setText(text);
        while (rowViews.size() <= row) rowViews.add(null);
        rowViews.set(row, textView);
    }

    private int paragraphsBefore(int row) {
        int count = 0;
        for (int i = 0; i < row && i < lines.size(); i++) {
            int from = 0;
            while ((from = lines.get(i).indexOf(PARAGRAPH_END, from)) >= 0) {
                count++;
                from += PARAGRAPH_END.length();
            }
        }
        return count;
    }

    /** Marks the tapped word or end mark and redraws the rows it leaves and enters. */
    private void select(int key, int row) {
        int oldRow = selectedRow;
        selectedWord = key;
        selectedRow = row;
        for (int i = 0; i < rowViews.size(); i++) {
            TextView view = rowViews.get(i);
            if (view != null && (i == oldRow || i == row)) view.invalidate();
        }
    }

    /** A tappable word (key = its index) or end mark (key below -1); drawn without a link's underline. */
    private class TapSpan extends ClickableSpan {
        private final int row;
        private final int what;
        private final int index;
        private final int key;
        private final int color;

        TapSpan(int row, int what, int index, int key, int color) {
            this.row = row;
            this.what = what;
            this.index = index;
            this.key = key;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View widget) {
            clickDispatcher.dispatch(row, what, index, key);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint paint) {
            paint.setUnderlineText(false);
            if (key == selectedWord) {
                paint.setColor(highlightColor);
                paint.bgColor = selectedColor;
            } else if (color != 0) {
                paint.setColor(color);
            }
        }
    }
}
