/*
 * Lists book levels, each row showing the level name above a nested four-column grid of its
 * publishers. convert gives the nested grid its layout manager and spacing decoration only the
 * first time that row view is bound. It then attaches a fresh SelectBookPublishAdapter on every
 * bind, with highlighting turned off. Publisher taps reach onBookPublishClick together with their
 * level.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.BookLevel
import cn.edu.garmero.wordsnet_d.bean.BookPublish
import cn.edu.garmero.wordsnet_d.util.DensityUtil
import cn.edu.garmero.wordsnet_d.util.ScreenUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectBookCatalogueAdapter(list: List<BookLevel>, val onBookPublishClick: (BookLevel, BookPublish) -> Unit) : BaseQuickAdapter<BookLevel, BaseViewHolder>(R.layout.item_select_book_catalogue, list.toMutableList()) {


    override fun convert(helper: BaseViewHolder, item: BookLevel) {
        helper.itemView.apply {
            findViewById<TextView>(R.id.classifyName).text = item.name

            // Recycled rows already have a manager and decoration, so adding the decoration again
            // would stack its offsets.
            if (findViewById<RecyclerView>(R.id.classifyGrid).layoutManager == null) {
                findViewById<RecyclerView>(R.id.classifyGrid).layoutManager =
                    GridLayoutManager(this@SelectBookCatalogueAdapter.context, 4)
                findViewById<RecyclerView>(R.id.classifyGrid).addItemDecoration(GridSpacingDecoration())
            }
            // 设置对应的BookPublish
            bindPublishGrid(this, item)
        }
    }


    private fun bindPublishGrid(view: View, level: BookLevel) {
        view.findViewById<RecyclerView>(R.id.classifyGrid).adapter =
            SelectBookPublishAdapter(level, level.itemList, onBookPublishClick, false)
    }


    class GridSpacingDecoration : RecyclerView.ItemDecoration() {

        /**
         * The grid width is the screen width minus three 15dp margins. The space left after four
         * 72dp items is split into three gaps.
         */
        private val gridWidth = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(15f) * 3)
        // 每个item宽度
        private val itemWidth = DensityUtil.dp2px(72f)

        // item之间x轴的间隔
        private val horizontalSpacing = (gridWidth - itemWidth * 4) / 3
        // 每个item之间的y轴间隔(垂直间隔)
        private val verticalSpacing = DensityUtil.dp2px(15f)

        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
        ) {
            // The column is the adapter position modulo 4. Each item's left and right offsets add
            // up to 3/4 of a gap. With a 40px gap, columns 0 to 3 get left/right offsets of 0/30,
            // 10/20, 20/10 and 30/0, so each adjacent pair is 40px apart.
            val currentRow = parent.getChildAdapterPosition(view) % 4
            if (currentRow == 0) {
                // 第一列的item
                outRect.left = 0
                outRect.right = horizontalSpacing * 3 / 4
            } else if (currentRow == 3) {
                // 最后一列的item
                outRect.left = horizontalSpacing * 3 / 4
                outRect.right = 0
            } else {
                // 中间列的item
                outRect.left = horizontalSpacing * currentRow / 4
                outRect.right = horizontalSpacing * (3 - currentRow) / 4
            }
            // Every item, including those in the first row, gets the same top spacing.
            outRect.top = verticalSpacing
        }
    }
}
