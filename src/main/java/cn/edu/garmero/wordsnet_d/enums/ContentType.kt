package cn.edu.garmero.wordsnet_d.enums

/**
 * 文章类型
 */
enum class ContentType(val code: Int, val label: String) {
    /**
     * 词根词缀
      */
    AFFIX(10,"词根词缀助记"),
    /**
     * 单词配图
     */
    PIC(11,"单词配图"),
    /**
     * 助记
     */
    Mnemonic(13,"单词助记"),
    /**
     * 考研一
     */
    KAOYAN1_ESSAY(14,"考研英语一"),
    /**
     * 考研二
     */
    KAOYAN2_ESSAY(15,"考研英语二"),
    /**
     * CET4
     */
    CET4_ESSAY(16,"四级"),
    /**
     * CET6
     */
    CET6_ESSAY(17,"六级"),
    /**
     * 考研单词扩展
     */
    KAOYAN_EXPAND(18,"考研拓展");

    /**
     * The type code, under the name some callers read (type).
     */
    val type: Int
        get() = code

    /**
     * Suffix of the preference keys that store this type's VIP data, e.g. "vip_13".
     */
    val key: String
        get() = code.toString()
}
