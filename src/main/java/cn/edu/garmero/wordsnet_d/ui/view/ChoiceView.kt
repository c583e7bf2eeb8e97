/*
 * Shows one option of a multiple-choice question as a numbered label with its content text, and
 * recolours it to show a neutral, correct or wrong state. The child views come from an inflated
 * layout, so they are reachable by their ids once the init block has run. Callers set the text
 * with setItemText and switch state with the show methods. showDefaultState clears the content
 * text, so text set before it is lost.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.util.ColorUtils

import kotlinx.android.synthetic.main.view_choice.view.*

/**
 * description: 选择题视图
 */
class ChoiceView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    // The three colours are resolved lazily from theme attributes on first use: primary for the
    // default state, accent for wrong and secondary for right.
    private val defaultTextColor by lazy { ColorUtils.resolveThemeColor(context, R.attr.colorPrimary) }
    private val wrongTextColor by lazy { ColorUtils.resolveThemeColor(context, R.attr.colorAccent) }
    private val rightTextColor by lazy { ColorUtils.resolveThemeColor(context, R.attr.colorSecondary) }

    init {
        // Inflates into this view itself, which is why the synthetic child properties below
        // resolve to its children.
        View.inflate(context, R.layout.view_choice, this)
    }

    /**
     * 设置选择题内容
     *
     * @param item 序号
     * @param content 选项内容
     */
    fun setItemText(item: String?, content: String?) {
        choiceItemNumTv.text = item
        choiceItemContentTv.text = content
    }

    /**
     * 将选择题内容排列方式设置成最适合一行的样式
     */
    fun layoutContent() {
        val set = ConstraintSet()
        // Cloning the current constraints first keeps every other child's constraints; only the
        // content view's start and end are rewired.
        set.clone(choiceLayout)
        set.apply {
            // Pins the content to both parent edges with a margin of 15 pixels on each side, so
            // centred gravity centres it across the whole row.
            connect(choiceItemContentTv.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 15)
            connect(choiceItemContentTv.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 15)
        }.applyTo(choiceLayout)
        choiceItemContentTv.gravity = Gravity.CENTER
        // The state icon is hidden, so the show methods can no longer display a tick or a cross.
        choiceItemStateImg.visibility = View.GONE
    }


    /**
     * 选择题默认状态
     */
    fun showDefaultState() {
        choiceItemBg.setBackgroundResource(R.drawable.bg_round_primary_to_white)
        choiceItemNumTv.setTextColor(defaultTextColor)
        choiceItemContentTv.setTextColor(defaultTextColor)

        // Clears the option text and the icon, so the text has to be set again after resetting.
        choiceItemContentTv.text = ""
        choiceItemStateImg.setImageDrawable(null)
    }

    /**
     * 展示选择题正确状态
     */
    fun showRightState() {
        choiceItemBg.setBackgroundResource(R.drawable.bg_round_green)
        choiceItemNumTv.setTextColor(rightTextColor)
        choiceItemContentTv.setTextColor(rightTextColor)
        // The tick icon marks the chosen option as correct; showWrongState uses a cross instead.
        choiceItemStateImg.setImageResource(R.drawable.ic_check_black)
    }

    /**
     * 展示选择题错误状态
     */
    fun showWrongState() {
        choiceItemBg.setBackgroundResource(R.drawable.bg_round_red)
        choiceItemNumTv.setTextColor(wrongTextColor)
        choiceItemContentTv.setTextColor(wrongTextColor)
        choiceItemStateImg.setImageResource(R.drawable.ic_close_black)
    }
}
