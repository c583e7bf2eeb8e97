/*
 * Builds multiple-choice review questions. The queue gets word ids for TEST mode within
 * reviewRange, and hands over the loaded words. For the first word, it posts a triple of the word,
 * the option list and the index of the correct sense. Null is posted when no word arrives.
 */
package cn.edu.garmero.wordsnet_d.review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.database.WordDao

/**
 * Review test mode: Choice options
 */
class ReviewTestViewModel(private val reviewRange: ReviewRange) : QuestionQueue(ReviewMode.TEST) {

    private val wordOptionsLiveData: MutableLiveData<Triple<WordBean, List<String>, Int>?> =
        MutableLiveData()
    /**
     * Read from the DAO only once, on the first non-empty delivery, and reused for every later
     * question.
     */
    private val reviewCount: Int by lazy {
        WordDao.getInstance().pendingDyWordCount
    }

    override fun loadIds(): List<Int> {
        // Only the first component of the DAO result, the id list, is kept.
        return WordDao.getInstance().getWordIdsForStudy(reviewRange, ReviewMode.TEST).first
    }

    override val liveData: LiveData<*>
        get() = wordOptionsLiveData

    override fun deliverWords(words: MutableList<WordBean>) {
        val answer = words.firstOrNull()
        if (answer == null) {
            wordOptionsLiveData.postValue(null)
        } else {
            // the correct sense is inserted at a random position among the wrong options
            val i = (Math.random() * 4).toInt()
            val errorOptionCn = WordDao.getInstance().getRandomSenses(reviewCount, answer.wordId)
            val list: MutableList<String> = ArrayList()
            list.addAll(errorOptionCn)
            list.add(i, answer.sensesSenior)
            wordOptionsLiveData.postValue(Triple(answer, list, i))
        }
    }

    fun getResultLiveData(): MutableLiveData<Triple<WordBean, List<String>, Int>?> {
        return wordOptionsLiveData
    }

    /**
     * Exposes the base queue's currentWords for this session.
     */
    val sessionWords: Set<WordBean>
        get() {
            return currentWords
        }
}
