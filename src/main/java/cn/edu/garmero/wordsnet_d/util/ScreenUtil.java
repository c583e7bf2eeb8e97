package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Window;

/**
 * Screen size in pixels, from the system display metrics.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * Height of the status bar: the system dimension when present, else the top of the window's
     * visible frame.
     */
    public static int getStatusBarHeight(Window window) {
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        }
        Rect frame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
}
