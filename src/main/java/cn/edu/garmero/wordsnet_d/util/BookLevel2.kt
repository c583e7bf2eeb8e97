package cn.edu.garmero.wordsnet_d.util

/**
 * Codes are stored in preferences and sent to the server as a group id. fromCode returns null for
 * unknown codes, so the numbers must stay fixed.
 */
enum class BookLevel2(val code: Int, val label: String) {
    JUNIOR(3, "初中"),
    SENIOR(4, "高中"),
    CET4(5, "四级"),
    CET6(6, "六级"),
    KAOYAN(7, "考研"),
    TOEFL(8, "托福"),
    OTHER(9, "其他"),
    IELTS(10, "雅思"),
    NEWS(14, "外刊新闻"),
    BOOKS(15, "英文书籍"),
    KAOYAN1(16, "考研英语一"),
    KAOYAN2(17, "考研英语二");

    /** The code, under the name used where it is sent as the level group id. */
    val groupId: Int
        get() = code

    /** The code, under the name used where it is passed on as the level value. */
    val value: Int
        get() = code

    companion object {
        fun fromCode(code: Int): BookLevel2? {
            for (level in BookLevel2.values()) {
                if (level.code == code) {
                    return level
                }
            }
            return null
        }
    }
}
