package cn.edu.garmero.wordsnet_d.bean.json

/**
 * 用户书籍权限相关数据
 *
 * @param bookAuthority 权限 0：无，1： 报班用户 ，2：可试用，3：试用中，4：试用结束
 * @param content 用户权限对应显示的内容
 */
data class UserBookAuthority(
    var bookAuthority: Int,
    val content: UserBookAuthorityContent?
) {
    /**
     * True only when bookAuthority is 2 (CAN_TRY); values outside the enum give false.
     */
    fun showTryHint() = bookAuthority == Authority.CAN_TRY.value

    enum class Authority(val value: Int){
        NO(0),
        CAMP(1),
        CAN_TRY(2),
        TRYING(3),
        END(4),
    }
}
