/*
 * Feeds spelling questions by pairing each delivered word with its first collocation. A word that
 * has none is skipped by asking QuestionQueue for the next question.
 */
package cn.edu.garmero.wordsnet_d.review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.database.WordDao

/**
 * 拼写练习业务 ViewModel
 */
class SpellViewModel(private val reviewRange: ReviewRange) : QuestionQueue(ReviewModel.SPELL) {

    private val wordLive = MutableLiveData<Pair<WordBean, Collocation>?>()
    fun getWordLive(): MutableLiveData<Pair<WordBean, Collocation>?> = wordLive

    override fun loadIds(): List<Int> {
        val (ids, _) = WordDao.getInstance().getReviewModelWordIds(reviewRange, ReviewModel.SPELL)
        return ids
    }

    override fun deliverWords(words: List<WordBean>) {
        val wordBean = words.firstOrNull()
        if (wordBean == null) {
            wordLive.l(null)
            return
        }
        val collocation = WordDao.getInstance().getCollocAt(wordBean.wordId, 0)
        // A word with no collocation at index 0 is passed over: nextQuestion advances and nothing
        // is posted for it.
        if (collocation == null) {
            nextQuestion()
            return
        }
        wordLive.l(wordBean to collocation)
    }

    override fun getLiveData(): LiveData<*> = wordLive

}
