/*
 * Routes a word screen's actions to one MnemonicViewModel instance and re-exposes that instance's
 * observable fields under its own names, so the UI observes the repository's state directly. Each
 * action runs in viewModelScope, some on Dispatchers.IO and the rest on the scope's default
 * dispatcher. A VIP listener registered at construction and removed in onCleared forwards mnemonic
 * status changes to the same instance.
 */
package cn.edu.garmero.wordsnet_d.detail.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.listener.NoOpPairListener
import cn.edu.garmero.wordsnet_d.mvvm.common.Clearable
import cn.edu.garmero.wordsnet_d.viewmodel.MnemonicViewModel
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.enums.VipStatus
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WordDetailViewModel(
    application: Application
) : BaseViewModel(application) {

    /**
     * Every exposed field and action goes through this single instance, and getCleanupTasks
     * returns it for clearing.
     */
    private val repository = MnemonicViewModel()

    /**
     * Read once at construction, so each field keeps whatever object the repository property
     * returned at that moment.
     */
    val pagingResult = repository.combinedResult
    val pageInfo = repository.mnemonicState
    val notesList = repository.mnemonicList
    val message = repository.noteText
    val loading = repository.downloadHint
    val detail = repository.mnemonicPrompt
    val example = repository.mnemonicInfo

    var currentWord: WordBean? = null
        private set
    var showNotes: Boolean = true
        private set
    var dataLoaded = false
    var refreshing: Boolean = false

    fun loadData() {
        viewModelScope.launch(Dispatchers.IO) { repository.hideDownloadHint() }
    }

    fun loadPrevious() {
        repository.dismissTryHint()
    }

    fun loadNext() {
        repository.dismissOverdueHint()
    }

    /**
     * Both callbacks clear the loading message, so loading ends on success and on failure; failure
     * also shows the returned text.
     */
    fun addNote(note: String) {
        viewModelScope.launch {
            showLoading()
            repository.addNote(note, { clearLoadingMessage() }) { msgStr ->
                clearLoadingMessage()
                showError(msgStr)
            }
        }
    }

    fun saveNote() {
        viewModelScope.launch {
            showLoading()
            // Calls deleteNote with the same loading and error handling as addNote.
            repository.deleteNote({ clearLoadingMessage() }) { msgStr ->
                clearLoadingMessage()
                showError(msgStr)
            }
        }
    }

    fun showWord(word: WordBean?, showNotes: Boolean) {
        currentWord = word
        this.showNotes = showNotes
        // Word and flag are stored before this check, so a null word still updates showNotes but
        // starts no load.
        val w = word ?: return
        viewModelScope.launch(Dispatchers.IO) { repository.loadWord(w, showNotes) }
    }

    fun clearCache() {
        viewModelScope.launch { repository.refreshMnemonicState() }
    }

    fun reloadAll() {
        viewModelScope.launch(Dispatchers.IO) { repository.refreshDownloadHint() }
    }

    override fun getCleanupTasks(): List<Clearable> = listOf(repository)

    /**
     * Although lazy, it is first read in init, so it is created during construction.
     */
    private val vipObserver by lazy { VipStatusObserver() }
    init {
        MutableLiveData<Any>()
        AbstractVip.addListener(vipObserver)
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with addListener in init; without it the listener would stay registered after this
        // view model is cleared.
        AbstractVip.removeListener(vipObserver)
    }

    // Passes mnemonic VIP status changes on to the repository
    inner class VipStatusObserver : NoOpPairListener() {
        override fun onPair(vipType: ContentType, vipStatusEnum: VipStatus) {
            // Only mnemonic status reaches the repository; other content types are ignored.
            if (vipType == ContentType.Mnemonic) {
                viewModelScope.launch(Dispatchers.IO) {
                    repository.setVipStatus(vipStatusEnum)
                }
            }
        }
    }
}
