package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs
import kotlin.math.sign

/**
 * description: ViewPager2 嵌套解决侧滑冲突
 */
class NestedScrollableHost : FrameLayout {

    /**
     * The platform touch slop for this device, in pixels.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var lastX = 0f
    private var lastY = 0f

    // Get the nearest parent view pager
    private val parentViewPager: ViewPager2?
        get() {
            // Walks up all ancestors and returns the nearest ViewPager2, so with nested pagers the
            // inner one is used.
            var v = parent

            while (v != null) {
                if (v is ViewPager2)
                    return v

                v = v.getParent()
            }

            return null
        }

    /**
     * Only the first child is checked for scrollability.
     */
    private val child: View?
        get() = if (childCount > 0) getChildAt(0) else null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Returns true if the child can scroll against the direction of [delta] in the given [orientation].
     *
     * @param delta  Finger movement; the opposite of its sign is the scroll direction checked.
     */
    private fun canScrollInDirection(orientation: Int, delta: Float): Boolean {
        // The finger direction is inverted. For example, delta 12 gives d = -1. A delta of 0 gives
        // d = 0.
        val d = -sign(delta).toInt()
        return when (orientation) {
            // 0 and 1 are ViewPager2.ORIENTATION_HORIZONTAL and ORIENTATION_VERTICAL.
            0 -> child?.canScrollHorizontally(d) ?: false
            1 -> child?.canScrollVertically(d) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // This only toggles the parent's disallow flag. Whether to intercept is left to super.
        handleInterceptTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }


    /**
     * Decides whether the parent ViewPager2 may intercept the touch events,
     * based on the gesture direction and whether the child can scroll that way.
     */
    private fun handleInterceptTouchEvent(e: MotionEvent) {
        // Without a ViewPager2 ancestor, nothing is changed.
        val orientation = parentViewPager?.orientation ?: return

        // Early return if child can't scroll in same direction as parent
        if (!canScrollInDirection(orientation, -1f) &&
            !canScrollInDirection(orientation, 1f)) {
            return
        }

        // The parent is blocked from the first event, so it cannot take the gesture before the
        // direction is known.
        if (e.action == MotionEvent.ACTION_DOWN) {
            lastX = e.x
            lastY = e.y
            // 禁止父ViewPager2拦截事件
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            // Both distances are measured from the down point, because lastX and lastY update only
            // on ACTION_DOWN.
            val dx = e.x - lastX
            val dy = e.y - lastY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // assuming ViewPager2 touch-slop is 2x touch-slop of child
            val scaledDx = abs(dx) * if (isVpHorizontal) .5f else 1f
            // The movement along the pager is halved. For example, with a horizontal pager and a
            // slop of 8, dx = 10 gives 5 (undecided), while dx = 20 gives 10 (decided).
            val scaledDy = abs(dy) * if (isVpHorizontal) 1f else .5f

            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // True when the larger movement is across the pager's orientation.
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    // Gesture is perpendicular, allow all parents to intercept
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    if (canScrollInDirection(orientation, if (isVpHorizontal) dx else dy)) {
                        // Gesture is parallel and the child can scroll, disallow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // Child can't scroll in this direction, allow parents to intercept
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }
}
