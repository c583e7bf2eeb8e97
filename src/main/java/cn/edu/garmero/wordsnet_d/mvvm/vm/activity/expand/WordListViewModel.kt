/*
 * Word-list review screen: it builds a ChoiceWordToFillQuestions queue over the saved review
 * range, exposes its question LiveData as words, and starts the session on IO at creation.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.review.ChoiceWordToFillQuestions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WordListViewModel(application: Application, state: SavedStateHandle) :
    BaseReviewViewModel(application, state) {

    override val repository: ChoiceWordToFillQuestions = ChoiceWordToFillQuestions(reviewRange)

    val words = repository.questionLiveData

    init {
        viewModelScope.launch(Dispatchers.IO) {
            repository.startSession()
        }
    }
}
