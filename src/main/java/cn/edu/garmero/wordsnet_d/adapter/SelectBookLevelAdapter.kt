/*
 * Binds level names to rows and highlights the one equal to selectedLevel. Taps only report the
 * level through onClick, so the caller must call setSelectedLevel for the highlight to move.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.graphics.Color
import android.view.View
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.util.AppInitHelper
import cn.edu.garmero.wordsnet_d.util.ResourceUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_select_book_level.view.*

class SelectBookLevelAdapter(private val list: List<String>, val onClick: (level: String) -> Unit) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_book_level, list) {

    private val selectedColor = Color.parseColor("#05BF8D")
    // init() runs before the color lookup, and its return value is discarded.
    private val normalColor = AppInitHelper.init().let { ResourceUtil.getColor(ZMApplication.appContext, R.color.left_menu_txt_color) }

    private var selectedLevel: String? = null

    override fun convert(helper: BaseViewHolder?, item: String?) {
        if (helper == null || item == null) return

        helper.itemView.apply {
            bookLevelTv.text = item
            if (item == selectedLevel) {
                bookLevelSelectImg.visibility = View.VISIBLE
                bookLevelTv.setTextColor(selectedColor)
            } else {
                bookLevelSelectImg.visibility = View.GONE
                bookLevelTv.setTextColor(normalColor)
            }
            setOnClickListener { onClick(item) }
        }
    }

    fun setSelectedLevel(selected: String?) {
        // Both positions are found before selectedLevel changes, so the old row can be redrawn as
        // unselected. For example, moving from index 0 to index 2 rebinds rows 0 and 2, while null
        // or an unknown level gives -1 and is skipped.
        val oldPos = list.indexOf(selectedLevel)
        val newPos = list.indexOf(selected)
        selectedLevel = selected
        if (oldPos >= 0) {
            notifyItemChanged(oldPos)
        }
        if (newPos >= 0) {
            notifyItemChanged(newPos)
        }
    }
}
