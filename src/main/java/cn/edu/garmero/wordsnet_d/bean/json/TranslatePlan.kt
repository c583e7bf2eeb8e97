/*
 * Immutable holder of a begin flag plus two URL strings.
 */
package cn.edu.garmero.wordsnet_d.bean.json

data class TranslatePlan(
    val isBegin: Boolean,
    val url: String,
    val picUrl: String
)
