/*
 * Attaches shared click and touch behaviour to views. A debounce wrapper drops clicks that come
 * too soon after the last handled one, and one shared touch listener dims a view while it is
 * pressed. The bulk helpers apply the feedback or a single click listener to several views at
 * once.
 */
package cn.edu.garmero.wordsnet_d.util

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

/**
 * 统一的点击防抖与按压反馈工具。
 */
object ClickUtils {

    /**
     * 为 View 设置带防抖的点击事件。
     *
     * @param interval 允许的最小点击间隔，单位毫秒，默认 600ms。
     */
    fun View.setDebouncedClick(interval: Long = 600L, action: () -> Unit) {
        setOnClickListener(DebouncedClickListener(interval, action))
    }

    /**
     * One listener instance is shared by every view, and it replaces any touch listener the view
     * had before.
     */
    private val touchListener = View.OnTouchListener { v: View, event: MotionEvent ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> v.alpha = 1f
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still runs.
        false
    }

    /**
     * 为 View 添加统一的按压反馈（alpha 变化）。
     */
    @JvmStatic
    fun applyTouchFeedback(view: View) {
        view.setOnTouchListener(touchListener)
    }

    @JvmStatic
    fun applyTouchFeedbackAll(vararg args: View) {
        for (arg in args) applyTouchFeedback(arg)
    }

    @JvmStatic
    fun setClickListenerAll(listener: View.OnClickListener?, vararg views: View) {
        for (v in views) {
            v.setOnClickListener(listener)
        }
    }

    private class DebouncedClickListener(
        private val interval: Long,
        private val action: () -> Unit
    ) : View.OnClickListener {
        /**
         * Starts at 0, so the first click passes once uptime exceeds the interval; each view gets
         * its own listener and clock.
         */
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            val current = SystemClock.elapsedRealtime()
            if (current - lastClickTime < interval) return
            action()
            // The time is taken after action() returns, so the gap counts from the end of the
            // action: with 600 ms, an action running from 1000 to 1100 blocks clicks until 1700.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
