/*
 * Every dp variant ends in toPx, which scales by the metrics' density and adds 0.5 before
 * truncating, so positive values round to the nearest pixel: at density 2.75, 10dp gives 27.5 +
 * 0.5, so 28px. The sp variants scale through TypedValue, which also applies the user's font
 * scale, and sp2px rounds the same way.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp / sp to pixel conversions. The context-free variants use the system display metrics.
 */
public class DensityUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Negative values round up instead of away from zero: -0.6 plus 0.5 truncates to 0.
     */
    private static int toPx(DisplayMetrics dm, float dp) {
        return (int) (dp * dm.density + 0.5f);
    }

    public static int dp2px(float dp) {
        return toPx(metrics(), dp);
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return toPx(context.getResources().getDisplayMetrics(), dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static float sp(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp(context, sp) + 0.5f);
    }
}
