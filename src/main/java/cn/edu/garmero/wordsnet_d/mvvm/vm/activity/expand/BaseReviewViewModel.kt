/*
 * Shared base for review screens: a subclass supplies a QuestionQueue, and this class exposes the
 * queue's range statistics and turns its question stream into an end-of-review dialog. Answers go
 * straight to the queue. Restarting and advancing are launched on the IO dispatcher.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand

import android.app.Application
import android.view.KeyEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder
import cn.edu.garmero.wordsnet_d.review.QuestionQueue
import cn.edu.garmero.wordsnet_d.review.ReviewRange
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseReviewViewModel(application: Application, private val state: SavedStateHandle) :
    BaseViewModel(application) {
    /**
     * Read from the saved-state key "reviewRange", falling back to ReviewRange.TODAY_ALL when
     * absent.
     */
    protected val reviewRange: ReviewRange = state.get("reviewRange") ?: ReviewRange.TODAY_ALL

    /**
     * Lazy because repository is an abstract property that the subclass sets, and Kotlin runs
     * those initializers after this base constructor. Reading it eagerly here would find it unset.
     */
    private val statsLazy = lazy {
        repository.rangeLiveData
    }

    val statsLiveData : LiveData<Triple<Int, Int, Int>>
        get() {
            return statsLazy.value
        }

    private val dialogLazy = lazy {
        MediatorLiveData<DialogBuilder?>().apply {
            // The mediator mirrors repository.liveData only while the mediator itself has an
            // active observer.
            addSource(repository.liveData, DialogObserver(this))
        }
    }

    val dialogLiveData: LiveData<DialogBuilder?>
        get() = dialogLazy.value

    protected abstract val repository: QuestionQueue

    // A null emission from the queue means the review is over, so the end dialog is shown.
    private inner class DialogObserver(private val dialog: MediatorLiveData<DialogBuilder?>) :
        Observer<Any?> {
        override fun onChanged(t: Any?) {
            if (t == null) {
                dialog.value = buildDialog()
            } else {
                dialog.value = null
            }
        }
    }

    private fun buildDialog(): DialogBuilder {
        return DialogBuilder().apply {
            setIconResId(R.drawable.ic_dialog_single)
            setFirstButtonText("再来一遍")
            setTitle("复习结束")
            // Both buttons pass true to their action setters. The first button restarts the queue,
            // while the second button and the back key call showEmpty.
            setFirstButtonAction({ completeReview() }, true)
            setSecondButtonText("结束")
            setSecondButtonAction({ showEmpty() }, true)
            setCanceledOnTouchOutside(false)
            // Returns true for every key code, so no key event reaches default handling and back
            // cannot dismiss the dialog on its own.
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    showEmpty()
                }
                true
            }
        }
    }

    protected fun completeReview() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.restart()
        }
    }

    fun updateProgress(score: Int, showAction: Boolean) {
        repository.recordAnswer(score, showAction)
    }

    fun nextQuestion(process: Int = 1) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.nextQuestion(process)
        }
    }
}
