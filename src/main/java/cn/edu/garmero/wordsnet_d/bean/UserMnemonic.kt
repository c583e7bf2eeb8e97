/*
 * Pairs a wordId with a chosen help id, compared by value.
 */
package cn.edu.garmero.wordsnet_d.bean

data class UserMnemonic(
    val wordId: Int,
    val chooseHelpId: Long
)
