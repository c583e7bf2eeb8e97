/*
 * Declares how mnemonic image loading reports success or failure.
 */
package cn.edu.garmero.wordsnet_d.util.mnemonic

/**
 * 单词助记图片加载回调
 */
interface ImageLoadCallback {

    fun onSuccess()

    fun onFailed()

}
