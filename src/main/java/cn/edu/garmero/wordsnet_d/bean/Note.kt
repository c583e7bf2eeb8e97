/*
 * Ties note text to a word by wordId, with its own id.
 */
package cn.edu.garmero.wordsnet_d.bean

data class Note(

    val id: Int,

    val wordId: Int,

    val noteContent: String
)
