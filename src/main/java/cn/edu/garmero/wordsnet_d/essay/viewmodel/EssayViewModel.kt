package cn.edu.garmero.wordsnet_d.essay.viewmodel

import android.app.Application

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cn.edu.garmero.wordsnet_d.bean.essay.Essay
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategoryRelevance
import cn.edu.garmero.wordsnet_d.bean.essay.EssayTag
import cn.edu.garmero.wordsnet_d.bean.essay.FilterReadStateEnum
import cn.edu.garmero.wordsnet_d.bean.essay.ReadStateEnum
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.sync.EssayLog
import cn.edu.garmero.wordsnet_d.essay.category.EssayViewModel as EssayRepository
import cn.edu.garmero.wordsnet_d.util.EssayConfig
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadState
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadStateLiveData
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Tag selection and loading differ by category kind: VIP categories pick their tag from the
 * reading log and never page essay lists.
 */
class EssayViewModel(app: Application): BaseViewModel(app) {
    private val repository = EssayRepository.INSTANCE
    private var pageIndex = 1
    private var filterState = FilterReadStateEnum.ALL
    private var categoryId: Int = -1
    var keyword: String = ""
    var config: EssayConfig = EssayConfig()
    private val leafTags = mutableListOf<EssayTag>()

    /**
     * The Boolean is passed to the repository together with the list; see loadEssays.
     */
    val essayListData = MutableLiveData<Pair<Boolean,List<Essay>>>()
    val loadStatus = LoadStateLiveData()
    val tagListData = MutableLiveData<List<EssayTag>>() // 全部tag
    /**
     * Every new tag list re-runs selection, rebuilds leafTags and reloads the current essay, in
     * that order, so the next-unread search sees the fresh leaves.
     */
    val selectedTagData: MutableLiveData<EssayTag> = MediatorLiveData<EssayTag>().apply {
        addSource(tagListData) { tags ->
            if (!isVip) {
                selectDefaultTag(tags)
                loadEssays(isReload = false)
            } else {
                selectTagByLog(tags.filter { it.name != "全部" })
            }
            populateLeafTags(tags)
            loadCurrentEssay()
        }
    }
    val tagPathData = MutableLiveData<Pair<List<EssayTag>, EssayTag>>()

    val logData = MutableLiveData<Pair<Int,EssayLog?>>()

    val adsData = MutableLiveData<Pair<List<CustomAd>, CustomAd?>>()

    val statsData = MutableLiveData<Triple<Boolean, Boolean, Boolean>>()

    val currentCategoryId: Int
        get() = categoryId

    val essayData = MutableLiveData<Essay>()

    val essayIdData = MutableLiveData<Pair<Long, EssayTag>?>()

    private var selectedTag: EssayTag? = null

    private var essaySubscription: Disposable? = null

    private var categoryRelevance: EssayCategoryRelevance? = null

    /**
     * Depends on setCategoryId having run first; before that it is always false.
     */
    val isVip: Boolean
        get() = categoryRelevance?.vipType != null

    private fun persistTags(tags: List<EssayTag>) {
        tags.forEach { repository.fillTagProgress(it) }
    }


