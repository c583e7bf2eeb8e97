/*
 * Draws a row of equal-sized dots and fills the current one with the opaque paint. setPointCount
 * sets how many dots there are and triggers a re-measure, and setCurrentPoint moves the highlight
 * within that range. bindViewPager registers a page-change listener that drives the PageControl
 * passed to it, which need not be this one, and forwards every event to an optional outer
 * listener. Set the dot count before binding, because the initial setCurrentPoint is ignored while
 * the count is zero.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 页码指示点：setPointCount 设置点数，bindViewPager 后随 ViewPager 翻页高亮当前点。
 */
public class PageControl extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pointCount;
    private int currentPoint;

    public PageControl(Context context) {
        this(context, null);
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unselected dots use white at alpha 0x66 (translucent), and the selected dot uses opaque
        // white.
        normalPaint.setColor(0x66FFFFFF);
        selectedPaint.setColor(0xFFFFFFFF);
    }

    public void setPointCount(int count) {
        // A negative count becomes zero. If the count shrinks below the highlighted dot, the
        // highlight moves back to the first dot.
        pointCount = Math.max(count, 0);
        if (currentPoint >= pointCount) {
            currentPoint = 0;
        }
        // The measured width depends on the count, so a re-layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setCurrentPoint(int index) {
        // An out-of-range index is ignored and the highlight stays where it was.
        if (index < 0 || index >= pointCount) {
            return;
        }
        currentPoint = index;
        invalidate();
    }

    /**
     * 翻页时更新 control 的当前点，并把翻页事件转给 listener（可为 null）
     */
    public void bindViewPager(ViewPager viewPager, PageControl control, ViewPager.OnPageChangeListener listener) {
        // Syncs the control with the pager's page at bind time, before any page change happens.
        control.setCurrentPoint(viewPager.getCurrentItem());
        // Each call adds another listener, so binding the same pager twice updates the control
        // twice per page change.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                control.setCurrentPoint(position);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private float pointRadius() {
        // The radius is 3dp, converted to pixels by screen density.
        return 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float radius = pointRadius();
        // The width is n diameters plus n - 1 one-diameter gaps. At density 2 (radius 6), five
        // dots give 60 + 48 = 108 pixels plus padding.
        int width = (int) (pointCount * radius * 2 + Math.max(pointCount - 1, 0) * radius * 2)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most size from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pointCount == 0) {
            return;
        }
        float radius = pointRadius();
        // 点与点间隔一个直径，整体水平居中
        float totalWidth = pointCount * radius * 2 + (pointCount - 1) * radius * 2;
        // Centres the whole row in the view's width. With width 200 and total 108, the first
        // centre is at 46 + 6 = 52.
        float x = (getWidth() - totalWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pointCount; i++) {
            canvas.drawCircle(x, y, radius, i == currentPoint ? selectedPaint : normalPaint);
            // Each step is one diameter plus one gap, which is four radii.
            x += radius * 4;
        }
    }
}
