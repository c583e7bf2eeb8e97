/*
 * Keeps one WordQuizState per word id, so a word put back in the quiz queue carries its state
 * between appearances. loadQuestion returns the cached state or builds a new one from WordDao,
 * loads its mnemonic and stores it. removeQuestion drops finished words, and initQuestion resets a
 * state before it is queued again.
 */
package cn.edu.garmero.wordsnet_d.examrun

import android.util.SparseArray
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.database.WordDao
import com.umeng.umcrash.UMCrash

internal class QuestionCache {

    private val cache = SparseArray<WordQuizState>()
    /**
     * The same list instance is passed to every loadMnemonic call.
     */
    private val keywords = mutableListOf<String>()

    fun loadQuestion(questionId: Int): WordQuizState? {
        return if (cache.indexOfKey(questionId) >= 0) {
            cache[questionId]
        } else {
            val wordDetail = WordDao.getInstance().getWordByIndex(questionId)
            if (wordDetail == null) {
                // When the word is missing, a custom crash log is written and null is returned,
                // and null is not cached.
                UMCrash.generateCustomLog("ExamRunRepository.generateQuestion(),word is null," + "wordId:" + questionId, "DEFAULT")
                null
            } else {
                WordQuizState(wordDetail).apply {
                    loadMnemonic(keywords)
                    cache.put(questionId, this)
                }
            }
        }
    }

    fun removeQuestion(questionId: Int) {
        cache.remove(questionId)
    }

    fun initQuestion(question: WordQuizState) {
        question.initQuestionMode()
        question.loadMnemonic(keywords)
    }

}
