/*
 * Enum of popup category codes, where study complete is 1 and home is 2.
 */
package cn.edu.garmero.wordsnet_d.bean.json

enum class CoursePopCategory(val category: Int) {
    STUDY_COMPLETE(1),
    HOME(2)
}
