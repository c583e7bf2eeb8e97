/*
 * Maps five course stages to the integer codes 0 through 4, read through the status property.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

enum class CampCourseStatus(val status: Int){
    NOT_START(0),
    OPEN(1),
    OATH(2),
    GUIDE(3),
    FINISH(4)
}
