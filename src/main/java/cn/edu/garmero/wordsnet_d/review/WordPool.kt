/*
 * Keeps one HuanboItem per word id, so repeated getOrCreate calls return the same object and its
 * counters until clear() drops them all.
 */
package cn.edu.garmero.wordsnet_d.review

import android.util.SparseArray

/**
 * HuanboItem 缓存池，按单词 id 缓存
 */
class WordPool {
    private val cache = SparseArray<HuanboItem>()

    fun clear() {
        cache.clear()
    }

    /** 获取或创建指定单词的 HuanboItem 单元 */
    fun getOrCreate(wordId: Int): HuanboItem {
        return if (cache.indexOfKey(wordId) >= 0) {
            cache.get(wordId)
        } else {
            HuanboItem(wordId).also { cache.put(wordId, it) }
        }
    }
}
