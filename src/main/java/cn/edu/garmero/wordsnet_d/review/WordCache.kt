/*
 * Memoizes word lookups by id. The first getWord for an id loads the word from the DAO and stores
 * it, and later calls return the stored object without querying again.
 */
package cn.edu.garmero.wordsnet_d.review

import android.util.SparseArray
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.database.WordDao

/**
 * WordBean's cache mapping
 */
internal class WordCache {
    private val wordPool = SparseArray<WordBean>()
    fun getWord(wordId: Int): WordBean {
        return if (wordPool.indexOfKey(wordId) >= 0) {
            wordPool[wordId]
        } else {
            val word = WordDao.getInstance().getWordByIndex(wordId)
            wordPool.put(wordId, word)
            word
        }
    }
}
