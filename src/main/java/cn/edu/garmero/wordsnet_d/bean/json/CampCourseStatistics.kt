/*
 * Progress of one course on one date; counters start at zero and haveFinish at false.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class CampCourseStatistics(
    val courseId: Int,
    val dateId: Int,
    var content: CampCourseStatisticsContent?,
    var wordHasReview: Int = 0,
    var wordLearn: Int = 0,
    var readArticle: Int = 0,
    var haveFinish: Boolean = false
)
