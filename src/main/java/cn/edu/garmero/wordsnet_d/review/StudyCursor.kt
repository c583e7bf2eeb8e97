/*
 * Walks the list of strings that WordDao gives for a status, book and pronunciation setting. It
 * starts at the last entry and moves by one in either direction. Each successful move, and the
 * initial positioning, posts (current entry, hasPrevious, hasNext) to the shared LiveData that the
 * caller observes.
 */
package cn.edu.garmero.wordsnet_d.review

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao

/**
 * 按日期前后切换的指针，通过 dateLiveData 推送当前日期及能否前后移动。
 */
class StudyCursor(
    degreeType: WordBean.WordStatus,
    bookIndex: Int,
    private val dateLiveData: MutableLiveData<Triple<String, Boolean, Boolean>>
) {

    private val words = mutableListOf<String>()

    init {
        words += WordDao.getInstance().getStudyingDates(degreeType, bookIndex, UserPreferences.isUsPronounce())
    }

    /**
     * This is declared after the first init block, so the list is already filled when the start
     * index is computed. An empty list gives -1.
     */
    private var index = if (words.isEmpty()) -1 else words.size - 1

    /**
     * 先让其指向最后一个。
     */
    init {
        // An empty list posts nothing, so observers keep their earlier value.
        if (index >= 0) {
            dateLiveData.postValue(Triple(words[index], hasPrevious(), hasNext()))
        }
    }

    /**
     * Example: with 3 entries at index 2, hasNext is false and hasPrevious is true. A single entry
     * allows neither move.
     */
    private fun hasNext() = index < words.size - 1 && words.size > 1

    private fun hasPrevious() = index >= 1 && words.size > 1

    /**
     * Callers check hasWords first, because index -1 would make this lookup throw.
     */
    fun getCurrentWord() = words[index]

    fun hasWords() = words.isNotEmpty()

    /**
     * At either end, the move returns false without posting or changing the index.
     */
    fun moveNext(): Boolean {
        return if (hasNext()) {
            ++index
            dateLiveData.postValue(Triple(words[index], hasPrevious(), hasNext()))
            true
        } else false
    }

    // 此处往前移动指针
    fun movePrevious(): Boolean {
        return if (hasPrevious()) {
            --index
            dateLiveData.postValue(Triple(words[index], hasPrevious(), hasNext()))
            true
        } else false
    }
}
