/*
 * Review states, each pairing a numeric code with its display text.
 */
package cn.edu.garmero.wordsnet_d.bean

enum class ReviewStatus(val code: Int, val text: String) {

    UN(0, ""),
    IN(1, "待审核"),
    GOOD(2, "审核通过"),
    VERY_GOOD(3, "审核通过"),
    BAD(4, "审核失败")
}
