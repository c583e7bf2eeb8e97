/*
 * Full-screen container that scrolls its own content when dragged, so the screen can be swiped
 * away to the right, upward or downward, or pulled down to reveal a search header.
 * onInterceptTouchEvent leaves sideways swipes to the registered ViewPager, except past its first
 * or last page, and takes every vertical swipe. onTouchEvent then locks the gesture to one axis
 * and scrolls with scrollBy. On release, handleFling either starts an OverScroller fling, which
 * computeScroll drives and then settles, or settles at once to 0, the full width or the full
 * height. Settling at a far edge is reported through ScrollOutListener after a 200 ms delay.
 */
package cn.edu.garmero.wordsnet_d.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

public class LockScreenRootView extends RelativeLayout {

    private ViewPager viewPager;
    private SearchBarView header;
    private float touchDownX;
    private float touchDownY;
    private float currentX;
    private float currentY;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int touchSlop;

    private ScrollOutListener scrollOutListener;
    /**
     * Axis chosen for the current gesture. It stays -1 until a move passes touchSlop, then stays
     * fixed until ACTION_UP or ACTION_CANCEL resets it.
     */
    private int lockedAxis = -1; // 0 X轴 1 Y轴
    /**
     * Finger Y where the downward header pull began. A value of -1 means no pull is in progress,
     * and animateHeaderClose puts it back to -1.
     */
    private float pullStartY = -1;

