package cn.edu.garmero.wordsnet_d.bean.essay

import cn.edu.garmero.wordsnet_d.bean.sync.EssayLog

/**
 * 文章
 *
 * Rows read from the essays table have no image and no log; essayLog is filled in afterwards from
 * essay_log. Every parameter has a default, so Gson gets a no-argument constructor.
 */
data class Essay(
        val id: Long = 0,
        val title: String = "",
        val digest: String? = null,
        var clickCount: Int = 0,
        val source: String? = null,
        val wordCount: Int = 0,
        val smallImgUrl: String? = null,
        var essayLog: EssayLog? = null,
        var categoryId: Int? = null,
        val tag: String? = null,
        val type: Int = 0,
        var recentlyEssay: Boolean? = null) {

    /** True when this is the essay the user read last; null when not known. */
    val isRecentlyEssay: Boolean?
        get() = recentlyEssay

    /**
     * state runs 0 to 2, from unread through reading to read, as in the top-level ReadStateEnum.
     */
    enum class ReadStateEnum(@JvmField val state: Int) {
        UNREAD(0), READING(1), HASREAD(2)
    }
}
