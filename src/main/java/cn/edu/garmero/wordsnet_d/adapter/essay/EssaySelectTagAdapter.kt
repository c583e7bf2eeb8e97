/*
 * Shows essay tags as selectable rows, each with the tag name and its progress text. A full bind
 * fills the text, mirrors isSelect onto the row and both text views, and sets the click listener.
 * A payload refresh reruns only the selection step, so a caller can change isSelect and notify
 * with a payload to restyle a row without rebinding it.
 */
package cn.edu.garmero.wordsnet_d.adapter.essay

import android.view.View
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.essay.EssayTag

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 简述: 选择题目标签
 */
class EssaySelectTagAdapter(
    list: List<EssayTag>,
    private val onClick: (EssayTag, Int) -> Unit
) : BaseQuickAdapter<EssayTag, BaseViewHolder>(R.layout.item_essay_select_tag, list.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: EssayTag) {
        updateSelectState(holder, item)

        holder.itemView.findViewById<TextView>(R.id.essayTagNameTv).text = item.name
        holder.itemView.findViewById<TextView>(R.id.essayTagProgressTv).text = item.getProgressTv()

        // The position is read when the click happens, not at bind time, so it stays current after
        // rows move.
        holder.itemView.setOnClickListener { onClick(item, holder.bindingAdapterPosition) }
    }

    override fun convert(holder: BaseViewHolder, item: EssayTag, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        updateSelectState(holder, item)
    }

    /**
     * 根据tag的isSelect设置条目及其文字的选中状态
     */
    private fun updateSelectState(helper: BaseViewHolder, tag: EssayTag) {
        listOf<View>(
            helper.itemView,
            helper.itemView.findViewById<TextView>(R.id.essayTagNameTv),
            helper.itemView.findViewById<TextView>(R.id.essayTagProgressTv)
        )
            .forEach { it.isSelected = tag.isSelect }
    }
}
