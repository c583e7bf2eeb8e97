/*
 * Builds a settings-style list row with an icon, title, optional hint and optional arrow,
 * inflating its own layout and reading these values from XML attributes in init. The values are
 * pushed into the child views in onFinishInflate, and setTitle and setHintText can change the
 * texts later.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import cn.edu.garmero.wordsnet_d.R

import kotlinx.android.synthetic.main.view_mine_item.view.*

/**
 * description: 我的列表item样式
 */
class MineItemView(context: Context, attr: AttributeSet) : RelativeLayout(context, attr) {

    private var iconRes = 0
    private var title: String = ""
    private var hintText: String = ""
    private var showArrow: Boolean = false

    init {
        RelativeLayout.inflate(context, R.layout.view_mine_item, this)
        readAttributes(attr)
    }

    private fun readAttributes(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs,
                R.styleable.MineItemView, 0, 0)
        // Falls back to the settings icon, empty strings and no arrow when the attributes are
        // absent.
        iconRes = a.getResourceId(R.styleable.MineItemView_iconResource, R.drawable.ic_settings)
        title = a.getString(R.styleable.MineItemView_title) ?: ""
        hintText = a.getString(R.styleable.MineItemView_hint_text) ?: ""
        showArrow = a.getBoolean(R.styleable.MineItemView_show_arrow, false)
        a.recycle()
    }

    // Copies the values read in init into the children once inflation from XML has finished.
    override fun onFinishInflate() {
        super.onFinishInflate()
        iconIv.setImageResource(iconRes)
        setTitle(title)
        setHintText(hintText)
        arrowIv.visibility = if (showArrow) View.VISIBLE else View.GONE
    }

    fun setHintText(hint: String) {
        // An empty hint hides the hint view entirely instead of showing blank text, and a
        // non-empty one makes it visible again.
        if (hint.isEmpty()) {
            hintTv.visibility = View.GONE
        } else {
            hintTv.visibility = View.VISIBLE
            hintTv.text = hint
        }
    }

    fun setTitle(title: String) {
        titleTv.text = title
    }
}
