/*
 * Stacks its children as rows of equal height, each spanning the full width; the height given by
 * the parent is split into rowCount rows.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.widget.LinearLayout

/**
 * 每行等高
 */
internal class RowLayout(context: Context, private var rowCount: Int): LinearLayout(context) {
    var rowHeight = 0
        private set

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(0, rowHeight * i, width, rowHeight * (i + 1))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // With a height spec of 900 and rowCount 3, rowHeight is 300; two children then measure
        // 600 tall and are placed at 0–300 and 300–600 by onLayout. A rowCount of zero makes this
        // division throw.
        rowHeight = heightSize / rowCount
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight * childCount)
    }

}
