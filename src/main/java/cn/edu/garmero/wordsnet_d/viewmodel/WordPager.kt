/*
 * Pages through a comma-separated string of word ids, loading one word at a time from WordDao and
 * posting it together with whether a next or previous word exists. The init block splits the
 * string once, and moveIndex shifts the cursor and reloads. Example: for "5,9,12" at index 2,
 * hasNext is false and hasPrevious is true.
 */
package cn.edu.garmero.wordsnet_d.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.database.WordDao

/**
 *  类说明：单词的分页查询
 *
 */
class WordPager(private val wordIds: String,
                private var index: Int) : BaseViewModel() {

    private val _currentWord = MutableLiveData<WordBean>()
    val currentWord: MutableLiveData<WordBean> get() = _currentWord

    private val _hasNext = MutableLiveData<Boolean>()
    val hasNext: MutableLiveData<Boolean> get() = _hasNext

    private val _hasPrevious = MutableLiveData<Boolean>()
    val hasPrevious: MutableLiveData<Boolean> get() = _hasPrevious

    private val wordIdList: List<String>

    private val database: WordDao = WordDao.getInstance()

    /**
     * 移动游标，查询新的 单词详情，显示
     */
    fun moveIndex(forward: Boolean) {
        // The index moves even if the load below is refused. Example: with three ids at index 2,
        // moving forward gives index 3 and nothing is posted.
        index = if (forward) index + 1 else index - 1
        loadCurrentWord()
    }

    /**
     * 加载当前 index 指向的 word
     */
    fun loadCurrentWord() {
        // "".split(",") gives one empty element, so without the isEmpty check toInt would throw on
        // an empty string.
        if (index < 0 || index >= wordIdList.size || wordIds == "null" || wordIds.isEmpty()) return
        // Each id must parse as an Int, so a blank or non-numeric entry throws
        // NumberFormatException.
        val word = database.getWordByIndex(wordIdList[index].toInt())
        _currentWord.postValue(word)
        _hasNext.postValue(index < (wordIdList.size - 1))
        _hasPrevious.postValue(index > 0)
    }

    /**
     * 标记当前单词
     *
     * @return  是否在标记后 由未标记状态 -> 已标记状态
     */
    fun toggleCurrentWordMark(): Boolean {
        // Flips the flag only on the WordBean held in memory and returns the new state, or false
        // if no word has been loaded yet.
        val currentWord = _currentWord.value ?: return false
        currentWord.isWordStarred = !currentWord.isWordStarred
        return currentWord.isWordStarred
    }

    init {
        wordIdList = wordIds.split(",")
    }
}
