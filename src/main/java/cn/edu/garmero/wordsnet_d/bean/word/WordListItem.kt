package cn.edu.garmero.wordsnet_d.bean.word

/**
 * One row of a word list: the word, and the user's note on it where the list shows notes.
 */
data class WordListItem(val wordDetail: WordBean?, val note: String? = null)
