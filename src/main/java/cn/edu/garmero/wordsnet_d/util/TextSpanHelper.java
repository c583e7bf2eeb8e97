/*
 * Restyles part of a TextView's current text with an absolute pixel size and a foreground color,
 * then puts the styled copy back on the view.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextSpanHelper {
    public static void applySpan(TextView textView, int size, int fromIndex,
                                 int toIndex, int color) {
        Spannable WordtoSpan = new SpannableString(textView.getText());
        // The range is half-open, [fromIndex, toIndex). Indices beyond the text length make
        // setSpan throw.
        WordtoSpan.setSpan(new AbsoluteSizeSpan(size), fromIndex, toIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new ForegroundColorSpan(color), fromIndex,
                toIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(WordtoSpan);
    }
}
