/*
 * Reads review statistics from WordDao and posts each result to its own LiveData for a statistics
 * screen. Each loader calls the DAO directly and posts the result, so loaders may run off the main
 * thread. Every list-valued LiveData holds a pair of word ids and a flag, exactly as the DAO
 * returns them. loadReviewRange runs one query per review mode against the same range, and the
 * Kaoyan expand range and the total count are loaded by separate calls.
 */
package cn.edu.garmero.wordsnet_d.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.review.KaoyanExpandRange
import cn.edu.garmero.wordsnet_d.review.ReviewMode
import cn.edu.garmero.wordsnet_d.review.ReviewRange

class ReviewStatViewModel : BaseViewModel() {

    private val _totalCount = MutableLiveData<Int>()
    val totalCount: MutableLiveData<Int> get() = _totalCount

    private val _listenCheckMean = MutableLiveData<Pair<List<Int>, Boolean>>()
    val listenCheckMean: MutableLiveData<Pair<List<Int>, Boolean>> get() = _listenCheckMean

    private val _spell = MutableLiveData<Pair<List<Int>, Boolean>>()
    val spell: MutableLiveData<Pair<List<Int>, Boolean>> get() = _spell

    private val _huanbo = MutableLiveData<Pair<List<Int>, Boolean>>()
    val huanbo: MutableLiveData<Pair<List<Int>, Boolean>> get() = _huanbo

    private val _choiceWordToFill = MutableLiveData<Pair<List<Int>, Boolean>>()
    val choiceWordToFill: MutableLiveData<Pair<List<Int>, Boolean>> get() = _choiceWordToFill

    private val _kyExpand = MutableLiveData<Pair<List<Int>, Boolean>>()
    val kyExpand: MutableLiveData<Pair<List<Int>, Boolean>> get() = _kyExpand

    /**
     * The DAO instance is fetched once, when the view model is built, and shared by all loaders.
     */
    private val database = WordDao.getInstance()

    fun loadKyExpandRange(kyExpandRange: KaoyanExpandRange) {
        // The ids come from getTodayWordIds, unlike the per-mode lists, which come from
        // getWordIdsForStudy.
        _kyExpand.postValue(database.getTodayWordIds(kyExpandRange))
    }

    fun loadTotalCount() {
        val totalCount = database.dbCountN
        _totalCount.postValue(totalCount)
    }

    fun loadReviewRange(reviewRange: ReviewRange) {
        // Four separate queries for listen-check-mean, spell, huanbo and choice-word-to-fill, each
        // posted to its own LiveData.
        _listenCheckMean.postValue(database.getWordIdsForStudy(reviewRange, ReviewMode.LISTEN_CHECK_MEAN))
        _spell.postValue(database.getWordIdsForStudy(reviewRange, ReviewMode.SPELL))
        _huanbo.postValue(database.getWordIdsForStudy(reviewRange, ReviewMode.HUANBO))
        _choiceWordToFill.postValue(database.getWordIdsForStudy(reviewRange, ReviewMode.CHOICE_WORD_TO_FILL))
    }

}
