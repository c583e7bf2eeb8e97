package cn.edu.garmero.wordsnet_d.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for the game screens' image buttons.
 */
public class ImageViewHelper {
    /**
     * Grows the view by the given factor while a finger is down on it and shrinks it back on
     * release or cancel; the touch still reaches the view's own click handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setPressScale(View view, final float scale) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                    break;
            }
            return false;
        });
    }
}
