/*
 * Gives two categories, study-complete and home, the integer codes 1 and 2, read through category.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

enum class CoursePopCategory(val category: Int){
    STUDY_COMPLETE(1),
    HOME(2)
}
