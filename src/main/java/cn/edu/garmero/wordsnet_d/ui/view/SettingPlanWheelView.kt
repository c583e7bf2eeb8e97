/*
 * Shows a scrolling picker of count rows, each paired with a day value, padded with offset blank
 * views above and below. It snaps to whole rows and reports the row in the middle. onSizeChanged
 * divides the height by 2 * offset + 1 to get itemHeight; while itemHeight is 0, snapping and
 * highlighting do nothing. After a touch is released, scrollerTask polls scrollY every 50 ms until
 * it stops changing, then snaps to the nearer row and passes that row's index and count to
 * selectListener. Each scroll change re-highlights the middle child, and dispatchDraw paints a
 * band that stays fixed behind it.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.view.children

import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.DensityUtil

import cn.edu.garmero.wordsnet_d.R

import kotlin.math.max

class SettingPlanWheelView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {

    /**
     * Receives the index into the items and that item's count.
     */
    var selectListener: ((Int, Int) -> Unit)? = null

    private val itemContainer: RowLayout
    private val paint: Paint
    private val countItems = mutableListOf<Int>()
    private val dayItems = mutableListOf<Int>()
    private var itemHeight: Int = 0
    private val scrollDelay: Long = 50
    private var lastScrollY: Int = 0
    private val scrollerTask = Runnable { checkScrollStopped() }
    /**
     * Blank rows at each end and rows on each side of the middle; it is passed to RowLayout only
     * once, at construction.
     */
    var offset: Int = 2
    private var selectedIndex: Int = 0

    init {
        isVerticalScrollBarEnabled = false
        itemContainer = RowLayout(context, getVisibleItemCount())
        itemContainer.orientation = LinearLayout.VERTICAL
        itemContainer.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        isFillViewport = true
        addView(itemContainer)

        paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = ColorUtils.resolveThemeColor(context, R.attr.background)  // 高亮颜色
    }

    private fun getVisibleItemCount(): Int {
        return offset * 2 + 1
    }

    private fun checkScrollStopped() {
        if (itemHeight == 0) {
            return
        }
        val y = scrollY
        val newY = lastScrollY
        // An unchanged position since the last poll means scrolling has stopped. With itemHeight
        // 100, lastScrollY 260 snaps down to 300 and selects 3; 250 is not past half, so it snaps
        // back to 200 and selects 2.
        if (newY - y == 0) {
            val remainder = lastScrollY % itemHeight
            val divideResult = lastScrollY / itemHeight
            if (remainder == 0) {
                notifySelected(divideResult)
            } else if (remainder > itemHeight / 2) {
                post { snapToNext(remainder, divideResult) }
            } else {
                post { snapToPrevious(remainder, divideResult) }
            }
        } else {
            // Still moving: record the position and poll again.
            lastScrollY = scrollY
            postDelayed(scrollerTask, scrollDelay)
        }
    }

    private fun snapToNext(remainder: Int, divideResult: Int) {
        smoothScrollTo(0, lastScrollY - remainder + itemHeight)
        notifySelected(divideResult + 1)
    }

    private fun snapToPrevious(remainder: Int, divideResult: Int) {
        smoothScrollTo(0, lastScrollY - remainder)
        notifySelected(divideResult)
    }

    private fun notifySelected(selected: Int) {
        if (selected in countItems.indices) {
            selectListener?.invoke(selected, countItems[selected])
        }
    }

    private fun updateItemStates() {
        if (itemHeight == 0) {
            return
        }
        val newPos = offset + scrollY / itemHeight
        val remainder = scrollY % itemHeight
        val divideResult = scrollY / itemHeight

        // Child index of the row nearest the middle, counting the offset blank views: scrollY 370
        // with itemHeight 100 and offset 2 gives 6, which is the fifth count row.
        val middlePosition = when {
            remainder == 0 -> offset + divideResult
            remainder > itemHeight / 2 -> offset + divideResult + 1
            else -> newPos
        }

        for ((index, child) in itemContainer.children.withIndex()) {
            if (child is WheelCountView) {
                child.setHighlighted(middlePosition == index)
            }
        }
    }

    private fun populateItems() {
        itemContainer.removeAllViews()

        for ((index, item) in countItems.withIndex()) {
            // dayItems needs an entry for each count, or this throws.
            val itemView = WheelCountView(context, item, dayItems[index])
            itemView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            itemContainer.addView(itemView)
        }

        // Inserting offset blank views at the start and appending offset more lets the first and
        // last counts reach the middle row.
        for (i in 0 until offset) {
            itemContainer.addView(View(context), i)
        }

        repeat(offset) {
            itemContainer.addView(View(context))
        }
    }

    private fun scrollToIndex(smooth: Boolean, index: Int) {
        // Scrolling by index rows puts that item in the middle, because offset blanks come before
        // it.
        val position = index * itemHeight
        if (smooth) {
            smoothScrollTo(0, position)
        } else {
            scrollTo(0, position)
        }
    }

    private var highlightRect = Rect()

    private var highlightInset = DensityUtil.dpToPx(8f)

    override fun dispatchDraw(canvas: Canvas) {
        // 渲染 高亮区域
        val left = highlightInset
        val right = width - highlightInset
        val topTotalIndex = offset
        val bottomTotalIndex = offset + 1
        // Adding scrollY keeps the band on the same on-screen row while the content scrolls. It is
        // drawn before the children and inset 8 dp on each side.
        val top = scrollY + (topTotalIndex * itemHeight)
        val bottom = scrollY + (bottomTotalIndex * itemHeight)
        highlightRect = Rect(left, top, right, bottom)
        canvas.drawRect(highlightRect, paint)
        super.dispatchDraw(canvas)
    }

    override fun fling(velocityY: Int) {
        // Slows flings to a third of their speed, so fewer rows pass.
        super.fling(velocityY / 3)
    }

    fun setItems(countArr: List<Int>, dayArr: List<Int>) {
        countItems.clear()
        countItems.addAll(countArr)
        dayItems.clear()
        dayItems.addAll(dayArr)

        populateItems()
    }

    fun scrollToItem(random: Int, smooth: Boolean) {
        // Skips a repeat of the stored index. The scroll is posted to run later on the UI thread
        // and does not call selectListener.
        if (selectedIndex == random) {
            return
        }

        selectedIndex = max(0, random)
        post {
            scrollToIndex(smooth, random)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        updateItemStates()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (h > 0) {
            // For example, a view 500 px tall with offset 2 gives 100 px rows.
            itemHeight = h / getVisibleItemCount()
            updateItemStates()
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        ev.let {
            if (it.action == MotionEvent.ACTION_UP) {
                // Polling for the stop starts only on release; during a fling the task keeps
                // reposting itself until the movement ends.
                postDelayed(scrollerTask, scrollDelay)
            }
        }

        return super.onTouchEvent(ev)
    }
}
