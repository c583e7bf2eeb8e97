/*
 * Describes a shareable picture through two URLs, content and title text, a mutable string map
 * whose values may be null, and a shareType.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class PicShareBean(
        val topUrl: String,
        val bottomUrl: String,
        val content: String,
        val title: String,
        var data: MutableMap<String, String?>,
        val shareType: Int) {
    /**
     * Named shareType codes are 0 for normal and 1 for mnemonic.
     */
    companion object {
        const val SHARE_TYPE_NORMAL = 0
        const val SHARE_TYPE_MNEMONIC = 1
    }
}
