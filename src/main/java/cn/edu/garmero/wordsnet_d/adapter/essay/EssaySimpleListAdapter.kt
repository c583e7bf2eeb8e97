/*
 * Lists essays with load-more support, each row showing the title and its reading status. A full
 * bind sets the title, the status views and a click listener that reports the essay with its
 * current position. A payload refresh reruns only the status step, so a changed essayLog shows
 * without rebinding the title. Each pass sets the visibility of every status view, which clears
 * state left over from a recycled row.
 */
package cn.edu.garmero.wordsnet_d.adapter.essay

import android.view.View
import android.widget.TextView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.essay.Essay
import cn.edu.garmero.wordsnet_d.bean.essay.ReadStateEnum

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 简单展示每一篇文章的列表
 */
class EssaySimpleListAdapter(
    list: MutableList<Essay>,
    private val onClickEssayListener: (Essay, Int) -> Unit
) : BaseQuickAdapter<Essay, BaseViewHolder>(R.layout.item_essay_simple, list), LoadMoreModule {

    override fun getDefItemViewType(position: Int): Int {
        // Every row reports the same fixed view type, so all rows share the one item layout.
        return 101
    }

    override fun convert(holder: BaseViewHolder, item: Essay) {
        holder.bindTitle(item)

        holder.itemView.setOnClickListener {
            onClickEssayListener(item, holder.bindingAdapterPosition)
        }
    }

    override fun convert(holder: BaseViewHolder, item: Essay, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        holder.bindStatus(item)
    }

    // 设置文章标题, 同时设置其学习状态
    private fun BaseViewHolder.bindTitle(essay: Essay) {
        // Each occurrence of "Passage" starts a new line, e.g. "Text 1 Passage 2" becomes "Text 1
        // \nPassage 2".
        itemView.findViewById<TextView>(R.id.essayNameTv).text = essay.title.replace("Passage", "\nPassage")

        bindStatus(essay)
    }

    // 设置学习状态及其相关view的处理
    private fun BaseViewHolder.bindStatus(essay: Essay) {
        val log = essay.essayLog
        val status = log?.status
        // The rate shows only when it is non-null, at least 0 and the status equals HASREAD's
        // state; e.g. 80 with HASREAD gives "正确率: 80%", while -1 or any other status hides it.
        val correctRate = essay.essayLog?.correctRate
        // 文章正确率可能为-1
        if (null == correctRate || correctRate < 0) itemView.findViewById<TextView>(R.id.essayCorrectRateTv).visibility = View.GONE
        else if (status == ReadStateEnum.HASREAD.state) {
            itemView.findViewById<TextView>(R.id.essayCorrectRateTv).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.essayCorrectRateTv).text = "正确率: " + correctRate + "%"
        } else itemView.findViewById<TextView>(R.id.essayCorrectRateTv).visibility = View.GONE

        // 未读或无状态时标题为可用状态
        itemView.findViewById<TextView>(R.id.essayNameTv).isEnabled = status?.let {
            // A null status counts as enabled; any status other than UNREAD's state disables the
            // title.
            it == ReadStateEnum.UNREAD.state
        } ?: true

        // Branch order matters: a read essay shows "完成" even if it is also recent, and a null
        // isRecentlyEssay counts as false.
        when {
            status == ReadStateEnum.HASREAD.state -> {
                itemView.findViewById<TextView>(R.id.learningMark).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.learningMark).setBackgroundResource(R.drawable.bg_essay_learning_mark)
                itemView.findViewById<TextView>(R.id.learningMark).text = "完成"
            }
            essay.isRecentlyEssay ?: false -> {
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
