/*
 * Animates the shown text through integers from 0 to a stored target with a decelerating
 * ValueAnimator. setNumber only stores the target and the listener, and start runs the count, so
 * the order is setNumber then start. A start while a count is running cancels the old animator.
 * The listener fires only when a count finishes on its own, never after a cancel from restart or
 * detach.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import cn.edu.garmero.wordsnet_d.listener.ReloadListener;

/**
 * 数字从 0 逐渐增长到目标值的 TextView。先 {@link #setNumber} 再 {@link #start}，
 * 增长结束后回调 ReloadListener.onReload。
 */
public class RiseNumTextView extends AppCompatTextView {

    private static final long DURATION = 1000L;

    private int number;
    private ReloadListener finishListener;
    private ValueAnimator animator;

    public RiseNumTextView(Context context) {
        super(context);
    }

    public RiseNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param number   增长的目标值
     * @param listener 增长结束时的回调，可为 null
     */
    public void setNumber(int number, ReloadListener listener) {
        // Nothing is displayed until start is called.
        this.number = number;
        this.finishListener = listener;
    }

    public void start() {
        // Cancelling the old animator stops two counts writing the text at once. Its own cancel
        // flag keeps its listener from reporting.
        if (animator != null) {
            animator.cancel();
        }
        // A negative target counts down from 0. A target of 0 just shows "0".
        animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> setText(String.valueOf(animation.getAnimatedValue())));
        animator.addListener(new AnimatorListenerAdapter() {
            // There is one flag per start. Android's cancel also calls onAnimationEnd, and this
            // flag keeps that end from reporting.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && finishListener != null) {
                    finishListener.onReload();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops text updates and the finish callback once the view leaves its window.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
