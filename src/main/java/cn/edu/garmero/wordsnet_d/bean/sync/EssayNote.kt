/*
 * A synced note on one essay; category, text and time are nullable.
 */
package cn.edu.garmero.wordsnet_d.bean.sync

data class EssayNote(
        val id: Int,
        val type: Int,
        val essay_id: Long,
        val category_id: Int?,
        val note: String?,
        val time: Long?
)
