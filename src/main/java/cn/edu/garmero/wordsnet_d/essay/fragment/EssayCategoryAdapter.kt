/*
 * Supplies a ViewPager2 with one EssayFragment page per essay category and passes each page its
 * category id, position and name as arguments. Pages are identified by category id: getItemId and
 * containsItem both key on it, so FragmentStateAdapter can keep, move or drop page fragments when
 * the list changes. submitList diffs the current list against the new one, then replaces the
 * contents of the list passed to the constructor and dispatches the diff. The caller's list is
 * therefore mutated too.
 */
package cn.edu.garmero.wordsnet_d.essay.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategory

class EssayCategoryAdapter(
    parent: Fragment,
    private val essayCategory: MutableList<EssayCategory>
) : FragmentStateAdapter(parent.childFragmentManager, parent.viewLifecycleOwner.lifecycle) {

    override fun createFragment(position: Int): Fragment {
        val category = essayCategory.getOrNull(position)
        // An out-of-range position still yields a page, but its EssayFragment has no arguments.
        if (category == null) return EssayFragment()

        val args = Bundle().apply {
            putInt("categoryId", category.categoryId)
            putInt("position", position)
            putString("name", category.name)
        }

        return EssayFragment().apply {
            arguments = args
        }
    }

    override fun getItemCount(): Int = essayCategory.size

    /**
     * Returns NO_ID for a position outside the list. Otherwise it returns the category id, which
     * must match what containsItem checks.
     */
    override fun getItemId(position: Int): Long =
        essayCategory.getOrNull(position)?.categoryId?.toLong() ?: RecyclerView.NO_ID

    /**
     * This is a linear scan by id. Two categories sharing an id would count as one page for
     * fragment retention.
     */
    override fun containsItem(itemId: Long): Boolean =
        essayCategory.any { it.categoryId.toLong() == itemId }

    fun getCategoryName(position: Int): String {
        // Returns an empty string rather than throwing when the position is out of range.
        return essayCategory.getOrNull(position)?.name ?: ""
    }

    /**
     * 利用 DiffUtil 计算差异并刷新数据
     */
    fun submitList(newList: List<EssayCategory>) {
        // The diff must run before clear(). The callback's oldList is this same mutable list, so
        // clearing it first would diff against an empty list.
        val diffResult = DiffUtil.calculateDiff(CategoryDiffCallback(essayCategory, newList))
        essayCategory.clear()
        essayCategory.addAll(newList)
        // 将差异通知给适配器
        diffResult.dispatchUpdatesTo(this)
    }

    class CategoryDiffCallback(
        private val oldList: List<EssayCategory>,
        private val newList: List<EssayCategory>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // 按分类 ID 判断是否为同一项
            return oldList.getOrNull(oldItemPosition)?.categoryId == newList.getOrNull(newItemPosition)?.categoryId
        }

        /**
         * Because only the id is compared, a category whose name changes under the same id is
         * reported as unchanged.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // 内容同样只比较分类 ID
            return oldList.getOrNull(oldItemPosition)?.categoryId == newList.getOrNull(newItemPosition)?.categoryId
        }
    }
}
