/*
 * Holds three integer task amounts: words to review, words to learn, and reading.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class CampCourseTask(
        val word_review: Int,
        val word_learn: Int,
        val read: Int
)
