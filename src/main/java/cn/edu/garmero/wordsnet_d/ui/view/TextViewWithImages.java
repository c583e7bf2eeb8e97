/*
 * Every setText call, plain strings included, goes through buildSpannable. It wraps the text in a
 * Spannable and places an image span from R.mipmap.space over each literal marker, and the text is
 * always stored as SPANNABLE.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.edu.garmero.wordsnet_d.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将文本中的 [1z)] 替换为图片的 TextView
 */
public class TextViewWithImages extends AppCompatTextView {

    private static final Spannable.Factory FACTORY = Spannable.Factory.getInstance();

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static boolean addImageSpans(Context context, Spannable text) {
        boolean result = false;
        // The brackets and the parenthesis are escaped, so the pattern matches only those five
        // literal characters.
        final Matcher matcher = Pattern.compile("\\[1z\\)\\]").matcher(text);
        while (matcher.find()) {
            boolean allWithinBounds = true;
            // 移除匹配范围内已有的图片；遇到跨出范围的图片则不再替换
            for (ImageSpan image : text.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                int start = text.getSpanStart(image);
                int end = text.getSpanEnd(image);
                if (start >= matcher.start() && end <= matcher.end()) {
                    text.removeSpan(image);
                } else {
                    allWithinBounds = false;
                    break;
                }
            }
            if (allWithinBounds) {
                // ALIGN_BASELINE puts the image on the text baseline; SPAN_EXCLUSIVE_EXCLUSIVE
                // keeps text inserted at either edge outside the span.
                ImageSpan imageSpan = new ImageSpan(context, R.mipmap.space, ImageSpan.ALIGN_BASELINE);
                text.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result = true;
            }
        }
        return result;
    }

    private static Spannable buildSpannable(Context context, CharSequence text) {
        Spannable spannable = FACTORY.newSpannable(text);
        addImageSpans(context, spannable);
        return spannable;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        text = buildSpannable(getContext(), text);
        // The caller's BufferType is ignored, because the image spans need a Spannable buffer.
        super.setText(text, BufferType.SPANNABLE);
    }
}
