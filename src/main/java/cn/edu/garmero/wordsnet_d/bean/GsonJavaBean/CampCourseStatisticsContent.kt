/*
 * Carries one count, wordNeedReview, used as the optional content of a course statistics record.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class CampCourseStatisticsContent(
        val wordNeedReview: Int
)
