/*
 * Backs the review-range settings page. At construction it restores the saved review range and,
 * only for kaoyan levels, the expand range from preferences. It re-exposes the LiveData of a
 * ReviewStatViewModel instance under page-specific names. Each select method changes a range only
 * when the choice differs, asks the repository to reload for it, then saves it. saveReviewSettings
 * reloads everything whether or not anything changed. addNewWords caps the requested count by the
 * available total before handing it to StudyPushManager.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.viewmodel.ReviewStatViewModel
import cn.edu.garmero.wordsnet_d.review.KaoyanExpandRange
import cn.edu.garmero.wordsnet_d.review.ReviewRange
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.LevelManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * Review range page - configure daily review word count and range
 */
class ReviewRangeViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Every LiveData below except addWordResult, reviewRangeLive and expandRangeLive belongs to
     * this object, so its load calls are what fill them.
     */
    private val repository = ReviewStatViewModel()

    val wordCountLive: LiveData<Int> = repository.totalCount
    val addWordResult = MutableLiveData<Boolean>()
    val newWordsLive: LiveData<Pair<List<Int>, Boolean>> = repository.listenCheckMean
    val masteredWordsLive: LiveData<Pair<List<Int>, Boolean>> = repository.spell
    val learnedWordsLive: LiveData<Pair<List<Int>, Boolean>> = repository.huanbo
    val reviewWordsLive: LiveData<Pair<List<Int>, Boolean>> = repository.choiceWordToFill

    val reviewRangeLive = MutableLiveData<ReviewRange>()
    val expandRangeLive = MutableLiveData<KaoyanExpandRange>()
    val wordListLive: MutableLiveData<Pair<List<Int>, Boolean>> = repository.kyExpand

    /**
     * Only init and the select methods change this, through the private setter.
     */
    var reviewRange: ReviewRange = ReviewRange.TODAY_UNKNOWN
        private set
    var expandRange: KaoyanExpandRange = KaoyanExpandRange.TODAY_ALL
        private set
    /**
     * Read once at construction, so a later level change does not switch the kaoyan branches on or
     * off for this instance.
     */
    private val kaoyanEnabled = LevelManager.isKaoyanLevel()

    init {
        val savedValue = UserPreferences.getIntSetting(
            "review_range",
            ReviewRange.TODAY_UNKNOWN.value
        )
        // A stored value that matches no enum entry falls back to TODAY_UNKNOWN.
        reviewRange = ReviewRange.values().find { it.value == savedValue }
            ?: ReviewRange.TODAY_UNKNOWN
        // TODAY_ALL is never restored. It is shown as TODAY_UNKNOWN, but the preference itself is
        // not rewritten.
        if (reviewRange == ReviewRange.TODAY_ALL) {
            reviewRange = ReviewRange.TODAY_UNKNOWN
        }
        reviewRangeLive.postValue(reviewRange)

        if (kaoyanEnabled) {
            val expandValue = UserPreferences.getIntSetting(
                "kaoyan_expand_range",
                KaoyanExpandRange.TODAY_ALL.value
            )
            expandRange = KaoyanExpandRange.values().find { it.value == expandValue }
                ?: KaoyanExpandRange.TODAY_ALL
            expandRangeLive.postValue(expandRange)
        }
    }

    fun addNewWords(wordCount: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null total also passes this check.
            if (wordCountLive.value != 0) {
                // Example: with a request of 20 and a total of 15, 15 is distributed. If the total
                // is null, min(20, 10) gives 10.
                val studyCount = min(wordCount, wordCountLive.value ?: 10)
                StudyPushManager.distributeStudyCount(studyCount)
                addWordResult.postValue(true)
                AnalyticsEvents.logAddStudy(getApplication(), "加学新词")
            } else {
                showError("没有可以学的词喽~")
            }
        }
    }

    fun selectExpandRange(index: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // index is the position in the enum's declaration order, as returned by values().
            val newRange = KaoyanExpandRange.values()[index]
            // Picking the current range again neither reloads nor writes to preferences.
            if (expandRange != newRange) {
                expandRange = newRange
                // The repository reload runs before the new value is saved.
                repository.loadKyExpandRange(expandRange)
                UserPreferences.putIntSetting(
                    "kaoyan_expand_range",
                    expandRange.value
                )
            }
        }
    }

    fun selectReviewRange(index: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val newRange = ReviewRange.values()[index]
            if (reviewRange != newRange) {
                reviewRange = newRange
                repository.loadReviewRange(reviewRange)
                UserPreferences.putIntSetting(
                    "review_range",
                    reviewRange.value
                )
            }
        }
    }

    fun saveReviewSettings() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.loadReviewRange(reviewRange)
            repository.loadTotalCount()
            if (kaoyanEnabled) {
                // The expand list is refreshed only for kaoyan levels, matching the restore logic
                // in init.
                repository.loadKyExpandRange(expandRange)
            }
        }
    }

}
