package cn.edu.garmero.wordsnet_d.bean.json

/**
 * status is a plain Int; CampCourseStatus names the values 0 to 4.
 */
data class CampCourse(
    // 路由链接
    val skipUrl: String,
    // 图片链接
    val picUrl: String,
    // 课程状态
    val status: Int,
    // 课程id
    val courseId: Int
)
