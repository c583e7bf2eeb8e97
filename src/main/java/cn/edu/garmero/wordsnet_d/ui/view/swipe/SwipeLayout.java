/*
 * Lays the first child under the second and opens it by shifting the second child sideways by the
 * first child's width. opened and dragEdge decide the shift, and layoutSurface applies it after
 * each state change and after every layout. Gestures only look at the horizontal distance between
 * down and up, so the surface jumps open or closed on release and does not follow the finger. A
 * swipe does nothing until an edge is set, and close() clears the edge again.
 */
package cn.edu.garmero.wordsnet_d.ui.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑露出操作按钮的布局：第一个子 View 为底部的操作区，第二个子 View 为上层内容。
 * setDragEdge 指定操作区所在的边；打开时内容向另一侧平移操作区的宽度。
 * setFlag(true) 打开（需已设置边），close() 收起并清除边；setSwipeEnabled 控制能否用手指横向拖动。
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Left, Right
    }

    private DragEdge dragEdge;
    private boolean swipeEnabled = true;
    private boolean opened;
    private float downX;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEdge(DragEdge edge) {
        dragEdge = edge;
        layoutSurface();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * @param open true 时露出操作区（未设置边时不动），false 时收起
     */
    public void setFlag(boolean open) {
        // Opening with no edge set leaves the layout closed.
        opened = open && dragEdge != null;
        layoutSurface();
    }

    public void close() {
        opened = false;
        // Clearing the edge also disables swipe gestures until setDragEdge is called again.
        dragEdge = null;
        layoutSurface();
    }

    private View getSurfaceView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getActionWidth() {
        View bottom = getChildCount() > 0 ? getChildAt(0) : null;
        // The width is 0 before the first layout, so the open offset is 0 until then.
        return bottom == null ? 0 : bottom.getWidth();
    }

    private void layoutSurface() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        float offset = 0;
        if (opened && dragEdge != null) {
            // For the Right edge, the surface moves left by the action width, for example -160 for
            // a 160-pixel action area.
            offset = dragEdge == DragEdge.Right ? -getActionWidth() : getActionWidth();
        }
        surface.setTranslationX(offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shift is applied again after layout, once the action area's real width is known.
        layoutSurface();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The decision is made only on release. The down position is recorded even while swiping
        // is disabled.
        if (swipeEnabled && dragEdge != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            // 向操作区方向的反方向滑动超过操作区一半宽度即打开，反向滑动则收起
            float threshold = getActionWidth() / 2f;
            // With an action width of 160 the threshold is 80. For the Right edge, dx -100 opens,
            // dx +100 closes, and anything in between leaves the state unchanged.
            if (dragEdge == DragEdge.Right ? dx < -threshold : dx > threshold) {
                opened = true;
                layoutSurface();
            } else if (dragEdge == DragEdge.Right ? dx > threshold : dx < -threshold) {
                opened = false;
                layoutSurface();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        // Events always go on to the children, so taps on the content and on the action buttons
        // still arrive.
        return super.dispatchTouchEvent(ev);
    }
}
