/*
 * Extra book details held by Book, Serializable so Book can serialize.
 */
package cn.edu.garmero.wordsnet_d.bean

data class BookContent(val use_count: Int? = 0, val groupId: Int, val new_des: String? = null) : java.io.Serializable
