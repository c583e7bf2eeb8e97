package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sizes a question line so that it fits: from 22sp down to 14sp, in 1sp steps, until the text
 * takes at most two lines of the screen's width.
 */
public class TextSizeAdjuster {
    private static final float MAX_SP = 22f;
    private static final float MIN_SP = 14f;
    private static final int MAX_LINES = 2;

    public static void adjust(Context context, TextView textView) {
        String text = textView.getText().toString();
        float width = context.getResources().getDisplayMetrics().widthPixels
                - textView.getPaddingLeft() - textView.getPaddingRight();
        Paint paint = new Paint(textView.getPaint());
        float sp = MAX_SP;
        paint.setTextSize(DensityUtil.sp(context, sp));
        while (sp > MIN_SP && paint.measureText(text) > width * MAX_LINES) {
            sp -= 1f;
            paint.setTextSize(DensityUtil.sp(context, sp));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
