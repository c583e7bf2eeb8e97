/*
 * Loads the words that carry a user note on the IO dispatcher, pairs each with its note text, and
 * publishes the list through noteWords.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.bean.word.WordListItem
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The words the user wrote a note on, each with its note.
 */
class NoteListViewModel(application: Application) : BaseViewModel(application) {

    val noteWords = MutableLiveData<List<WordListItem>>()

    fun refreshNoteWords() {
        viewModelScope.launch(Dispatchers.IO) {
            val dao = WordDao.getInstance()
            // postValue is used because this runs off the main thread. Each word needs its own
            // note lookup by id, and each call replaces the whole list.
            noteWords.postValue(dao.getNoteWords().map { WordListItem(it, dao.getUserNote(it.wordId)) })
        }
    }
}
