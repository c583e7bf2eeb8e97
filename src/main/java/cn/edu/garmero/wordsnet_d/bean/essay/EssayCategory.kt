package cn.edu.garmero.wordsnet_d.bean.essay

/**
 * 文章分类
 */
data class EssayCategory(
        val categoryId: Int,
        val name: String,
        val defaultSelected: Boolean,
        var isResident: Boolean = false)
