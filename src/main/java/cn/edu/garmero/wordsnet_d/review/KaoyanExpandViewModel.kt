/*
 * Serves Kaoyan expansion words one at a time through QuestionQueue, pairing each WordBean with a
 * cached KaoyanBean for the UI. Each recorded answer pushes its word id onto an undo stack.
 * undoExpand pops that id, deletes the word's stored review and puts it back in line so it is
 * asked again.
 */
package cn.edu.garmero.wordsnet_d.review

import android.util.SparseArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.KaoyanBean
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.database.WordDao
import java.util.LinkedList

/**
 * 考研拓词业务逻辑
 */
class KaoyanExpandViewModel(private val kyExpandRange: KaoyanExpandRange) : QuestionQueue(ReviewMode.KAOYAN_EXPAND) {

    /** 当前单词 + 对应 KaoyanBean，null 表示队列空 */
    private val currentWord = MutableLiveData<Pair<WordBean, KaoyanBean>?>()
    fun getCurrentWord(): MutableLiveData<Pair<WordBean, KaoyanBean>?> = currentWord

    /** 是否可撤回至少一次 */
    private val canUndoData = MutableLiveData<Boolean>()
    fun getCanUndo(): MutableLiveData<Boolean> = canUndoData

    /** KaoyanBean 缓存 */
    private val beanCache = WordBeanCache()

    /** 撤回栈：记录答过的单词 id，用于撤回 */
    private val undoStack = LinkedList<Int>()

    /** 撤回一次：删除上次选词 */
    fun undoExpand(wordId: Int) {
        if (undoStack.isEmpty()) return
        /** 恢复新词位置 */
        val newWordId = undoStack.pop()
        // Both ids go to the front: newWordId ends up at index 0 and wordId at index 1, so the
        // undone word is asked first.
        pendingIds.add(0, wordId)
        pendingIds.add(0, newWordId)
        WordDao.getInstance().deleteUserReview(newWordId, ReviewMode.KAOYAN_EXPAND)
        nextQuestion()
        refreshCanUndo()
    }

    private fun refreshCanUndo() {
        // postValue delivers the value on the main thread, so this may be called from other
        // threads.
        canUndoData.postValue(undoStack.isNotEmpty())
    }

    override fun loadIds(): List<Int> {
        val (ids, _) = WordDao.getInstance().getKaoyanExpandWordIds(kyExpandRange)
        return ids
    }

    override fun deliverWords(words: MutableList<WordBean>) {
        // Only the first word is shown, and an empty list posts null to mark the end.
        val wordBean = words.firstOrNull()
        if (wordBean == null) {
            currentWord.postValue(null)
            return
        }
        val kaoyanBean = beanCache.getBean(wordBean.wordId)
        currentWord.postValue(wordBean to kaoyanBean)
    }

    override fun recordAnswer(wordId: Int, correct: Boolean) {
        super.recordAnswer(wordId, correct)
        // LinkedList push adds at the head and pop removes from the head, so undo returns the most
        // recent answer first.
        undoStack.push(wordId)
        refreshCanUndo()
    }

    override fun reset() {
        super.reset()
        undoStack.clear()
        refreshCanUndo()
    }

    override val liveData: LiveData<out Any?> get() = currentWord

    /** 单词对应 KaoyanBean 的缓存 */
    private class WordBeanCache {
        private val cache = SparseArray<KaoyanBean>()

        fun getBean(wordId: Int): KaoyanBean {
            // indexOfKey decides whether it is a hit, so each id is read with getWordDetail at
            // most once per cache.
            return if (cache.indexOfKey(wordId) >= 0) {
                cache.get(wordId)
            } else {
                val bean = WordDao.getInstance().getWordDetail(wordId)
                cache.put(wordId, bean)
                bean
            }
        }
    }
}
