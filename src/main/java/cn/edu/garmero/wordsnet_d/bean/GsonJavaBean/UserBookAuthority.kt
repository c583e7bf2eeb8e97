/*
 * Pairs a mutable integer bookAuthority with optional content, and names the codes 0 through 4 in
 * the Authority enum.
 */
package cn.edu.garmero.wordsnet_d.bean.GsonJavaBean

data class UserBookAuthority(
        var bookAuthority: Int,
        val content: UserBookAuthorityContent?) {

        enum class Authority(val value: Int) {
                NO(0),
                CAMP(1),
                CAN_TRY(2),
                TRYING(3),
                END(4)
        }

        /**
         * True only when bookAuthority is 2 (CAN_TRY); any other code, even one outside the enum,
         * gives false.
         */
        fun showTryHint(): Boolean {
                return bookAuthority == Authority.CAN_TRY.value
        }
}