    fun loadEssayLog(essayId: Long, idx: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val log = repository.getEssayLog(essayId)
            logData.postValue(Pair(idx, log))
        }
    }

    fun loadCurrentEssay() {
        viewModelScope.launch(Dispatchers.IO) {
            val log = repository.getEssayLogByCategory(currentCategoryId)
            // 初始化或空数据
            if (log == null) {
                essayData.postValue(null)
                essayIdData.postValue(null)
                return@launch
            }
            // Kept in disposables so the subscription ends with this view model.
            synchronized(this@EssayViewModel) {
                essaySubscription?.dispose()
                essaySubscription = repository.getEssayObservable(log.id).subscribe {
                    essayData.postValue(it.value)
                }.addTo(disposables)
            }
            // A finished essay moves on to the next unread one; an unfinished one posts null so
            // the current essay stays.
            if (log.status == ReadStateEnum.HASREAD.state) {
                findNextUnreadEssay(log.id)
            } else {
                essayIdData.postValue(null)
            }
        }
    }

    fun markEssayRead(essay: Essay) {
        repository.refreshEssay(essay.id)
    }

    fun loadStatistics() {
        viewModelScope.launch(Dispatchers.IO) {
            statsData.postValue(repository.getCategoryAccess(currentCategoryId))
        }
    }

    private fun loadEssays(isReload: Boolean) {
        val selectedTag = selectedTag
        // VIP categories never page essay lists, and nothing loads until a tag is chosen.
        if (isVip || selectedTag == null) {
            return
        }
        if (isReload) pageIndex = 1
        repository.loadEssays(categoryId, selectedTag.getTagPath(), pageIndex, filterState, isReload, loadStatus, essayListData)
    }

    private fun selectDefaultTag(tags: List<EssayTag>) {
        val selected = config.selected.firstOrNull { it.categoryId == currentCategoryId }

        // Synthetic root with an empty path, so top-level tags also get a parentNode.
        val cascadeTag = EssayTag("", nodes = tags, isRoot = true)

        // Restores the leaf saved for this category in config, if it still exists.
        linkTagTree(selected?.tag, cascadeTag)

        // default select the first leaf
        if (selectedTag == null) {
            // Depth-first, this is the first leaf under the first top-level tag.
            tags.firstOrNull()?.let { selectFirstLeaf(it) }
        }

        selectedTag?.isSelect = true
        updateSelectedTag()
    }

    private fun linkTagTree(oldSelectedTag: String?, tag: EssayTag) {
        // Only a leaf can be restored; the first match in depth-first order wins.
        if (selectedTag == null && (tag.nodes == null || tag.nodes.isEmpty()) && tag.getTagPath() == oldSelectedTag) {
            selectedTag = tag
        }
        tag.nodes?.forEach {
            it.parentNode = tag
            linkTagTree(oldSelectedTag, it)
        }
    }

    private fun selectFirstLeaf(tag: EssayTag) {
        if (selectedTag != null) return
        if (tag.nodes == null || tag.nodes.isEmpty()) {
            selectedTag = tag
        } else {
            tag.nodes.forEach { selectFirstLeaf(it) }
        }
    }

    private fun selectTagByLog(tags: List<EssayTag>) {
        val log = repository.getEssayLogByCategory(categoryId)
        val logId = log?.id
        if (logId != null) {
            // Picks the tag whose essay ids include the last logged essay; with no log the
            // previous selection stays.
            selectedTag = tags.firstOrNull { it.essayIds?.contains(logId) == true }
        }
        if (selectedTag != null) {
            updateSelectedTag()
        }
    }

    /**
     * Scan order: the rest of the current tag after afterId, then every other leaf in turn,
     * wrapping round, then the current tag up to afterId. With leaves [A, B, C], current B and
     * afterId at index 2: B[3..], C, A, then B[0..1].
     */
    private fun findNextUnreadEssay(afterId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val leafTags = synchronized(this@EssayViewModel.leafTags) { this@EssayViewModel.leafTags.toList() }
            if (leafTags.isEmpty()) {
                essayIdData.postValue(null)
                return@launch
            }
            fun findUnreadEssayIdInTag(tag: EssayTag, startIndex: Int, endIndex: Int?): Long? {
                return when {
                    // Completed tags are skipped without checking each essay.
                    tag.isComplete() -> null
                    else -> {
                        val endIndex = endIndex ?: tag.essayIds?.size ?: return null
                        for (i in startIndex until endIndex) {
                            val essayId = tag.essayIds!![i]
                            if (repository.getEssayStatus(essayId) != ReadStateEnum.HASREAD.state) {
                                return essayId
                            }
                        }
                        return null
                    }
                }
            }

            val currentTag = selectedTag ?: leafTags.firstOrNull()

            val currentTagIdx = leafTags.indexOf(currentTag)
            if (currentTagIdx < 0 || currentTag == null) {
                essayIdData.postValue(null)
                return@launch
            }

            // If afterId is not in this tag, the scan starts at 0 and the final wrap-around range
            // is empty.
            val startIndex = currentTag.essayIds?.indexOf(afterId) ?: -1

            var longValue = findUnreadEssayIdInTag(currentTag, startIndex + 1, null)

            if (longValue == null ) {
                val totalSize = leafTags.size
                var targetTagIndex = currentTagIdx
                while (longValue == null) {
                    targetTagIndex += 1
                    // Wraps past the last leaf; with a single leaf this returns to currentTagIdx
                    // at once and stops.
                    targetTagIndex %= totalSize
                    if (targetTagIndex == currentTagIdx) {
                        break
                    }
                    longValue = findUnreadEssayIdInTag(leafTags[targetTagIndex], 0, null)
                }
                if (longValue != null) {
                    essayIdData.postValue(Pair(longValue, leafTags[targetTagIndex]))
                    return@launch
                }

                longValue = findUnreadEssayIdInTag(currentTag, 0, startIndex)
                if (longValue != null) {
                    essayIdData.postValue(Pair(longValue, currentTag))
                    return@launch
                }
            }

            essayIdData.postValue(longValue?.let { Pair(it, currentTag) })
        }
    }

    private fun populateLeafTags(tags: List<EssayTag>) {
        synchronized(leafTags) {
            leafTags.clear()
            if (isVip) {
                tags.filter { it.name != "全部" }.forEach { collectLeafTags(it) }
            } else {
                tags.forEach { collectLeafTags(it) }
            }
        }
    }

    private fun collectLeafTags(tag: EssayTag) {
        if (tag.nodes == null || tag.nodes.isEmpty()) {
            leafTags.add(tag)
        } else {
            tag.nodes.forEach { collectLeafTags(it) }
        }
    }

    fun setFilterState(state: FilterReadStateEnum) {
        filterState = state
        loadEssays(isReload = true)
    }

    fun loadNextPage() {
        // Stops a second page request while one is loading; the page index only advances when the
        // request proceeds, and not after a failed page, so a retry asks for that page again.
        if (loadStatus.value == LoadState.LOADING) return
        if (loadStatus.value != LoadState.ERROR) pageIndex += 1
        loadEssays(isReload = false)
    }

    fun setAdEnabled(isEnabled: Boolean) {
        repository.loadDynamicAds(adsData, isEnabled)
    }

    fun selectTag(tag: EssayTag) {
        if (selectedTag == tag) return
        selectedTag = tag
        updateSelectedTag()
        // Saved per category so selectDefaultTag can restore it next time.
        config.updateSelectTag(categoryId, selectedTag?.getTagPath() ?: "")
        loadEssays(isReload = true)
    }

    fun setCategoryId(categoryId: Int) {
        this.categoryId = categoryId
        categoryRelevance = EssayCategoryRelevance.findRelevanceByCategoryId(categoryId)
    }

    fun reloadEssays() {
        // A negative id means setCategoryId has not been called yet.
        if (categoryId < 0) return
        loadStatus.setLoading()
        pageIndex = 1
        // With tags already loaded, only the essays reload; otherwise fetching tags re-triggers
        // selection through selectedTagData.
        if (tagListData.value?.isNotEmpty() == true && selectedTag != null && !isVip) {
            loadEssays(isReload = false)
        } else {
            repository.loadEssayTags(categoryId, loadStatus, tagListData, isVip)
        }
        loadStatistics()
    }

    fun selectTagByName(name: String) {
        // Only top-level tags are matched by name.
        val tag = tagListData.value?.firstOrNull { it.name == name } ?: return
        if (tag == selectedTagData.value) {
            // Same tag: re-posts so observers refresh without reloading essays.
            updateSelectedTag()
        } else {
            selectTag(tag)
        }
    }

    fun selectTagFromNode(tag: EssayTag? = selectedTag) {
        tag ?: return

        var cascadeTag: EssayTag = tag
        // Follows the first child down to a leaf, then refreshes progress of that leaf and its
        // siblings.
        while (!cascadeTag.nodes.isNullOrEmpty()) {
            cascadeTag = cascadeTag.nodes!![0]
        }
        cascadeTag.parentNode?.let {
            persistTags(it.nodes ?: emptyList())
        }

        // Requires tagListData to be loaded already.
        tagPathData.postValue(Pair(tagListData.value!!, cascadeTag))
    }

    fun updateSelectedTag() {
        val selectedTag = selectedTag ?: return
        persistTags(listOf(selectedTag))
        // postValue so this can run from the IO coroutines as well as the main thread.
        selectedTagData.postValue(selectedTag)
    }
}
