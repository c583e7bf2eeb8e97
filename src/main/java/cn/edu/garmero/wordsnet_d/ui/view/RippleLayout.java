package cn.edu.garmero.wordsnet_d.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle that grows from the centre of this view to the ripple radius and fades, drawn behind
 * a tapped calendar day. start() runs it once; reset() stops it and clears the circle.
 */
public class RippleLayout extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rippleRadius;
    private float radius;
    private ValueAnimator animator;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x9e, 0xd8, 0xb4));
    }

    public void setmRippleRadius(int rippleRadius) {
        this.rippleRadius = rippleRadius;
    }

    public void start() {
        reset();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            radius = rippleRadius / 2f * f;
            paint.setAlpha((int) (255 * (1 - f * 0.6f)));
            invalidate();
        });
        animator.start();
    }

    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        radius = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
