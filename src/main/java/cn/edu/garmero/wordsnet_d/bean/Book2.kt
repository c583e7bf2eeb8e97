package cn.edu.garmero.wordsnet_d.bean

import cn.edu.garmero.wordsnet_d.common.GlyphIcon

/**
 * 词书信息: 扁平化 数据结构
 */
data class Book2 (
        val name: String,
        var wordCount: Int,
        var bookImg: String? = null,
        var price: Double? = 0.0,
        var pid: Int? = -1,     // 父词书 bid
        val ind: Int,           // 词库 index
        val bookId: Int,        // 词书 bid
        var des: String? = null,      // 介绍
        var unlearnCount: Int? = 0,
        var isExistInDB: Boolean = true,    // 是否存在于数据库中
        // 词书状态
        var isBuy: Boolean = false,
        var isCurrent: Boolean = false,
        // 自定义词书
        var isCustomBook: Boolean = false
): GlyphIcon
