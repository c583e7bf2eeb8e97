package cn.edu.garmero.wordsnet_d.util;

import android.view.View;

/** Shows views that a layout may hold back. */
public class ViewVisibilityUtil {

    private ViewVisibilityUtil() {
    }

    /** Makes each of the views (nulls skipped) visible. */
    public static void updateViews(View[] views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
