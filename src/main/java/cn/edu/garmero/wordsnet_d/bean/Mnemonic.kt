/*
 * Immutable record for a mnemonic linked to a word through wordId; equality compares every field.
 */
package cn.edu.garmero.wordsnet_d.bean

data class Mnemonic(
    val id: Long,
    val wordId: Int,
    val context: String,
    val type: Int,
    val gmtModified: Long,
    val helpCondition: String
)
