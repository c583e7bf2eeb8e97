/*
 * Holds the chosen categories, each with one tag, and saves the whole config through
 * EssayConfigStore after every change.
 */
package cn.edu.garmero.wordsnet_d.util

data class EssayConfig(
    val selected: MutableList<SelectedCategory> = mutableListOf()
) {

    /**
     * 更改选中的分类
     */
    fun updateSelectCategory(categoryIds: List<Int>) {
        selected.clear()
        // Replacing the selection resets every tag to an empty string; updateSelectTag fills them
        // in later.
        selected.addAll(categoryIds.map { SelectedCategory(it, "") })
        EssayConfigStore.saveEssayConfig(this)
    }

    /**
     * 更改某一个分类下选中的tag
     */
    fun updateSelectTag(categoryId: Int, tag: String) {
        val exist = selected.find { it.categoryId == categoryId }
        if (exist == null) {
            selected.add(SelectedCategory(categoryId, tag))
        } else {
            // The tag is a var, so an existing category is edited in place and never added twice.
            exist.tag = tag
        }
        EssayConfigStore.saveEssayConfig(this)
    }

    data class SelectedCategory(
        val categoryId: Int,
        var tag: String
    )

}
