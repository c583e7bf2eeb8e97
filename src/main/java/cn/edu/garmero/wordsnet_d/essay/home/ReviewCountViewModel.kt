/*
 * Reads review word counts and per-mode word id lists from WordDao and posts them to LiveData.
 * Each method queries synchronously on the calling thread, and postValue hands the values to
 * observers on the main thread.
 */
package cn.edu.garmero.wordsnet_d.essay.home

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.viewmodel.BaseViewModel
import cn.edu.garmero.wordsnet_d.review.ReviewMode
import cn.edu.garmero.wordsnet_d.review.ReviewRange

class ReviewCountViewModel : BaseViewModel() {

    val reviewCount = MutableLiveData<Int>()
    /**
     * Each mode field carries the Pair that getWordIdsForStudy returns for that mode.
     */
    val listenCheckMean = MutableLiveData<Pair<List<Int>, Boolean>>()
    val spell = MutableLiveData<Pair<List<Int>, Boolean>>()
    val huanbo = MutableLiveData<Pair<List<Int>, Boolean>>()
    val choiceWordToFill = MutableLiveData<Pair<List<Int>, Boolean>>()

    private val dataManager = WordDao.getInstance()

    /**
     * 获取复习单词数量
     */
    fun loadReviewCount() {
        val reviewCount = dataManager.countMasteredOverdueLong()
        this.reviewCount.postValue(reviewCount)
    }

    /**
     * 加载不同模式的复习单词
     */
    fun loadReviewRanges(reviewRange: ReviewRange) {
        // Four separate queries over the same range, one per ReviewMode, so each field's observers
        // fire independently.
        listenCheckMean.postValue(dataManager.getWordIdsForStudy(reviewRange, ReviewMode.LISTEN_CHECK_MEAN))
        spell.postValue(dataManager.getWordIdsForStudy(reviewRange, ReviewMode.SPELL))
        huanbo.postValue(dataManager.getWordIdsForStudy(reviewRange, ReviewMode.HUANBO))
        choiceWordToFill.postValue(dataManager.getWordIdsForStudy(reviewRange, ReviewMode.CHOICE_WORD_TO_FILL))
    }

}
