/*
 * Binds WordListItem rows into item_word by filling lemma, phonetic and meaning from each item's
 * wordDetail.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.widget.TextView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * LoadMoreModule gives this adapter the library's load-more footer and listener hooks, in addition
 * to the plain row binding below.
 */
class WordListAdapter2(
    list: MutableList<WordListItem>
) : BaseQuickAdapter<WordListItem, BaseViewHolder>(R.layout.item_word, list), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WordListItem) {
        // An item without a wordDetail binds empty text, so its row shows nothing from the view's
        // earlier use.
        val wordDetail = item.wordDetail
        // The safe call yields null for a missing wordDetail, and each TextView then shows empty
        // text.
        holder.itemView.findViewById<TextView>(R.id.wordLemmaTv).text = wordDetail?.lemma
        holder.itemView.findViewById<TextView>(R.id.wordPhoneticTv).text = wordDetail?.phonetic
        holder.itemView.findViewById<TextView>(R.id.wordCnTv).text = wordDetail?.meaning
    }
}
