/*
 * All fields default to zero or false, so it can be built without arguments.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class LocalWordStudyStatus(
    val time: Long = 0L,
    val isReviewOnly: Boolean = false,
    val needNewCount: Int = 0,
    val needReviewCount: Int = 0
)
