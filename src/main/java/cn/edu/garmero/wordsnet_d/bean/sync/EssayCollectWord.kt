/*
 * Pairs index_word_id with essay_id; category_id, sentence_id and time may be null.
 */
package cn.edu.garmero.wordsnet_d.bean.sync

data class EssayCollectWord(
        val index_word_id: Int,
        val essay_id: Long,
        val category_id: Int?,
        val sentence_id: Long?,
        val time: Long?
)
