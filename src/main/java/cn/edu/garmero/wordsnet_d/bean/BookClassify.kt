/*
 * Groups Book items under one named category with a source type.
 */
package cn.edu.garmero.wordsnet_d.bean

data class BookClassify(val name: String,
                        val itemList: List<Book>,
                        val itemPic: String? = null,
                        val sourceType: Int)
