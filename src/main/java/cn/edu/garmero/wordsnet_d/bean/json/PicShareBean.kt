/*
 * Share-image payload: only data can be reassigned; every other field is fixed once constructed.
 */
package cn.edu.garmero.wordsnet_d.bean.json

/**
 * 分享图片接口
 */
data class PicShareBean(
    // 分享图片的url
    val topUrl: String,
    // 分享图片的url
    val bottomUrl: String,
    // 分享内容
    val content: String,
    // 分享标题
    val title: String,
    // 扩展信息
    var data: Map<String, String>,
    // 分享类型，助记图or非助记图
    val shareType: Int
) {
    /**
     * Codes meant for shareType; the constructor itself accepts any Int.
     */
    companion object {
        const val SHARE_TYPE_NORMAL = 0
        const val SHARE_TYPE_MNEMONIC = 1
    }

}