    public LockScreenRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * The horizontal fling range is 0 to the view width. The vertical range is 0 to 0 unless the
     * content is already scrolled down, in which case it is 0 to the height, so a fling never
     * drives content into negative scroll.
     */
    private void fling(int velocityX, int velocityY) {
        int y1 = 0;
        if (getScrollY() > 0)
            y1 = getHeight();
        scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY,
                0, getWidth(), 0, y1);
        invalidate();
    }

    /**
     * 初始化
     */
    private void init() {
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        scroller = new OverScroller(getContext());
        // The paging touch slop is the threshold for intercepting and for locking an axis, and it
        // is also the resistance taken off the first drag step.
        touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
    }

    /**
     * 获取速度追踪器对象
     */
    private VelocityTracker getVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    private void resetLockedAxis() {
        lockedAxis = -1;
    }

    /**
     * 释放速度追踪器对象
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Called on every release and cancel. It clears pullStartY first. If the header was pulled to
     * its full height, this counts as a scroll out of the top, and the header then shrinks back to
     * 0 over 200 ms.
     */
    private void animateHeaderClose() {
        pullStartY = -1;
        if (header == null) {
            return;
        }
        int currentHeight = header.getLayoutParams().height;
        if (currentHeight == header.getMaxHeight()) {
            notifyScrollOutTop();
        }
        final ValueAnimator anim = ValueAnimator.ofInt(currentHeight, 0);
        anim.addUpdateListener(animation -> header.setCurrentHeight((Integer) anim.getAnimatedValue()));
        anim.setDuration(200);
        anim.start();
    }

    private void notifyScrollOutBottom() {
        // The 200 ms delay matches the settle animation, so the listener is called once the
        // content has slid off. The listener is read when the delayed task runs, so clearing it
        // beforehand drops the call.
        postDelayed(() -> {
            if (scrollOutListener != null)
                scrollOutListener.onScrollOut(false, false, true);
        }, 200);
    }

    private void notifyScrollOutRight() {
        postDelayed(() -> {
            if (scrollOutListener != null)
                scrollOutListener.onScrollOut(false, true, false);
        }, 200);
    }

    private void notifyScrollOutTop() {
        postDelayed(() -> {
            if (scrollOutListener != null)
                scrollOutListener.onScrollOut(true, false, false);
        }, 200);
    }

    /**
     * 平移抵达边界值处理
     */
    private boolean settleHorizontal() {

        // Picks the nearest stop: past half the width goes to the width and reports a scroll out
        // to the right, past minus half goes to minus the width, and anything else returns to 0.
        // With width 1080, scrollX 600 settles at 1080 and scrollX 300 settles at 0. Returns true
        // only when an animation was started.
        int dx = 0;
        if (getScrollX() > getWidth() / 2) {
            dx = getWidth();
            notifyScrollOutRight();
        } else if (getScrollX() < -getWidth() / 2) {
            dx = -getWidth();
        }

        if (getScrollX() != dx) {
            ObjectAnimator anim = ObjectAnimator.ofInt(this, "scrollX", dx);
            anim.setDuration(200);
            anim.start();
            return true;
        }
        return false;
    }

    /**
     * Same rule on the vertical axis, and both far edges are reported here: the full height as a
     * scroll out of the bottom, and minus the height as a scroll out of the top.
     */
    private boolean settleVertical() {
        int dy = 0;
        if (getScrollY() > getHeight() / 2) {
            dy = getHeight();
            notifyScrollOutBottom();
        } else if (getScrollY() < -getHeight() / 2) {
            dy = -getHeight();
            notifyScrollOutTop();
        }

        if (getScrollY() != dy) {
            ObjectAnimator anim = ObjectAnimator.ofInt(this, "scrollY", dy);
            anim.setDuration(200);
            anim.start();
            return true;
        }
        return false;
    }

    private void abortFling() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    /**
     * Vertical settling runs only when the horizontal step had nothing to animate, so one release
     * never starts two scroll animations.
     */
    private void settle() {
        if (!settleHorizontal()) {
            settleVertical();
        }
    }

    /**
     * Created lazily on the first pull, at full width and height 0. Its maximum is two fifths of
     * the view width, for example 432 for a width of 1080.
     */
    private void ensureHeader() {
        if (header != null) {
            return;
        }
        header = new SearchBarView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        header.setLayoutParams(lp);
        header.setMaxHeight(getWidth() * 2 / 5);
        addView(header);
    }

    private void handleFling(int velocityX, int velocityY) {
        // Velocities arrive with the tracker's sign flipped, so a positive value means toward
        // larger scroll values. A fling that pushes further past a limit just settles, and so does
        // one at or below minFlingVelocity on both axes. Otherwise the horizontal component wins
        // and only one axis is flung.
        if ((getScrollX() >= getWidth() && velocityX > 0)
                || (getScrollX() <= 0 && velocityX < 0)
                || (getScrollY() >= getHeight() && velocityY > 0)
                || (getScrollY() <= -getHeight() && velocityY < 0)) {
            settle();
        } else if (Math.abs(velocityX) > minFlingVelocity) {
            fling(velocityX, 0);
        } else if (Math.abs(velocityY) > minFlingVelocity) {
            fling(0, velocityY);
        } else {
            settle();
        }
    }

    private void updateHeader() {
        // Header height is how far the finger has travelled below pullStartY. On the move that
        // sets pullStartY it is 0, and after a further 150 px down it is 150.
        int h = (int) (currentY - pullStartY);
        ensureHeader();
        if (header != null) {
            header.setCurrentHeight(h);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // On each frame while the OverScroller runs, the content follows it. When the second
        // computeScrollOffset reports the fling done, settle snaps to 0 or a far edge.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (!scroller.computeScrollOffset()) {
                //Fling结束处理
                settle();
            }
        }
    }

    public void clearScrollOutListener() {
        this.scrollOutListener = null;
    }

    public void resetScroll() {
        scrollTo(0, 0);
    }

    /**
     * 拦截事件处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Needs a ViewPager with an adapter set. Without a ViewPager, nothing is intercepted here.
        if (viewPager != null) {
            int PageCount = viewPager.getAdapter().getCount();
            int CurrentIndex = viewPager.getCurrentItem();
            currentX = ev.getX();
            currentY = ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = currentX;
                    touchDownY = currentY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float diffX = touchDownX - currentX;
                    float diffY = touchDownY - currentY;
                    float absX = Math.abs(diffX);
                    float absY = Math.abs(diffY);
                    // Only movement beyond touchSlop counts. The dominant axis decides between
                    // handing the swipe to the pager and taking it here, and a diffX below 0 means
                    // the finger moved right.
                    if (absX > touchSlop || absY > touchSlop) {
                        if (absX > absY) {
                            if (CurrentIndex == 0 && diffX < 0) {
                                return true;//首页向右滑动时拦截
                            }
                            if (CurrentIndex == PageCount - 1 && diffX > 0) {
                                return true;//末页向左滑动时拦截
                            }
                            return super.onInterceptTouchEvent(ev);//其余左右滑动交给ViewPager
                        } else {
                            return true;//上下滑动拦截
                        }
                    }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaching this method, including the moves after an interception, feeds the
        // velocity tracker that ACTION_UP reads.
        getVelocityTracker().addMovement(event);
        currentX = event.getX();
        currentY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                abortFling();
                touchDownX = currentX;
                touchDownY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                //移动X与Y的预测距离
                float moveXDistance = touchDownX - currentX;
                float moveYDistance = touchDownY - currentY;

                // The first move past the slop only chooses the axis; nothing scrolls on that
                // event.
                if (lockedAxis < 0) {
                    float adX = Math.abs(moveXDistance);
                    float adY = Math.abs(moveYDistance);
                    if (adX > touchSlop || adY > touchSlop) {
                        lockedAxis = adX > adY ? 0 : 1;
                    }
                } else {
                    if (lockedAxis == 0) {
                        //左右滑动
                        touchDownX = currentX;
                        // Because the anchor is reset on each move, moveXDistance is the step
                        // since the last event. While the content is still at rest and the step is
                        // leftward, touchSlop is subtracted: with a slop of 16, a 20 px step
                        // scrolls 4 px and a 10 px step scrolls nothing.
                        if (getScrollX() == 0 && moveXDistance > 0) {
                            //刚开始拖拽对比touchslop调整阻力增加值
                            moveXDistance -= touchSlop;
                        }

                        //预测滑动距离合适则执行滚动
                        if (getScrollX() + moveXDistance > 0) {
                            // A step is applied only if it leaves scrollX above 0, so dragging
                            // right past the start does nothing.
                            scrollBy((int) moveXDistance, 0);
                        }

                    } else {
                        //上下滑动
                        touchDownY = currentY;
                        // As on the X axis, the anchor is reset so moveYDistance is a per-event
                        // step. At rest, the slop is taken off in whichever direction the finger
                        // moves.
                        if (getScrollY() == 0) {
                            //刚开始拖拽对比touchslop调整阻力增加值
                            if (moveYDistance > 0) {
                                moveYDistance -= touchSlop;
                            } else {
                                moveYDistance += touchSlop;
                            }
                        }

                        // A step that keeps scrollY above 0 scrolls the content, unless a header
                        // pull is already running; in that case the header keeps following the
                        // finger.
                        if (getScrollY() + moveYDistance > 0) {
                            //继续下拉
                            if (pullStartY > 0) {
                                updateHeader();
                            } else {
                                scrollBy(0, (int) moveYDistance);
                            }
                        } else {
                            // Otherwise the finger is pulling down from the top. The content stays
                            // put, the pull start is fixed on the first such move, and the header
                            // grows from there.
                            if (pullStartY < 0) {
                                pullStartY = currentY;
                            }
                            updateHeader();
                        }

                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // Velocity is measured in pixels per second, capped at the system maximum.
                getVelocityTracker().computeCurrentVelocity(1000, maxFlingVelocity);
                // A gesture that never locked an axis is handled as vertical.
                if (lockedAxis == 0) {
                    handleFling(-(int) getVelocityTracker().getXVelocity(), 0);
                } else {
                    handleFling(0, -(int) getVelocityTracker().getYVelocity());
                }

                animateHeaderClose();

                resetLockedAxis();
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture jumps straight back to the origin, with no animation and no
                // notification.
                scrollTo(0, 0);
                animateHeaderClose();
                resetLockedAxis();
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    public void setScrollOutListener(ScrollOutListener scrollOutListener) {
        this.scrollOutListener = scrollOutListener;
    }

    public interface ScrollOutListener {
        //滑出屏幕后, 滑动停止时通知
        void onScrollOut(boolean scrollOutTop, boolean scrollOutRight, boolean scrollOutBottom);
    }
}
