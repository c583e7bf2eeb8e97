/*
 * Course stages, each with an integer status code from 0 (NOT_START) to 4 (FINISH).
 */
package cn.edu.garmero.wordsnet_d.bean.json

enum class CampCourseStatus(val status: Int) {
    NOT_START(0),
    OPEN(1),
    OATH(2),
    GUIDE(3),
    FINISH(4)
}
