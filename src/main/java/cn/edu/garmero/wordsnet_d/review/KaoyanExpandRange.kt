package cn.edu.garmero.wordsnet_d.review

/**
 * 拓词的选词范围
 */
enum class KaoyanExpandRange(val value: Int) {
   /**
    * 当天所有单词
    */
    TODAY_ALL(0),
    /**
     * 当天仅新词
     */
    TODAY_ONLY_NEW(1),
    /**
     * 当天仅复习词
     */
    TODAY_ONLY_REVIEW(2)
}
