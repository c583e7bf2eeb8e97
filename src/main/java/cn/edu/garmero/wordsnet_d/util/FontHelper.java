/*
 * A lazily created singleton loads the phonetic typeface once, through the application context so
 * no activity is kept, and applyFont sets that shared typeface on each given text view.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cn.edu.garmero.wordsnet_d.R;

/**
 * Gives phonetic text the phonetic font (res/font/phonetic), loaded once for the app.
 */
public class FontHelper {
    private static FontHelper instance;
    private final Typeface phoneticTypeface;

    private FontHelper(Context context) {
        phoneticTypeface = ResourcesCompat.getFont(context.getApplicationContext(), R.font.phonetic);
    }

    /**
     * Synchronized so two threads can't both load the font; any context passed after the first
     * call is ignored.
     */
    public static synchronized FontHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FontHelper(context);
        }
        return instance;
    }

    public void applyFont(TextView textView) {
        textView.setTypeface(phoneticTypeface);
    }
}
