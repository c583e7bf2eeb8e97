package cn.edu.garmero.wordsnet_d.bean.word

/**
 * 选择一个助记的实体类
 */
data class UserMnemonic (
        val wordId: Int,
        val chooseHelpId: Long,
        val sw: Boolean? = true
)
