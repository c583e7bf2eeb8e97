/*
 * JSON model for a course popup, holding its title, id, picture, integer category and clickable
 * buttons.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class CoursePopupInfo(
    val title: String,
    val id: Long,//弹窗id
    val pic: String,//图片
    val category: Int, //分类
    val button: List<InfoButton>
) {
    /**
     * Each button carries its own label, picture and target url.
     */
    data class InfoButton(
        val button: Int,
        val name: String,//按钮名称
        val pic: String,//图片
        val url: String
    )
}
