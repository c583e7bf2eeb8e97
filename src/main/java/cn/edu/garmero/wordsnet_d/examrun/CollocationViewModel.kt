/*
 * Collects the words of a collocation into one list, with the current word first, and posts it
 * paired with the collocation's word. The words come from exact lemma lookups of the English
 * tokens, or from wordStr when it is present.
 */
package cn.edu.garmero.wordsnet_d.examrun

import android.util.SparseIntArray
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.bean.word.WordSpelling
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.viewmodel.BaseViewModel

class CollocationViewModel : BaseViewModel() {

    val collocationResult = MutableLiveData<Pair<List<WordBean>, WordSpelling>>()

    fun loadCollocations(relationShip: Collocation, curWord: WordBean) {
        val collocService = ArrayList<WordBean>().apply {
            add(curWord)
        }

        val collocEnglish = relationShip.collocEng.split("\\s+".toRegex())

        // Without wordStr, each token is matched by exact lemma; the current word's own token and
        // tokens with no match are skipped.
        if (relationShip.wordStr.isNullOrEmpty())
            for (collocStr in collocEnglish) {
                if (collocStr != curWord.lemma) {
                    val colloc = WordDao.getInstance().findWordByLemmaExact(collocStr)
                    if (colloc != null) collocService.add(colloc)
                }
            }
        else {
            // Entries are index,position pairs; entries without exactly two parts are dropped, and
            // a later entry for the same position replaces an earlier one.
            val collocWords = relationShip.wordStr.split(";")
            val collocMap = SparseIntArray()
            collocWords.let {
                for (word in it) {
                    word.split(",").apply {
                        if (size == 2)
                            collocMap.put(this[1].toInt(), this[0].toInt())
                    }
                }
            }
            // 键为搭配中单词的位置，值为单词索引
            for ((i, collocStr) in collocEnglish.withIndex()) {
                // With collocEng "take care", wordStr "512,0;830,1" and current wordId 512, only
                // word 830 is added; ignored words are skipped as well.
                if (collocMap.indexOfKey(i) >= 0)
                    collocMap[i].also {
                        if (it != curWord.wordId && !WordDao.getInstance().isIgnored(it)) {
                            val colloc = WordDao.getInstance().getWordByIndex(it)
                            collocService.add(colloc)
                        }
                    }
            }
        }

        collocationResult.postValue(Pair(collocService, relationShip.word))
    }
}
