/*
 * Runs an expand review session. The range comes from saved state under "kyExpandRange" and falls
 * back to TODAY_ALL when that key holds nothing. A KaoyanExpandViewModel built from the range is
 * both the QuestionQueue repository and the source of the exposed LiveData. Construction starts
 * the session on the IO dispatcher.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.review.KaoyanExpandRange
import cn.edu.garmero.wordsnet_d.review.KaoyanExpandViewModel
import cn.edu.garmero.wordsnet_d.review.QuestionQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class KyExpandViewModel(
    application: Application,
    state: SavedStateHandle
) : BaseReviewViewModel(application, state) {

    private val range = state.get<KaoyanExpandRange>("kyExpandRange") ?: KaoyanExpandRange.TODAY_ALL
    private val manager = KaoyanExpandViewModel(range)
    override val repository : QuestionQueue
        get() = manager

    val words = manager.getCurrentWord()
    val loading = manager.getCanUndo()

    init {
        // The returned Deferred is discarded, so startSession runs as fire-and-forget work scoped
        // to viewModelScope.
        @Suppress("DeferredResultUnused")
        viewModelScope.async(Dispatchers.IO) {
            repository.startSession()
        }
    }

    /**
     * Passes g straight to undoExpand off the main thread, with no range check here.
     */
    fun setExpandRange(g: Int) {
        @Suppress("DeferredResultUnused")
        viewModelScope.async(Dispatchers.IO) {
            manager.undoExpand(g)
        }
    }

}
