/*
 * A vertical number picker built on RecyclerView. It lists the numbers from minValue to maxValue
 * as fixed-height text rows, with visibleItems blank rows added at each end. The view measures
 * itself to exactly 2 * visibleItems + 1 rows and paints a background band behind the middle row.
 * When the list scrolls, the adapter's selected position moves to the row in that band, and the
 * adapter restyles that row with the selected color and size. When scrolling stops, the selected
 * string goes to onSelectItemListener. Attributes must be read before setupAdapter runs, because
 * the row styles and padding depend on them.
 */
package cn.edu.garmero.wordsnet_d.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.util.ColorUtil

class NumberWheelView : RecyclerView {

    // 中间选项上下各显示的条目数
    private var visibleItems = 2
    // 选项高度(px)
    private var itemHeight = 60
    // 中间选项文字颜色
    private var selectedTextColor = Color.BLACK
    // 背景颜色(用于设置中间文字所在区域)
    private var backgroundColor = Color.WHITE
    // 中间选项文字大小(px)
    private var selectedTextSize = 15F
    // 上下选项文字颜色
    private var textColor = Color.BLACK
    // 上下选项文字大小
    private var textSize = 15F
    // 最小值
    private var minValue = 1
    // 最大值
    private var maxValue = 30
    /**
     * Fill paint for the middle band; readAttributes sets its color from backgroundColor.
     */
    private val backgroundPaint = Paint()

    /**
     * Each constructor reads the XML attributes, which also builds the adapter, so the view is
     * ready right after inflation.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs)
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // Band covering the middle row: with visibleItems 2 and itemHeight 60 it spans y 120 to
        // 180 across the full width.
        val rect = Rect(0, visibleItems * itemHeight, width, (visibleItems + 1) * itemHeight)
        canvas?.drawRect(rect, backgroundPaint)
        // The band is drawn before the children, so the row text appears on top of it.
        super.dispatchDraw(canvas)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // Height ignores heightSpec and fits exactly the visible rows; with the defaults that is
        // (2 * 2 + 1) * 60 = 300 px.
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), (visibleItems * 2 + 1) * itemHeight)
    }

    var onSelectItemListener: OnSelectItemListener? = null

    fun setSelectItem(position: Int) {
        // Turns the position into an adapter position through clampPosition, then scrolls there
        // with animation.
        smoothScrollToPosition(clampPosition(position))
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        // Styled attributes are read by positional index within the NumberWheelView styleable,
        // with theme colors as fallbacks; the TypedArray is recycled once read.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.NumberWheelView, 0, 0)
        visibleItems = ta.getInt(4, 2)
        itemHeight = ta.getDimensionPixelSize(1, 60)
        selectedTextColor = ta.getColor(6, ColorUtil.getThemeColor(context, R.attr.blend))
        backgroundColor = ta.getColor(5, ColorUtil.getThemeColor(context, com.youdao.sdk.R.attr.background))
        selectedTextSize = ta.getDimension(7, 15f)
        textColor = ta.getColor(2, ColorUtil.getThemeColor(context, R.attr.textHint))
        textSize = ta.getDimension(3, 15f)
        ta.recycle()

        backgroundPaint.color = backgroundColor
        backgroundPaint.style = Paint.Style.FILL
        setupAdapter()
    }

    private fun setupAdapter() {
        this.layoutManager = LinearLayoutManager(context)
        androidx.recyclerview.widget.n_2().a(this)
        itemAnimator = null

        // With the defaults this holds "1" to "30"; after padding the list has 34 entries and
        // index 2 holds "1".
        val items = (minValue..maxValue).map { "$it" }.toMutableList()
        // 上下各补充空白选项, 使首尾数字也能滚动到中间
        repeat(visibleItems) {
            items.add(0, "")
            items.add("")
        }
        val adapter = NumberAdapter(items)
        this.adapter = adapter

        // 初始将最中间的选项作为默认选项
        adapter.setSelectedPosition(visibleItems)
        onSelectItemListener?.onSelectItem(items[visibleItems])
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The row in the middle band sits visibleItems rows below the first fully visible
                // row; for example, first fully visible row 0 gives selected position 2, the "1"
                // row.
                val i = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: 0
                adapter.setSelectedPosition(i + visibleItems)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The value is reported only once scrolling settles, so listeners get the
                    // final value rather than every intermediate row.
                    onSelectItemListener?.onSelectItem(items[adapter.getSelectedPosition()])
                }
            }
        })
    }

    inner class NumberAdapter(private val items: List<String>) : RecyclerView.Adapter<NumberAdapter.ItemViewHolder>() {

        /**
         * Adapter index of the highlighted row, counting the padding rows.
         */
        private var selectedPosition = 0

        fun getSelectedPosition() = selectedPosition

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.textView.text = items[position]
            // Both branches set color and size because a recycled holder keeps the style of the
            // row it last showed.
            if (position == selectedPosition) {
                holder.textView.setTextColor(selectedTextColor)
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
            } else {
                holder.textView.setTextColor(textColor)
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val textView = TextView(context)
            // Rows use a fixed itemHeight so they line up with the band drawn in dispatchDraw and
            // the height set in onMeasure.
            val params = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            textView.layoutParams = params
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            textView.setTextColor(textColor)
            textView.gravity = Gravity.CENTER
            return ItemViewHolder(textView)
        }

        fun setSelectedPosition(position: Int) {
            val oldPosition = selectedPosition
            // Only the old and new rows are rebound, swapping their styles; an unchanged position
            // triggers nothing, which matters because onScrolled calls this on every scroll step.
            if (position != oldPosition) {
                selectedPosition = position
                notifyItemChanged(oldPosition)
                notifyItemChanged(position)
            }
        }

        inner class ItemViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
    }

    /**
     * Receives the selected row's text as a string, not as a number.
     */
    interface OnSelectItemListener {
        fun onSelectItem(item: String)
    }

    private fun clampPosition(position: Int) : Int {
        // Adds visibleItems + 1 to the position, then bounds the result between minValue and
        // maxValue - minValue + 2 * visibleItems; with the defaults, 5 becomes 8, and 40 becomes
        // 43, which is capped at 33.
        return (position + visibleItems + 1).coerceAtLeast(minValue).coerceAtMost(maxValue - minValue + 2 * visibleItems)
    }
}
