/*
 * Shows plain strings in the item_word layout, one string per row as its headline.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import cn.edu.garmero.wordsnet_d.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SearchChineseAdapter(
    list: MutableList<String>
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_word, list) {

    /**
     * The phonetic and translation views are hidden on every bind, so only the headline text
     * shows.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.itemView.findViewById<TextView>(R.id.wordLemmaTv).text = item
        holder.itemView.findViewById<View>(R.id.wordPhoneticTv).isVisible = false
        holder.itemView.findViewById<TextView>(R.id.wordCnTv).isVisible = false
    }
}
