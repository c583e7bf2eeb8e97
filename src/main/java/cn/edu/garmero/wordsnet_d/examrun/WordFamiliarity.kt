/*
 * Three familiarity levels, each with a fixed integer code from 0 to 2.
 */
package cn.edu.garmero.wordsnet_d.examrun

enum class WordFamiliarity(val value: Int) {
    /**
     * 熟悉
     */
    KNOW (0),
    /**
     * 不熟悉
     */
    UNKNOW (1),
    /**
     * 太简单
     */
    TOO_EASY(2);
}
