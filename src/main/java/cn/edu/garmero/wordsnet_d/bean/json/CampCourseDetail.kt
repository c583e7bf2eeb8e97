/*
 * Full course record with its time span, book, texts, task and per-date statistics, plus a day
 * count.
 */
package cn.edu.garmero.wordsnet_d.bean.json

import cn.edu.garmero.wordsnet_d.util.DateUtil

data class CampCourseDetail(
    val courseId: Int,
    val startTime: Long,
    val endTime: Long,
    val bookId: Int,
    val status: Int,
    val oath: String,
    val guidance: String,
    val tips: String,
    val task: CampCourseTask,
    val statics: List<CampCourseStatistics>,
    val wechat: String
) {
    /**
     * Result comes entirely from DateUtil.inclusiveDayCount over startTime and endTime.
     */
    fun getDays(): Int = DateUtil.inclusiveDayCount(startTime, endTime)
}
