/*
 * Mutable word sync record that extends BaseBean; every field has a default value, so it can be
 * built with no arguments.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class WordSyncBean(
        var wordReviewType: Int = 0,
        var exp: Int = 0,
        var time: Long = 0,
        var data: String? = "",
        var isUpload: Boolean = false,
        var vc: Int = 0,
        var ctime: Long = 0,
        var status: String? = null) : BaseBean()
