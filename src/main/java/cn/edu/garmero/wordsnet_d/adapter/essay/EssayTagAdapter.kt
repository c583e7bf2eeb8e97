/*
 * Shows essay tags as cards with the tag name, the category name and a completion state. A full
 * bind sets the click listener, the texts and the state, and a payload refresh reruns only the
 * state step. The rate label and value appear only for complete tags whose rate is non-null and
 * not negative. The mark shows "完成" or "在学" or is hidden, and each pass sets visibility anew, so a
 * recycled card keeps nothing from an earlier tag.
 */
package cn.edu.garmero.wordsnet_d.adapter.essay

import android.view.View
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.essay.EssayTag

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class EssayTagAdapter(
        list: List<EssayTag>,
        private val categoryName: String,
        private val onClickTagListener: (EssayTag, Int) -> Unit
) : BaseQuickAdapter<EssayTag, BaseViewHolder>(R.layout.item_essay_tag, list.toMutableList()) {

    /**
     * Every card reports the same fixed view type.
     */
    override fun getDefItemViewType(position: Int): Int {
        return 200
    }

    override fun convert(holder: BaseViewHolder, item: EssayTag) = holder.bindItem(item)

    /**
     * For a payload refresh only the rate and mark are redrawn; the texts and the listener stay
     * from the last full bind.
     */
    override fun convert(holder: BaseViewHolder, item: EssayTag, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        holder.bindState(item)
    }

    private fun BaseViewHolder.bindItem(item: EssayTag) {
        itemView.setOnClickListener { onClickTagListener(item, bindingAdapterPosition) }

        // All spaces are removed, e.g. "Text 1" shows as "Text1".
        itemView.findViewById<TextView>(R.id.essayTagTv1).text = item.name.replace(" ", "")
        itemView.findViewById<TextView>(R.id.essayTagTv2).text = "$categoryName\n阅读真题"

        bindState(item)
    }

    // 设置学习状态及其相关view的处理
    private fun BaseViewHolder.bindState(item: EssayTag) {
        if (item.isComplete()) {
            // 文章正确率可能为-1
            if ((item.correctRate ?: -1F) >= 0) {
                itemView.findViewById<TextView>(R.id.essayTagTv4).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.essayTagTv5).visibility = View.VISIBLE
                // The rate is truncated, not rounded: 87.9 shows as "87%".
                itemView.findViewById<TextView>(R.id.essayTagTv5).text = "${item.correctRate?.toInt()}%"
            }
            else {
                // INVISIBLE rather than GONE keeps the space of the hidden views, so the card
                // layout does not shift between states.
                itemView.findViewById<TextView>(R.id.essayTagTv4).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.essayTagTv5).visibility = View.INVISIBLE
            }
        }
        else {
            itemView.findViewById<TextView>(R.id.essayTagTv4).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.essayTagTv5).visibility = View.INVISIBLE
        }

        when {
            // A complete tag shows "完成" even when it is also recent; an isRecently of null or
            // false falls through to hiding the mark.
            item.isComplete() -> {
                itemView.findViewById<TextView>(R.id.learningMark).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.learningMark).setBackgroundResource(R.drawable.bg_essay_learning_mark)
                itemView.findViewById<TextView>(R.id.learningMark).text = "完成"
            }
            item.isRecently == true -> {
                itemView.findViewById<TextView>(R.id.learningMark).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.learningMark).setBackgroundResource(R.drawable.bg_essay_learned_mark)
                itemView.findViewById<TextView>(R.id.learningMark).text = "在学"
            }
            else -> {
                itemView.findViewById<TextView>(R.id.learningMark).visibility = View.GONE
            }
        }
    }
}
