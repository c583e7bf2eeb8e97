package cn.edu.garmero.wordsnet_d.review

/**
 * 单词复习的选词范围
 */
enum class ReviewRange(val value: Int) {
    /**
     * 当天不熟
     */
    TODAY_UNKNOWN(0),
    /**
     * 当天困难单词
     */
    TODAY_DIFFICULTY(1),
    /**
     * 当天所有
     */
    TODAY_ALL(2),
    /**
     * 全部不熟
     */
    ALL_UNKNOWN(4)
}
