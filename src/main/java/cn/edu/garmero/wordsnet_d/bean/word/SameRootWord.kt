package cn.edu.garmero.wordsnet_d.bean.word

/**
 * 同根词: a word sharing the root, with its root mnemonic read from the same row.
 */
data class SameRootWord(
    val word: WordBean,
    val mnemonicBean: WordDetail
)
