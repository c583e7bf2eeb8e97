/*
 * Runs a review test over reviewRange, with ReviewTestViewModel as the repository. The session
 * starts on the IO dispatcher at construction. The refreshing flag is set only by
 * completeWithRefresh, which raises it before delegating to the base completeReview.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.review.QuestionQueue
import cn.edu.garmero.wordsnet_d.review.ReviewTestViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class WordListViewModel2(
    application: Application,
    state: SavedStateHandle
) : BaseReviewViewModel(application, state) {

    private val manager = ReviewTestViewModel(reviewRange)

    override val repository : QuestionQueue
        get() = manager

    val result = manager.getResultLiveData()
    val refreshing = MutableLiveData<Boolean>()

    init {
        @Suppress("DeferredResultUnused")
        viewModelScope.async(Dispatchers.IO) {
            repository.startSession()
        }
    }

    /**
     * Returns the manager's sessionWords as they stand at the time of the call.
     */
    fun getSelectedWords() = manager.sessionWords

    fun completeWithRefresh() {
        // Posted before completion so observers can show the refresh state.
        refreshing.postValue(true)
        super.completeReview()
    }
}
