/*
 * Draws a rounded track and a filled share of it, with a "days/total" label right-aligned after
 * it, all in the theme's primary colour. updateProgress clamps its inputs and requests a redraw.
 * onDraw measures the label first, then gives the bar whatever width is left of the label and a
 * half-text-size gap.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.edu.garmero.wordsnet_d.R;

/**
 * 连续打卡进度条：按 已打卡天数/目标天数 填充，并在右侧显示 “天数/目标”。
 */
public class PunchSlamProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int total;
    private int days;

    public PunchSlamProgressView(Context context) {
        this(context, null);
    }

    public PunchSlamProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // colorPrimary is read from the context's theme, so the colours follow the activity's
        // theme.
        int primary = resolveColor(context, R.attr.colorPrimary);
        progressPaint.setColor(primary);
        trackPaint.setColor(primary);
        // setAlpha must come after setColor, because setColor takes the alpha from the colour. The
        // result is a faint track under the full-colour progress.
        trackPaint.setAlpha(0x33);
        textPaint.setColor(primary);
        // With right alignment, the x passed to drawText is the label's right edge, which is the
        // padded right side of the view.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    private static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * @param total 目标天数
     * @param days  已连续打卡天数，超过目标时按目标显示
     */
    public void updateProgress(int total, int days) {
        this.total = Math.max(total, 0);
        // days is kept within 0..total, so updateProgress(7, 10) draws 7/7 with a full bar.
        this.days = Math.max(0, Math.min(days, this.total));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String label = days + "/" + total;
        float textWidth = textPaint.measureText(label);
        float gap = textPaint.getTextSize() / 2;
        // The bar is as tall as the text size, but never taller than the view.
        float barHeight = Math.min(getHeight(), textPaint.getTextSize());
        float top = (getHeight() - barHeight) / 2f;
        // The bar ends half a text size to the left of the label.
        float right = getWidth() - getPaddingRight() - textWidth - gap;
        float left = getPaddingLeft();
        float radius = barHeight / 2f;
        rect.set(left, top, right, top + barHeight);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Skips the fill when it would be empty, and keeps total = 0 out of the division below.
        if (total > 0 && days > 0) {
            // The fill keeps the bar's left edge and scales its width. Left 0, right 200, 3 of 7
            // days gives a right edge of about 85.7.
            rect.right = left + (right - left) * days / total;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
        // vertically on the view's midline.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(label, getWidth() - getPaddingRight(), baseline, textPaint);
    }
}
