/*
 * One mnemonic for a word; context and helpCondition default to empty but still accept null.
 */
package cn.edu.garmero.wordsnet_d.bean.word

data class Mnemonic (
        val id : Long,
        val wordId : Int,
        val context : String? = "",
        val type: Int,
        val gmtModified : Long,
        val helpCondition: String? = "",
        val defaultTag: Int
)
