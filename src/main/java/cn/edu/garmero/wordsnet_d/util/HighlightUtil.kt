/*
 * Styles every run of ASCII letters in a mixed text, such as English words inside Chinese, and
 * puts the result on a TextView. The regex marks each run; each match then gets an absolute size
 * span and, if asked, bold and underline spans over the same range.
 */
package cn.edu.garmero.wordsnet_d.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import java.util.regex.Pattern

object HighlightUtil {
    /**
     * 将正文中匹配 ([a-zA-Z]+) 的字段设为 size 大小，isBold 时同时加粗，underline 时加下划线，显示到 textView
     */
    fun setHighlightText(text: String?, textView: TextView, size: Float = 17f,
                         isBold: Boolean = false, underline: Boolean = false) {

        // Null or empty text is set as it is, with no spans.
        if (text == null || text.isEmpty()) {
            textView.text = text
            return
        }

        // Example: in "苹果 apple" the one match covers indices 3 to 8, so only "apple" gets the
        // spans.
        val pattern = Pattern.compile("([a-zA-Z]+)")
        val matcher = pattern.matcher(text)
        if (matcher.groupCount() == 0) {
            textView.text = text
            return
        }

        val spanText = SpannableString(text)
        while (matcher.find()) {
            if (isBold) {
                // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at a match's start take on its
                // style, but not text inserted at its end.
                spanText.setSpan(StyleSpan(Typeface.BOLD), matcher.start(),
                        matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            if (underline) {
                spanText.setSpan(UnderlineSpan(), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // size is in dp and DensityUtil.dp2px turns it into pixels, since AbsoluteSizeSpan
            // with one argument takes pixels.
            spanText.setSpan(AbsoluteSizeSpan(DensityUtil.dp2px(size)),
                    matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        textView.text = spanText
    }
}
