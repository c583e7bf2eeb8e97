/*
 * Three integer task fields, for word review, word learning and reading, named in snake_case.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class CampCourseTask(
    val word_review: Int,
    val word_learn: Int,
    val read: Int
)
