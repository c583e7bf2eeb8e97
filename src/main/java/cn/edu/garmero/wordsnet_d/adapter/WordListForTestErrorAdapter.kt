/*
 * Lists words with their lemma and senses text; tapping a row opens WordDetailActivity for that
 * word's id.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.app.Activity
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.WordDetailActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WordListForTestErrorAdapter(list: MutableList<WordBean>): BaseQuickAdapter<WordBean, BaseViewHolder>(R.layout.item_test_error_words, list) {

    override fun convert(holder: BaseViewHolder, item: WordBean) {
        holder.itemView.findViewById<TextView>(R.id.wordLemmaTv).text = item.lemma
        holder.itemView.findViewById<TextView>(R.id.wordCnTv).text = item.senses
        holder.itemView.setOnClickListener {
            // The cast needs the adapter's context to be an Activity, or the tap throws.
            WordDetailActivity.start(context as Activity, item.wordId.toString(), 0)
        }
    }
}
