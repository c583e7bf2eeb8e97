/*
 * An immutable data holder for the settings and content that a find page reads, mostly optional
 * text and numeric flags, with one list of DiscoveryItem entries.
 */
package cn.edu.garmero.wordsnet_d.bean.json

/**
 * Every property except discovery_url has a default, so Kotlin callers must pass only
 * discovery_url (which may be null). Most text fields and find_items default to null, and the
 * numeric flags default to fixed values such as 7, 1 and 2. multiDeviceSync is nullable but
 * defaults to true. Being a data class, it compares by value and supports copy with changed
 * fields.
 */
data class FindPage(
        val create_smallclass_punchcount: Int = 7,
        val smallclass_pic: Int = 1,
        val smallclass_voice: Int = 2,
        val word_voice_us_cdn_host: String? = null,
        val word_voice_uk_cdn_host: String? = null,
        val zhimidou_discount_tip: String? = null,
        val pic_url: String? = null,
        val bind_tel_force: Int = 0,
        val xueXiZiLiao: String? = null,
        val xueXiZiLiao_version: Int = 0,
        val huoDongZhuanQu: String? = null,
        val huoDongZhuanQu_version: Int = 0,
        val xiaoXiZhongXin: String? = null,
        val xiaoXiZhongXin_version: Int = 0,
        val mnemonic_Version: Int = 1,
        val find_items: List<DiscoveryItem>? = null,
        val smallclass_banner: String? = null,
        val smallclass_banner_url: String? = null,
        val mnemonic_pic: String? = null,
        val user_mnemonic_pic: String? = null,
        val mnemonic_pic_try: String? = null,
        val mnemonic_pic_overtime: String? = null,
        val mnemonic_ad: String? = null,
        val home_share_title: String? = null,
        val home_share_description: String? = null,
        val recommend_essay_hint: String? = null,
        val discovery_url: String?,
        val multiDeviceSync: Boolean? = true
)
