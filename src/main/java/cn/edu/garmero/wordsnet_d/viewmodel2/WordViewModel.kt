/*
 * Wraps a ReviewCountViewModel, exposes its LiveData under new names, and fills them through one
 * IO coroutine.
 */
package cn.edu.garmero.wordsnet_d.viewmodel2

import android.app.Application
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.essay.home.ReviewCountViewModel
import cn.edu.garmero.wordsnet_d.review.ReviewRange
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 单词模块的 ViewModel。
 */
class WordViewModel(application: Application) : BaseViewModel(application) {

    private val wordRepository = ReviewCountViewModel()

    /** 下游直接观察这些 LiveData。**/
    val countState = wordRepository.reviewCount
    val newWordsState = wordRepository.listenCheckMean
    val pendingWordsState = wordRepository.huanbo
    val reviewWordsState = wordRepository.spell
    val doneWordsState = wordRepository.choiceWordToFill

    /** 默认筛选 = ALL_UNKNOWN **/
    val defaultFilter: ReviewRange
        get() = ReviewRange.ALL_UNKNOWN

    /**
     * Runs both loads in order in the same coroutine. The ranges load only after the count call
     * returns, and they are skipped if that call throws. The ranges always use ALL_UNKNOWN, which
     * the getter returns every time.
     */
    fun loadWords() {
        viewModelScope.launch(Dispatchers.IO) {
            wordRepository.loadReviewCount()
            wordRepository.loadReviewRanges(defaultFilter)
        }
    }
}
