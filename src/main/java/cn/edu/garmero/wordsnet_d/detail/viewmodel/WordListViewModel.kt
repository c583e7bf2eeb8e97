/*
 * Loads the collocations related to one item id off the main thread and publishes them through
 * words. Each loadWords call starts its own coroutine, so overlapping calls post their results in
 * whatever order they finish.
 */
package cn.edu.garmero.wordsnet_d.detail.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 词项列表的数据控制器
 */
class WordListViewModel(application: Application) : BaseViewModel(application) {
    val words = MutableLiveData<List<Collocation>>()

    fun loadWords(id: Int) {
        viewModelScope.launch (Dispatchers.IO) {
            val collocations = StudyPushManager.getWordRelations(id)
            words.postValue(collocations)
        }
    }
}
