/*
 * Binds each publisher of one level as a tappable text item and reports taps together with that
 * level.
 */
package cn.edu.garmero.wordsnet_d.adapter

import androidx.appcompat.widget.AppCompatTextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.BookLevel
import cn.edu.garmero.wordsnet_d.bean.BookPublish

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectBookPublishAdapter(private val bookLevel: BookLevel, list: List<BookPublish>, val onClick: (BookLevel, BookPublish) -> Unit,
                               private val highlightCurrent: Boolean = true) :
        BaseQuickAdapter<BookPublish, BaseViewHolder>(R.layout.item_select_book_publish, list.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: BookPublish) {
        helper.itemView.apply {
            (this as AppCompatTextView).apply {
                text = item.name
                // An item is selected only when highlighting is enabled and the publisher is the
                // current one. The catalogue grid passes false, so nothing is selected there.
                isSelected = highlightCurrent && item.isCurPublish
                setOnClickListener { onClick(bookLevel, item) }
            }
        }
    }
}
