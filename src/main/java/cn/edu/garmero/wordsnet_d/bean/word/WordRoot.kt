/*
 * Pairs a word root's details with two nullable lists of same-root words.
 */
package cn.edu.garmero.wordsnet_d.bean.word

data class WordRoot(
    val wordRootInfo: WordRootInfo,
    val selectSameRoot: List<SameRootWord>?,
    val otherSameRoot: List<SameRootWord>?
)
