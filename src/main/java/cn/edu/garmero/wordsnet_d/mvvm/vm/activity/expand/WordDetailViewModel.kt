/*
 * Runs a listen-and-check-meaning review over reviewRange and plays each word as it arrives. The
 * ListenCheckMeanViewModel is the repository and the only cleanup task. The collected mediator
 * watches the options LiveData. Each non-null result resets it to false, then plays the word
 * locally or online depending on the user preference. It turns true only when local playback fails
 * on the offline path, or when the online player reports onNext.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.callback.Navigator
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.mvvm.common.Clearable
import cn.edu.garmero.wordsnet_d.review.ListenCheckMeanViewModel
import cn.edu.garmero.wordsnet_d.review.QuestionQueue
import cn.edu.garmero.wordsnet_d.util.PlayerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class WordDetailViewModel(
    application: Application,
    state: SavedStateHandle
) : BaseReviewViewModel(application, state) {

    private val manager = ListenCheckMeanViewModel(reviewRange)

    override val repository : QuestionQueue
        get() = manager

    override fun getCleanupTasks(): List<Clearable> = listOf(manager)

    val searchResult = manager.getOptionsLive()
    val handler = manager.handlerLiveData
    val headline = manager.messageLiveData

    /**
     * The addSource callback runs on the main thread, so onWordResult can set value directly. The
     * online callback in addWord uses postValue instead.
     */
    val collected = MediatorLiveData<Boolean>().apply {
        addSource(searchResult) {
            onWordResult(this,it)
        }
    }

    init {
        @Suppress("DeferredResultUnused")
        viewModelScope.async(Dispatchers.IO) {
            repository.startSession()
        }
    }

    /**
     * A null result is ignored and leaves collected unchanged. For a non-null result, r.first is
     * the word to play.
     */
    private fun onWordResult(mediator: MediatorLiveData<Boolean>, r: Triple<WordBean, List<String>, Int>?) {
        if (r != null) {
            // Reset first so each new word starts uncollected.
            mediator.value = false
            if (UserPreferences.isAutoPlayVoiceOnline()) {
                addWord(r.first)
            } else {
                // If offline and local playback returns false, there is no online fallback:
                // collected becomes true at once.
                if (!PlayerManager.getInstance().playWord(r.first)) {
                    mediator.value = true
                }
            }
        }
    }

    /**
     * Plays the word locally if possible. Only when playWord returns false does it fall back to
     * playOnline, where onNext posts true to collected and the other two callbacks do nothing.
     */
    fun addWord(word: WordBean) {
        if (!PlayerManager.getInstance().playWord(word)) {
            PlayerManager.getInstance().playOnline(word, object : Navigator {
                override fun onNext() {
                    collected.postValue(true)
                }

                override fun onPrevious() {

                }

                override fun onClose() {
                }
            })
        }
    }
}
