/*
 * Story record whose review status code maps to display text and a pass check.
 */
package cn.edu.garmero.wordsnet_d.bean

data class ZMStory(val action: Int,
                   val status: Int, // 审核状态，取值见 ReviewStatus.code
                   val storyRecordLink: String?) {

    /**
     * Unmatched codes, such as 9, give an empty string.
     */
    fun getShowStatus(): String = ReviewStatus.values().firstOrNull { it.code == status }?.text ?: ""

    fun isPass() = status == ReviewStatus.GOOD.code || status == ReviewStatus.VERY_GOOD.code
}
