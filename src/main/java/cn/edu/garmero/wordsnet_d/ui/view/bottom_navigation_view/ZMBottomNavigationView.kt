/*
 * Lays out five NavigationItemView children in equal-width slots and tracks which one is selected.
 * Taps are reported to onItemSelectedListener by index but do not change the selection; the caller
 * decides and then calls setSelected.
 */
package cn.edu.garmero.wordsnet_d.ui.view.bottom_navigation_view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children
import cn.edu.garmero.wordsnet_d.R

class ZMBottomNavigationView(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    private var selectedIndex = 0

    var onItemSelectedListener: OnItemSelectedListener? = null

    init {
        initItems(context)
    }

    /**
     * Any index outside the current children is silently ignored.
     */
    private fun runIfIndexInRange(index: Int, action: () -> Unit) {
        if (index in 0 until childCount) action()
    }

    private fun initItems(context: Context) {
        orientation = HORIZONTAL
        // A width of 0 with weight 1 gives each of the five items one fifth of the bar's width.
        val params = LayoutParams(0, LayoutParams.MATCH_PARENT)
        params.weight = 1f
        addView(NavigationItemView(context, R.drawable.ic_memorize_off_skin, "单词"), params)
        addView(NavigationItemView(context, R.drawable.ic_reading_off_skin, "阅读"), params)
        addView(NavigationItemView(context, R.drawable.ic_lesson_off_skin, "课程"), params)
        addView(NavigationItemView(context, R.drawable.ic_discovery_off_skin, "发现"), params)
        addView(NavigationItemView(context, R.drawable.ic_mine_off_skin, "我"), params)
        // selectedIndex starts at 0, so the first item begins selected.
        setSelected(selectedIndex)

        // 设置点击事件
        children.forEachIndexed { index, view ->
            view.setOnClickListener { onItemSelectedListener?.onItemSelected(index) }
        }
    }

    fun loadItemImage(index: Int, url: String) {
        runIfIndexInRange(index) {
            // The cast relies on initItems having added NavigationItemView children.
            val target = getChildAt(index) as NavigationItemView
            target.loadIcon(url)
        }
    }

    /**
     * The previous item is cleared first. If index is out of range, the old item stays cleared and
     * selectedIndex is not updated, so setSelected(7) leaves no item selected.
     */
    fun setSelected(index: Int) {
        runIfIndexInRange(selectedIndex) {
            getChildAt(selectedIndex).isSelected = false
        }
        runIfIndexInRange(index) {
            val target = getChildAt(index)
            target.isSelected = true
            selectedIndex = index
        }
    }
}
