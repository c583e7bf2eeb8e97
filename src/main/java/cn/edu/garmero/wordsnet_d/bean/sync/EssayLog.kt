/*
 * Per-essay record of enter and read seconds, status and log, where isCollect defaults to 0 and
 * correctRate to -1.
 */
package cn.edu.garmero.wordsnet_d.bean.sync

data class EssayLog(
        val id: Long,
        val enterTimeSec: Int,
        val readTimeSec: Int,
        val status: Int,
        val isCollect: Int = 0,
        val log: String?,
        val correctRate: Int? = -1,
        val categoryId: Int?
)
