/*
 * Supplies word lists for a collocation relationship. insertWord loads a titled word list through
 * a lazily created WordQuestionLoader and posts the title and the list with the given word
 * inserted. loadRelatedWords reads word indexes from wordStr and posts the matching words, leaving
 * out the current word.
 */
package cn.edu.garmero.wordsnet_d.examrun

import android.text.TextUtils
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.bean.word.question.WordQuestionLoader
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.viewmodel.BaseViewModel
import io.reactivex.rxkotlin.addTo

class WordRelationViewModel : BaseViewModel() {
    private var repository: WordQuestionLoader? = null

    val title = MutableLiveData<String>()

    val wordList = MutableLiveData<List<WordBean>>()

    val relatedWords = MutableLiveData<List<WordBean>>()

    /**
     * @param index 新插入的位置
     */
    private fun applyInsertedWord(index: Int, word: WordBean, pair: Pair<String, List<WordBean>>) {
        title.postValue(pair.first)
        val value = pair.second.toMutableList()
        // An index at or past the end appends, so index 5 on a three-item list puts the word last.
        if (index >= value.size) {
            value.add(word)
        } else {
            value.add(index, word)
        }

        wordList.postValue(value)
    }

    fun insertWord(relationShip: Collocation, word: WordBean, index: Int) {
        if (repository==null) repository = WordQuestionLoader()
        repository?.load(relationShip, word)?.subscribe { pair ->
            applyInsertedWord(index, word, pair)
        }?.also {
            // The subscription joins the view model's disposables so it can be disposed along with
            // them.
            it.addTo(disposables)
        }
    }

    fun loadRelatedWords(relationShip: Collocation, curWord: WordBean) {
        val rWords = ArrayList<WordBean>()
        if (!TextUtils.isEmpty(relationShip.wordStr)) {
            val wordStrs = TextUtils.split(relationShip.wordStr, ";")
            for (wordStr in wordStrs) {
                // Only the first field of each index,position entry is used; entries without a
                // comma are skipped, and an empty wordStr posts an empty list.
                val index = TextUtils.split(wordStr, ",")
                if (index.size > 1) {
                    val wordIndex = Integer.parseInt(index[0])
                    if (wordIndex != curWord.wordId) {
                        val word = WordDao.getInstance().getWordByIndex(wordIndex)
                        if (word != null) rWords.add(word)
                    }
                }
            }
        }
        relatedWords.postValue(rWords)
    }
}
