/*
 * Carries an essay's synced logs; every field is nullable, so missing sections arrive as null.
 */
package cn.edu.garmero.wordsnet_d.bean.sync

data class EssayLogDetail(
        val collect_word_log: List<EssayCollectWord>?,
        val collect_sentence_log: List<EssayCollectSentence>?,
        val note: List<EssayNote>?,
        val train_log: String?
)
