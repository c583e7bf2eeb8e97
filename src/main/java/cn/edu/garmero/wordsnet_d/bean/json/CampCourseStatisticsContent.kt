/*
 * Carries only the count of words needing review for a statistics entry.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class CampCourseStatisticsContent(
    val wordNeedReview: Int
)
