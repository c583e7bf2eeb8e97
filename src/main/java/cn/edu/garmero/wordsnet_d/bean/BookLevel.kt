/*
 * Top-level grouping: a named level that holds its publisher groups.
 */
package cn.edu.garmero.wordsnet_d.bean

data class BookLevel(val name: String,
                     val itemList: List<BookPublish>)
