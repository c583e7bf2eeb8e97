/*
 * Pairs a sentence_id with an essay_id; category_id and time may be null.
 */
package cn.edu.garmero.wordsnet_d.bean.sync

data class EssayCollectSentence(
        val essay_id: Long,
        val category_id: Int?,
        val sentence_id: Long,
        val time: Long?
)
