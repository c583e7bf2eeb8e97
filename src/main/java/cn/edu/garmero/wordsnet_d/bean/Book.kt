/*
 * Holds one word book with its counts, price and flags, most of which can change after creation.
 * Because Book is Serializable, its content field needs BookContent to be Serializable as well.
 */
package cn.edu.garmero.wordsnet_d.bean

data class Book(val name: String,
                var wordCount: Int,
                var bookImg: String? = null,
                var price: Int? = 0,
                var pid: Int? = -1, // 词书商品ID
                val ind: Int,
                val bookId: Int,
                var content: BookContent? = null, // 词书详情
                var unlearnCount: Int? = 0,
                var isExistInDB: Boolean = true,  // 是否存在数据库
                var isBuy: Boolean = false,  // 是否已购买
                var isCurrent: Boolean = false,  // 是否正在学习
                var isCustomBook: Boolean = false,
                var type: Int // 词书类型
) : java.io.Serializable
