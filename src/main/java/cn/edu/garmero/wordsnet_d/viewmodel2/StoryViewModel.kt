/*
 * Wraps an EssayHomeViewModel and exposes its LiveData under new names for observers. Each public
 * action launches the matching call on Dispatchers.IO in viewModelScope, so pending work is
 * cancelled when this ViewModel is cleared. On creation it refreshes once, and waits for a running
 * sync to finish first.
 */
package cn.edu.garmero.wordsnet_d.viewmodel2

import android.app.Application
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.essay.home.EssayHomeViewModel
import cn.edu.garmero.wordsnet_d.sync.SyncController
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoryViewModel(application: Application) : BaseViewModel(application) {

    private val storyRepository = EssayHomeViewModel()

    /** 导出 storyRepository 的 LiveData，供下游直接观察。 **/
    val syncState = storyRepository.btnData
    val storyList = storyRepository.progressData
    val retryState = storyRepository.wordPlanData
    val failureState = storyRepository.phrasePlanData
    val currentStory = storyRepository.storyData

    init {
        // This first refresh goes through runAfterSync rather than a coroutine, so it runs on the
        // constructing thread or in the sync subscriber.
        runAfterSync { storyRepository.refresh() }
    }

    fun syncStories() {
        viewModelScope.launch(Dispatchers.IO) { storyRepository.refresh() }
    }

    fun uploadStories() {
        viewModelScope.launch(Dispatchers.IO) { storyRepository.loadBtnData() }
    }

    fun fetchStories() {
        viewModelScope.launch(Dispatchers.IO) {
            storyRepository.refreshEssaysIfBookChanged { storyRepository.loadBtnData() }
        }
    }

    /** 正在同步时等同步结束（显示加载提示）后再执行 action，否则立即执行。 **/
    fun runAfterSync(action: () -> Unit) {
        val isSyncing = SyncController.getInstance().isSyncing
        // A running sync with no pending observable falls through to an immediate run, the same as
        // when no sync is running.
        if (isSyncing) {
            val pendingSync = SyncController.getInstance().getPendingSync()
            if (pendingSync != null) {
                // The loading message stays up until the sync emits, and action runs on each
                // emission.
                pendingSync.compose(withLoading("正在同步学习数据..."))
                    ?.subscribe { action() }?.addTo(disposables)
            } else {
                action()
            }
        } else {
            action()
        }
    }
}
