/*
 * Named grouping of BookClassify lists, with a mutable isCurPublish flag.
 */
package cn.edu.garmero.wordsnet_d.bean

data class BookPublish(val name: String,
                       val itemList: List<BookClassify>,
                       var isCurPublish: Boolean = false)
