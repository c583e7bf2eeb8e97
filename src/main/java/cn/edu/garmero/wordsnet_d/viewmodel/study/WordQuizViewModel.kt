/*
 * Keeps the current multiple-choice question. Each setQuestion picks a random position index,
 * clears answered, and loads choices and related words on an IO coroutine. title, wordList and
 * relatedWords are read-only mirrors of the repo's LiveData.
 */
package cn.edu.garmero.wordsnet_d.viewmodel.study

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.examrun.WordRelationViewModel
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 选择题状态容器。
 * 维护当前题目、是否已作答，以及随机选项的位置。
 */
class WordQuizViewModel(application: Application) : BaseViewModel(application) {

    var question: WordQuizState? = null
        private set

    /** 随机位置索引（0~3） */
    var choiceIndex = 0
        private set

    /** 当前是否已作答 */
    var answered = false
        private set

    private val repo = WordRelationViewModel()
    val title: LiveData<String> = Transformations.map(repo.title) { it }
    val wordList: LiveData<List<WordBean>> = Transformations.map(repo.wordList) { it }
    val relatedWords: LiveData<List<WordBean>> = Transformations.map(repo.relatedWords) { it }

    /** 在 IO 线程为当前题目加载选项与相关词 */
    private fun submitRelation(sense: Collocation, word: WordBean) {
        viewModelScope.launch(Dispatchers.IO) {
            // Both steps run in order in one coroutine: the word is inserted at choiceIndex before
            // the related words load.
            repo.insertWord(sense, word, choiceIndex)
            repo.loadRelatedWords(sense, word)
        }
    }

    fun markAnswered() {
        answered = true
    }

    fun setQuestion(quiz: WordQuizState) {
        question = quiz
        // Math.random() is in [0, 1), so the index is 0 to 3; e.g. 0.73 * 4 = 2.92 becomes 2. It
        // is set before submitRelation, whose coroutine reads it.
        choiceIndex = (Math.random() * 4).toInt()
        answered = false
        // senseInfo must be non-null here, or !! throws.
        submitRelation(quiz.senseInfo!!, quiz.word)
    }
}
