/*
 * Playback review screen backed by HuanboReviewQuestions. It takes the review type and book index
 * from saved state and exposes the queue's LiveData under screen-level names. The session starts
 * on IO at creation, and the queue is cleared when the ViewModel is cleared.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.review.HuanboReviewQuestions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaybackViewModel(application: Application, state: SavedStateHandle) :
    BaseReviewViewModel(application, state) {

    /**
     * Saved-state key "type" defaults to REVIEW, and "bookIndex" below defaults to -1 when absent.
     */
    private val reviewType: ReviewType = state["type"] ?: ReviewType.REVIEW

    override val repository = HuanboReviewQuestions(
        reviewRange,
        reviewType,
        state["bookIndex"] ?: -1
    )

    val word: LiveData<WordBean?> = repository.wordLiveData

    val playing = repository.hasMoreLiveData

    val playState = repository.pronounceLiveData

    val handler = repository.handlerLiveData

    val hint = repository.messageLiveData

    val loading = repository.endLiveData

    /**
     * Started on IO, so the LiveData above may emit nothing until startSession finishes.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            repository.startSession()
        }
    }

    fun getBookIndex() = repository.getCurrentIndex()
    fun getProgress() = repository.getRemainingCount()

    /**
     * stopPlayback, playNext, playPrevious and replayCurrent call the queue on the caller's
     * thread, while markKnown and markUnknown run on IO.
     */
    fun stopPlayback() {
        repository.restartSession()
    }

    override fun onCleared() {
        super.onCleared()
        repository.clear()
    }

    fun playNext() {
        repository.resetCardState()
    }

    fun playPrevious() {
        repository.clearHelper()
    }

    fun replayCurrent() {
        repository.refreshHasMore()
    }

    fun markKnown() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.nextWord()
        }
    }

    fun markUnknown() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.previousWord()
        }
    }
}
