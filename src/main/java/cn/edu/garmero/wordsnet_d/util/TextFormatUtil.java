package cn.edu.garmero.wordsnet_d.util;

import android.text.Html;

/**
 * Formats server texts for display.
 */
public class TextFormatUtil {

    /** Decodes HTML entities and markup of the text and trims it; null gives "". */
    public static String format(String text) {
        if (text == null) {
            return "";
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
