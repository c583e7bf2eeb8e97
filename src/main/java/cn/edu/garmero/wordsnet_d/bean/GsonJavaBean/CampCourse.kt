/*
 * Holds one camp course's id, status, picture link and skip link.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class CampCourse(
    val skipUrl: String,
    val picUrl: String,
    val status: Int,
    val courseId: Int) {
}
