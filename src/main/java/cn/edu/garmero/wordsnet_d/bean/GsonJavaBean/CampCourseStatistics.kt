/*
 * Holds study counts for one course on one date. Counters default to zero, haveFinish defaults to
 * false, and content may be null.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class CampCourseStatistics(
        val courseId: Int,
        val dateId: Int,
        var content: CampCourseStatisticsContent?,
        var wordHasReview: Int = 0,
        var wordLearn: Int = 0,
        var readArticle: Int = 0,
        var haveFinish: Boolean = false
)
