package cn.edu.garmero.wordsnet_d.bean.word

/**
 * 生词
 */
data class UnknownWord(
    val word: WordBean,
    val mnemonicBean: WordDetail?
)
