package cn.edu.garmero.wordsnet_d.bean.word

/**
 * 同源词
 */
data class SameRoot(
    val word: WordBean,
    val mnemonicBean: WordDetail
)
