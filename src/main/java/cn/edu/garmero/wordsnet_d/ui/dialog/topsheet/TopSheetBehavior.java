/*
 * Pins a view to the top of a CoordinatorLayout and lets it be dragged up and down with a
 * ViewDragHelper. onLayoutChild derives three tops from the laid-out sheet: expanded, where the
 * parent placed it; collapsed, with peekHeight of it showing; and hidden, its full height above
 * expanded. The touch methods feed events to the helper, and the callback clamps movement and
 * picks a target top on release. SettleRunnable then animates to that top frame by frame and calls
 * onHidden when a hide finishes, after which no further drag is captured.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog.topsheet;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * 顶部弹层的 Behavior，对应 BottomSheetBehavior：
 * 弹层贴在父布局顶部，peekHeight 为露出的最大高度（超出部分从上方收起）；
 * 可拖动时，若可收起，向上拖过一半或快速上滑则收起并通知 {@link #setOnHiddenListener}，否则回弹。
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /** 上滑速度超过该值（px/s）视为快速收起 */
    private static final float HIDE_FLING_VELOCITY = 1000f;

    /**
     * Pixels of the sheet left showing when collapsed; zero or less shows the whole sheet.
     */
    private int peekHeight;
    private boolean draggable = true;
    private boolean hideable = true;
    private Runnable onHiddenListener;

    private ViewDragHelper dragHelper;
    /** 完全展开时弹层的 top */
    private int expandedTop;
    /** 按 peekHeight 露出时弹层的 top */
    private int collapsedTop;
    /**
     * Height from the last layout; it is also the drag range and the distance from expanded to
     * hidden.
     */
    private int sheetHeight;
    /**
     * Set only by onHidden; after that, tryCaptureView refuses every drag.
     */
    private boolean hidden;

    public int getPeekHeight() {
        return peekHeight;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setOnHiddenListener(Runnable listener) {
        onHiddenListener = listener;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // Read before the parent lays the child out again, because that layout resets the top.
        int savedTop = child.getTop();
        boolean laidOut = ViewCompat.isLaidOut(child);
        parent.onLayoutChild(child, layoutDirection);
        expandedTop = child.getTop();
        sheetHeight = child.getHeight();
        // With height 800 and peek 300, visible is 300 and collapsedTop lies 500 px above
        // expandedTop; with peek 0 the two tops coincide.
        int visible = peekHeight > 0 ? Math.min(peekHeight, sheetHeight) : sheetHeight;
        collapsedTop = expandedTop - (sheetHeight - visible);
        if (dragHelper == null) {
            // Created lazily because it needs the parent, which is known only at layout.
            dragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        // 首次布局放在收起位置，之后保持拖动后的位置
        int targetTop = laidOut ? savedTop : collapsedTop;
        ViewCompat.offsetTopAndBottom(child, targetTop - child.getTop());
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent ev) {
        if (!draggable || dragHelper == null || !child.isShown()) {
            return false;
        }
        // A down event outside the sheet is not intercepted, so it reaches the views below, such
        // as the dialog's outside-touch view.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !parent.isPointInChildBounds(child, (int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent ev) {
        if (!draggable || dragHelper == null || !child.isShown()) {
            return false;
        }
        // Consumes every event while dragging is allowed, so the helper sees the whole gesture.
        dragHelper.processTouchEvent(ev);
        return true;
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return draggable && !hidden;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // The top ranges from fully above the expanded position down to expandedTop and no
            // lower, so the sheet cannot be pulled beyond its full height.
            return Math.max(expandedTop - sheetHeight, Math.min(top, expandedTop));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A non-zero range lets the helper capture drags that start on clickable children.
            return sheetHeight;
        }

        @Override
        public void onViewReleased(@NonNull View child, float xvel, float yvel) {
            int top = child.getTop();
            int target;
            int hiddenTop = expandedTop - sheetHeight;
            // 可收起时，快速上滑，或越过收起位置与完全隐藏位置的中点，则收起
            boolean hide = hideable && (yvel < -HIDE_FLING_VELOCITY || top < (collapsedTop + hiddenTop) / 2);
            if (hide) {
                target = hiddenTop;
            } else if (Math.abs(top - collapsedTop) <= Math.abs(top - expandedTop)) {
                target = collapsedTop;
            } else {
                target = expandedTop;
            }
            // True means an animation is needed and SettleRunnable drives it; false means the
            // sheet is already at the target, so a hide completes at once.
            if (dragHelper.settleCapturedViewAt(child.getLeft(), target)) {
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, hide));
            } else if (hide) {
                onHidden();
            }
        }
    };

    private void onHidden() {
        hidden = true;
        if (onHiddenListener != null) {
            onHiddenListener.run();
        }
    }

    private class SettleRunnable implements Runnable {
        private final View view;
        private final boolean hide;

        SettleRunnable(View view, boolean hide) {
            this.view = view;
            this.hide = hide;
        }

        @Override
        public void run() {
            // Reposts itself each frame until settling ends, and reports a hide only then.
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else if (hide) {
                onHidden();
            }
        }
    }
}
