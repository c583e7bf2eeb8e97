/*
 * Shows a vertical list of the numbers minValue to maxValue that snaps to rows, with offset blank
 * rows at each end, and reports the row that settles in the middle. Construction first reads the
 * styled attributes and then builds the list and adapter. A scroll listener turns the first fully
 * visible position into the adapter's selectedPosition, which restyles the old and new rows. When
 * scrolling goes idle, that row's text is passed to onSelectItemListener. onMeasure fixes the
 * height at 2 * offset + 1 rows, and dispatchDraw paints a band behind the middle row.
 */
package cn.edu.garmero.wordsnet_d.ui.view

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
import cn.edu.garmero.wordsnet_d.util.ColorUtils

import kotlin.math.max
import kotlin.math.min

class NumberWheelView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    var onSelectItemListener : OnSelectItemListener? = null
    private val paint: Paint
    /**
     * Number of blank rows padding each end, and the number of rows shown above and below the
     * middle row.
     */
    private var offset = 2
    private var itemHeight = 60
    private var selectedTextColor = Color.BLACK
    private var backgroundColor = Color.WHITE
    private var selectedTextSize = 15F
    private var textColor = Color.BLACK
    private var textSize = 15F
    private var minValue = 1
    private var maxValue = 30

    private fun initAttributes(context: Context, attrs: AttributeSet) {
        // Unset attributes fall back to the literal defaults or, for colors, to theme colors.
        // Dimensions come back in pixels, which is why the adapter applies them with
        // COMPLEX_UNIT_PX.
        context.obtainStyledAttributes(attrs, R.styleable.NumberWheelView, 0, 0).apply {
            offset = getInt(R.styleable.NumberWheelView_offset, 2)
            itemHeight = getDimensionPixelSize(R.styleable.NumberWheelView_item_height, 60)
            selectedTextColor = getColor(R.styleable.NumberWheelView_selected_text_color,
                ColorUtils.resolveThemeColor(context, R.attr.colorSecondLevelPrimary))
            backgroundColor = getColor(R.styleable.NumberWheelView_background_color,
                ColorUtils.resolveThemeColor(context, R.attr.background))
            selectedTextSize = getDimension(R.styleable.NumberWheelView_selected_text_size, 15F)
            textColor = getColor(R.styleable.NumberWheelView_text_color,
                ColorUtils.resolveThemeColor(context, R.attr.colorThirdLevelPrimary))
            textSize = getDimension(R.styleable.NumberWheelView_text_size, 15F)
            recycle()
        }

        paint.apply {
            color = backgroundColor
            style = Paint.Style.FILL
        }
        setupRecycler()
    }

    /**
     * Adds offset + 1 and clamps the result between minValue and the last list index. With offset
     * 2, position 5 gives 8 and position 40 gives 33.
     */
    private fun calcPosition(position: Int): Int {
        // The upper bound is the last index: 30 numbers plus 4 blanks with the defaults gives 33.
        return min(maxValue - minValue + 2 * offset, max(minValue, position + offset + 1))
    }

    private fun setupRecycler() {
        layoutManager = LinearLayoutManager(context)
        // Snaps the row nearest the centre to the centre; because the row count is odd, the other
        // rows line up with row boundaries too.
        androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(this)
        // With no animator, the notifyItemChanged calls from selectedPosition restyle rows at
        // once.
        itemAnimator = null
        val values = mutableListOf<String>().apply {
            for (idx in minValue..maxValue) {
                add(idx.toString())
            }
            // Adding offset blanks on each side lets the first and last numbers reach the middle
            // row: two blanks, then "1" to "30", then two blanks.
            repeat(offset) {
                add(0, "")
                add("")
            }
        }
        val numberAdapter = NumberAdapter(values)
        adapter = numberAdapter
        numberAdapter.selectedPosition = offset
        onSelectItemListener?.onItemSelected(values[offset])
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The middle row lies offset rows below the first fully visible one: first visible
                // 3 with offset 2 selects index 5, whose text is "4".
                val pos = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: 0
                numberAdapter.selectedPosition = pos + offset
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Reported only when scrolling settles, not for each row passed on the way.
                    onSelectItemListener?.onItemSelected(values[numberAdapter.selectedPosition])
                }
            }
        })
    }

    inner class NumberAdapter(private val items: MutableList<String>) : RecyclerView.Adapter<NumberAdapter.ItemViewHolder>() {
        inner class ItemViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        /**
         * Ignores repeats; otherwise it rebinds both the old and the new row so that only one
         * keeps the selected style.
         */
        var selectedPosition = 0
        set(value) {
            if (value != field) {
                val temp = field
                field = value
                notifyItemChanged(temp)
                notifyItemChanged(value)
            }
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.textView.text = items[position]
            // Both branches set color and size, because a recycled holder may still carry the
            // other style.
            if (position == selectedPosition) {
                holder.textView.setTextColor(selectedTextColor)
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize)
            } else {
                holder.textView.setTextColor(textColor)
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val textView = TextView(context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, this@NumberWheelView.textSize)
                setTextColor(textColor)
                gravity = Gravity.CENTER
            }
            return ItemViewHolder(textView)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val left = 0
        val right = width
        // The band covers row index offset, the middle visible row: 120 to 180 px with the
        // defaults. It is drawn before the children so the text stays on top.
        val top = offset * itemHeight
        val bottom = (offset + 1) * itemHeight
        val shadowRect = Rect(left, top, right, bottom)
        canvas.drawRect(shadowRect, paint)
        super.dispatchDraw(canvas)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // The height is always 2 * offset + 1 rows, 300 px with the defaults, whatever heightSpec
        // asks for.
        setMeasuredDimension(MeasureSpec.getSize(widthSpec),(offset * 2 + 1) * itemHeight)
    }

    fun setSelectItem(position: Int) {
        smoothScrollToPosition(calcPosition(position))
    }

    init {
        // paint has to exist before initAttributes, which sets its color and style.
        paint = Paint()
        initAttributes(context, attrs)
    }

    interface OnSelectItemListener {
        fun onItemSelected(item: String)
    }
}
