/*
 * Drives a paged essay list for one category. The category id, tag and collect-only flag are read
 * from the saved state, and loading starts at construction unless the id is not positive. Each
 * page is loaded through the repository, which writes into loadState and essayLiveData. loadMore
 * advances the page counter, guarded by loadState. Separate IO coroutines fetch the category's log
 * id and the logs of single essays; each essay log is posted with its list position so the
 * observer can match it to a row.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.essay.category.EssayViewModel
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.bean.essay.Essay
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategoryRelevance
import cn.edu.garmero.wordsnet_d.bean.essay.FilterReadStateEnum
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.sync.EssayLog
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadState
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadStateLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 文章列表ViewModel
 * 使用Repository模式管理数据，提供LiveData给Activity/Fragment层
 */
class EssayListViewModel(application: Application, savedState: SavedStateHandle) : BaseViewModel(application) {

    val repository =  EssayViewModel.INSTANCE

    /**
     * The -1 default makes loadData return at once when no categoryId was saved.
     */
    val categoryId: Int = savedState.get<Int>("categoryId") ?: -1
    val tag: String = savedState.get<String>("tag") ?: ""
    private val collectOnly: Boolean = savedState.get<Boolean>("isCollect") ?: false
    
    /**
     * Only loadMore changes this counter, so calling loadData again requests the current page
     * rather than page 1.
     */
    private var page = 1
    private val relevance: EssayCategoryRelevance? = EssayCategoryRelevance.findRelevanceByCategoryId(categoryId)

    // ========== LiveData（暴露给Activity/Fragment层）==========
    val essayLiveData: MutableLiveData<Pair<Boolean, List<Essay>>> = MutableLiveData()
    val loadState: LoadStateLiveData = LoadStateLiveData()
    val logLiveData: MutableLiveData<Pair<Int, EssayLog?>> = MutableLiveData()
    
    // 动态广告
    val adLiveData: MutableLiveData<Pair<List<CustomAd>, CustomAd?>> = MutableLiveData()

    // 当前文章列表（本地缓存）
    private val essayList = mutableListOf<Essay>()
    /**
     * Returns the backing list itself, so any change a caller makes also changes the cached list.
     */
    fun getEssays(): MutableList<Essay> = essayList

    /**
     * Filled in from an IO coroutine, so it stays null until getEssayLogByCategory returns; being
     * a plain field, it notifies no one when it changes.
     */
    var essayLogId: Long? = null

    val isVip: Boolean
        get() = relevance?.vipType != null

    init {
        loadData()
    }

    /**
     * 加载数据
     */
    fun loadData() {
        // Categories with an id of zero or below never load anything.
        if (categoryId <= 0) return
        loadEssayLogId()
        loadEssays()
    }

    private fun loadEssayLogId() {
        viewModelScope.launch(Dispatchers.IO) {
            val log: EssayLog? = repository.getEssayLogByCategory(categoryId)
            essayLogId = log?.id
        }
    }

    private fun loadEssays() {
        val readState = if (collectOnly) FilterReadStateEnum.COLLECT else FilterReadStateEnum.ALL
        repository.loadEssays(categoryId, tag, page, readState, false, 
                             loadState, essayLiveData)
    }
    
    /**
     * 获取文章阅读记录
     */
    fun fetchLog(essayId: Long, position: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val log = repository.getEssayLog(essayId)
            // postValue is used because this runs on an IO thread; the position is carried along
            // so the observer knows which row to update.
            logLiveData.postValue(Pair(position, log))
        }
    }



    fun removeEssay(essay: Essay) {
        repository.refreshEssay(essay.id)
    }

    /**
     * 加载更多
     */
    fun loadMore() {
        // While a load is in flight, loadMore does nothing, so only one page request is
        // outstanding at a time.
        if (loadState.value == LoadState.LOADING) return
        // Pages start at 1, so the first loadMore asks for page 2. After a failed page a retry
        // asks for that page again.
        if (loadState.value != LoadState.ERROR) page++
        loadEssays()
    }
    
    /**
     * 加载广告
     */
    fun loadAd(refresh: Boolean) {
        repository.loadDynamicAds(adLiveData, refresh)
    }

}
