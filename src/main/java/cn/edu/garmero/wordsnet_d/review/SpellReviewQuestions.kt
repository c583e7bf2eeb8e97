/*
 * Supplies spelling-review questions: loadIds takes the ids of words due for spelling in the
 * review range, and deliverWords posts the first delivered word with its first collocation to
 * wordLive. A word without a collocation is skipped through nextQuestion, and null is posted when
 * the list is empty.
 */
package cn.edu.garmero.wordsnet_d.review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.database.WordDao

/**
 * 拼写复习的题目队列: each question is a word with its first collocation.
 */
class SpellReviewQuestions(private val reviewRange: ReviewRange) : QuestionQueue(ReviewMode.SPELL) {

    val wordLive = MutableLiveData<Pair<WordBean, Collocation>?>()

    override val liveData: LiveData<out Any?> get() = wordLive

    override fun loadIds(): List<Int> {
        // Only the id list of the returned pair is used.
        val (ids, _) = WordDao.getInstance().getWordIdsForStudy(reviewRange, ReviewMode.SPELL)
        return ids
    }

    override fun deliverWords(words: MutableList<WordBean>) {
        val wordBean = words.firstOrNull()
        if (wordBean == null) {
            wordLive.postValue(null)
            return
        }
        val collocation = WordDao.getInstance().getCollocation(wordBean.wordId, 0)
        // Without a collocation there is nothing to spell from.
        if (collocation == null) {
            nextQuestion()
            return
        }
        wordLive.postValue(wordBean to collocation)
    }
}
