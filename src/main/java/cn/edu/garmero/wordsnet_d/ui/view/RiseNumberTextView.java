/*
 * Counts the text up from 0 to the value stored by riseTo, over one second, each time start is
 * called, then calls the stored callback. Every start builds a new animator, separate from any
 * earlier one.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.edu.garmero.wordsnet_d.listener.AnimationEndCallback;

/**
 * A number that counts up from 0 to the one riseTo gives once start is called, and then tells the
 * callback.
 */
public class RiseNumberTextView extends AppCompatTextView {
    private static final long RISE_MILLIS = 1000;
    private int number;
    private AnimationEndCallback callback;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void riseTo(int number, AnimationEndCallback callback) {
        this.number = number;
        this.callback = callback;
    }

    public void start() {
        // No interpolator is set, so ValueAnimator's default ease-in-out timing applies.
        ValueAnimator animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(RISE_MILLIS);
        animator.addUpdateListener(animation -> setText(String.valueOf(animation.getAnimatedValue())));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A null callback is allowed. The count still runs and nothing is notified.
                if (callback != null) callback.onAnimationEnd();
            }
        });
        animator.start();
    }
}
