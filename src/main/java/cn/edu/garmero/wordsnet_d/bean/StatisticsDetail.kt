/*
 * Wraps the single integer statistic exp2 in a data class.
 */
package cn.edu.garmero.wordsnet_d.bean

data class StatisticsDetail(
        val exp2: Int
)
