/*
 * Immutable data classes for a course popup and its buttons, with generated equals, hashCode, copy
 * and toString.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class CoursePopupInfo(
        val title: String,
        val id: Long,
        val pic: String,
        val category: Int,
        val button: List<InfoButton>
) {
    /**
     * Nested, not inner, so a button holds no reference to its popup.
     */
    data class InfoButton(
            val button: Int,
            val name: String,
            val pic: String,
            val url: String
    )
}
