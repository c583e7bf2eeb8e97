package cn.edu.garmero.wordsnet_d.bean.word

/**
 * Codes are not in declaration order, so map by code through fromCode, never by ordinal.
 */
enum class MnemonicType(val code: Int, val label: String, val wordType: String) {
    TYPE_SAMESHAPE(  1, "形近助记", "形近词"),
    TYPE_AFFIX(      3, "派生助记", "派生词"),
    TYPE_ROOT(       4, "词根助记", "词根"),
    TYPE_MEMORY(     5, "联想记忆", "联想词"),
    TYPE_COMBINE(    6, "合成词", "合成词"),
    TYPE_HOMOPHONIC( 7, "谐音记忆", "谐音"),
    TYPE_OLD_PIC(    8, "图片助记", ""),
    TYPE_PIC(        2, "场景记忆", ""),
    TYPE_OTHER(      99,"助记", "助记词");

    companion object {
        fun fromCode(code: Int): MnemonicType? = values().find { it.code == code }

        /**
         * A null code yields 助记, while an unknown code yields null.
         */
        fun getWordTypeName(code: Int?) = if (code == null) "助记" else fromCode(code)?.wordType
        fun getLabelName(code: Int?) = if (code == null) "助记" else fromCode(code)?.label
        fun isPicType(code: Int) = code == TYPE_OLD_PIC.code || code == TYPE_PIC.code

        /** The hint shown above a mnemonic: its label, e.g. 词根助记. */
        fun hintText(code: Int) = getLabelName(code)

        /** The tag shown on a mnemonic: its word type, e.g. 词根. */
        fun tagText(code: Int) = getWordTypeName(code)

        /** Picture mnemonics (and unknown codes) have no word type, so no tag is shown. */
        fun isTagHidden(code: Int) = getWordTypeName(code).isNullOrEmpty()
    }
}
