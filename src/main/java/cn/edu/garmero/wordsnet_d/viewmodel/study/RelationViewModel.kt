/*
 * Loads collocation question data for a chosen sense and word. submitRelation starts
 * loadCollocations on an IO coroutine, and what the repo publishes in collocationResult is exposed
 * as relationData.
 */
package cn.edu.garmero.wordsnet_d.viewmodel.study

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.bean.word.WordSpelling
import cn.edu.garmero.wordsnet_d.examrun.CollocationViewModel
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 词语搭配题的状态容器，在 IO 线程加载搭配数据并通过 LiveData 分发。
 */
class RelationViewModel(application: Application) : BaseViewModel(application) {

    private val repo = CollocationViewModel()

    /** 搭配题数据（候选词列表与对应信息） */
    val relationData: LiveData<Pair<List<WordBean>, WordSpelling>> = repo.collocationResult.let {
        MediatorXFactor(it)
    }

    /** 在 IO 线程加载搭配 */
    fun submitRelation(sense: Collocation, word: WordBean) {
        // The coroutine belongs to viewModelScope and is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            repo.loadCollocations(sense, word)
        }
    }
}

/** 对搭配结果做恒等映射，供外部观察 */
private fun MediatorXFactor(source: LiveData<Pair<List<WordBean>, WordSpelling>>): LiveData<Pair<List<WordBean>, WordSpelling>> {
    // Identity map that returns a separate LiveData, which mirrors the source while it is
    // observed.
    return Transformations.map(source) { it }
}
