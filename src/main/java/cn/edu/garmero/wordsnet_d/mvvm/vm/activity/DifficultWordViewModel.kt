/*
 * Reads wordIds and index from the saved state and hands them to WordPager, exposing its LiveData
 * directly; difficult and collected are bound to hasNext and hasPrevious. The first word loads on
 * an IO coroutine during construction. difficultResult takes each new word's isWordStarred, and
 * toggleDifficult overwrites it with the toggle result and shows a message. markDifficult moves
 * the pager forward or back.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.viewmodel.WordPager
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Pages through the given words and toggles their difficult-word mark via [WordPager].
 */
class DifficultWordViewModel(application: Application, state: SavedStateHandle)
    : BaseViewModel(application) {

    private val wordIds: String? = state.get("wordIds")
    /**
     * Falls back to 0 when no index was saved.
     */
    private val index = (state.get<Int>("index")) ?: 0

    private val repository = WordPager(wordIds.toString(), index)
    val word: LiveData<WordBean> = repository.currentWord
    val difficult: LiveData<Boolean> = repository.hasNext
    val collected: LiveData<Boolean> = repository.hasPrevious

    val difficultResult = MediatorLiveData<Boolean>().apply {
        // Each emitted word resets the mark to that word's stored flag, so a toggle result lasts
        // only until the next word arrives.
        addSource(word) { value = it.isWordStarred }
    }

    init {
        viewModelScope.launch(Dispatchers.IO) {
            repository.loadCurrentWord()
        }
    }

    fun markDifficult(forward: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.moveIndex(forward)
        }
    }

    fun toggleDifficult() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = repository.toggleCurrentWordMark()
            // postValue is used because this runs on an IO thread.
            difficultResult.postValue(result)
            showError(if (result) "已标注为重难单词" else "已取消重难单词标注")
        }
    }
}
