/*
 * Turns the first pending word into a four-choice meaning question. Distractor senses from WordDao
 * are combined with the word's sensesSenior at a random index, and the result is posted with that
 * index as the answer.
 */
package cn.edu.garmero.wordsnet_d.review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.database.WordDao

/**
 * 听音选义（4选1选义）业务逻辑
 * 观察 getOptionsLive 设置文本选项
 */
class ListenCheckMeanViewModel(private val reviewRange: ReviewRange) : QuestionQueue(ReviewMode.LISTEN_CHECK_MEAN) {

    /** 单词 + 4个选项 + 正确索引，null 表示队列空 */
    private val optionsLive = MutableLiveData<Triple<WordBean, List<String>, Int>?>()
    fun getOptionsLive(): MutableLiveData<Triple<WordBean, List<String>, Int>?> = optionsLive

    /**
     * Read on the first question and reused for every later one.
     */
    private val optionCount by lazy { WordDao.getInstance().getPendingDyWordCount() }

    override fun loadIds(): List<Int> {
        val (ids, _) = WordDao.getInstance().getWordIdsForStudy(reviewRange, ReviewMode.LISTEN_CHECK_MEAN)
        return ids
    }

    override fun deliverWords(words: MutableList<WordBean>) {
        val wordBean = words.firstOrNull()
        if (wordBean == null) {
            optionsLive.postValue(null)
            return
        }
        // pos is 0 to 3 (for example, 0.8 × 4 gives 3). add(pos, …) shifts later distractors
        // right, so the correct sense sits at index pos.
        val pos = (Math.random() * 4).toInt()
        val dyWords = WordDao.getInstance().getRandomSenses(optionCount, wordBean.wordId)
        val adder = arrayListOf<String>()
        adder.addAll(dyWords)
        adder.add(pos, wordBean.sensesSenior)
        if (adder.getOrNull(3) != null) {
            adder[3] = "都不是"
        }
        optionsLive.postValue(Triple(wordBean, adder, pos))
    }

    override val liveData: LiveData<out Any?> get() = optionsLive
}
