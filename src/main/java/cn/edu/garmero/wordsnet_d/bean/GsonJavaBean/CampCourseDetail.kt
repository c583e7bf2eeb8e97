package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

import cn.edu.garmero.wordsnet_d.util.DateUtil

/**
 * 训练营详细数据
 *
 * @property courseId 课程id
 * @property status   课程状态
 */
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
    val statics: MutableList<CampCourseStatistics>,
        val wechat: String,


) {
    /**
     * Passes this course's startTime and endTime to DateUtil.inclusiveDayCount unchanged.
     */
    fun getDays() = DateUtil.inclusiveDayCount(startTime, endTime)
}
