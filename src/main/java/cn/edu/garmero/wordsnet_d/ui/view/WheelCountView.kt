/*
 * Inflates a layout that shows three numbers for one wheel entry: the new-word count, a review
 * count derived from it by StudyPlanUtil, and the day count. Both text colors are resolved once at
 * construction. setHighlighted then switches all three texts between the two colors.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil

/**
 * 描述：显示每日任务数量的滚轮
 */

@SuppressLint("ViewConstructor")
internal class WheelCountView(
        context: Context,
        private val newCount: Int,
        private val dayCount: Int
): FrameLayout(context) {

    private val highlightedColor: Int
    private val normalColor: Int

    /**
     * The texts are filled right after inflation, so all three TextView IDs must exist in
     * view_wheel_count.
     */
    init {
        FrameLayout.inflate(context, R.layout.view_wheel_count, this)
        highlightedColor = ColorUtils.resolveThemeColor(context, 2130968825)
        normalColor = ColorUtils.resolveThemeColor(context, 2130968841)
        updateTexts()
    }

    @SuppressLint("SetTextI18n")
    private fun updateTexts() {
        findViewById<TextView>(R.id.wheelViewNewTv).text = newCount.toString()
        // The review count is computed from newCount rather than passed in separately.
        findViewById<TextView>(R.id.wheelViewReviewTv).text = StudyPlanUtil.calcWordCountSimple(newCount).toString()
        findViewById<TextView>(R.id.wheelViewDayTv).text = "${dayCount}天后"
    }

    fun setHighlighted(highlighted: Boolean){
        val sColor = if(highlighted) highlightedColor else normalColor
        // The color change is posted to the view's queue, so it runs on the UI thread and takes
        // effect on a later pass.
        post {
            applyTextColor(this, sColor)
        }
    }

    /**
     * Sets the same color on all three count texts.
     */
    private fun applyTextColor(view: WheelCountView, sColor: Int) {
        with(view){
            findViewById<TextView>(R.id.wheelViewNewTv).setTextColor(sColor)
            findViewById<TextView>(R.id.wheelViewReviewTv).setTextColor(sColor)
            findViewById<TextView>(R.id.wheelViewDayTv).setTextColor(sColor)
        }
    }
}
