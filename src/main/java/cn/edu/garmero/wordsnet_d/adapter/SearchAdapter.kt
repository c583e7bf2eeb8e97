/*
 * Binds SearchData rows into the shared item_word layout, choosing which fields and buttons show
 * from the resultSource given at construction. The full bind sets the row's texts and buttons. A
 * bind with payloads only re-evaluates the add button, so a row can be refreshed after its item's
 * isAdded changes without its texts being set again.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.SearchData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.apache.commons.lang3.StringUtils

/**
 * Sources 0 and 2 show the English entry with its add / delete buttons;
 * any other source shows the Chinese entry with its joined translations.
 */
class SearchAdapter(
    private val resultSource: Int,
    list: MutableList<SearchData>
) : BaseQuickAdapter<SearchData, BaseViewHolder>(R.layout.item_word, list) {

    init {
        // Clicks reach the adapter's child-click listener only for ids registered here,
        // before any holder is created.
        addChildClickViewIds(R.id.addBtn, R.id.deleteBtn)
    }

    /**
     * Because resultSource is fixed for an adapter, every row of one adapter takes the same
     * branch, so a recycled holder never needs a view reset that the other branch sets.
     */
    override fun convert(holder: BaseViewHolder, item: SearchData) {
        val spellTv = holder.itemView.findViewById<TextView>(R.id.wordLemmaTv)
        val phoneticTv = holder.itemView.findViewById<TextView>(R.id.wordPhoneticTv)
        val cnTv = holder.itemView.findViewById<TextView>(R.id.wordCnTv)
        val addBtn = holder.itemView.findViewById<View>(R.id.addBtn)
        val deleteBtn = holder.itemView.findViewById<View>(R.id.deleteBtn)
        if (resultSource != 0 && resultSource != 2) {
            spellTv.text = item.meaning
            phoneticTv.isVisible = false
            cnTv.text = StringUtils.join(item.translations, "; ")
            addBtn.isVisible = false
            deleteBtn.isVisible = false
        } else {
            spellTv.text = item.word
            cnTv.text = item.meaning
            phoneticTv.text = item.phonetic
            // Example: source 0 with isAdded false shows only the add button; source 0 with
            // isAdded true shows neither button; source 2 shows only the delete button.
            addBtn.isVisible = resultSource == 0 && !item.isAdded
            deleteBtn.isVisible = resultSource == 2
        }
    }

    override fun convert(holder: BaseViewHolder, item: SearchData, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        // A bind without payloads changes nothing here. A bind with any payload touches only the
        // add button and leaves the texts as they were.
        if (payloads.isEmpty()) return
        val addBtn = holder.itemView.findViewById<View>(R.id.addBtn)
        addBtn.isVisible = resultSource == 0 && !item.isAdded
    }
}
