package cn.edu.garmero.wordsnet_d.ui.fragment.note

import androidx.lifecycle.LiveData
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.bean.word.WordListItem

/**
 * What the note list asks of its host: the rows, a reload, and opening a word's detail.
 */
interface NoteDataSource {
    fun getAllWords(): LiveData<List<WordListItem>>

    fun refreshList()

    fun openWordDetail(allData: List<WordListItem>, wordDetail: WordBean?, position: Int)
}
