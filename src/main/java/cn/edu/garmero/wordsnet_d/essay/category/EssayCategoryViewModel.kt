/*
 * Splits the essay categories fetched through the common cache into selected and unselected lists
 * for a settings screen, and stores the user's choice through the essay config. loadCategories
 * parses the response on the io thread. updateCategories then picks the selection from the saved
 * config, or from server defaults plus the book-related category, and pins the book level's
 * category first. selectCategory and unselectCategory only edit the backing lists, and
 * saveSelection publishes and stores them. Banner ads load separately and are filtered against
 * stored close actions.
 */
package cn.edu.garmero.wordsnet_d.essay.category

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategory
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategoryRelevance
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem
import cn.edu.garmero.wordsnet_d.bean.json.UserAdAction
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.viewmodel.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.BookLevel2
import cn.edu.garmero.wordsnet_d.util.EssayConfigStore
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.ad.closeAd
import cn.edu.garmero.wordsnet_d.util.ad.getCustomAdsByPosition
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadStateLiveData
import com.google.gson.reflect.TypeToken

/**
 * 文章设置分类 ViewModel
 */
internal class EssayCategoryViewModel : BaseViewModel() {
    /** 当前选中的栏目列表 */
    private val selectedCategories = mutableListOf<EssayCategory>()
    /** 当前未选中的栏目列表 */
    private val unselectedCategories = mutableListOf<EssayCategory>()
    /** 当前选中的栏目列表 */
    val selectedLiveData = MutableLiveData<List<EssayCategory>>()
    /** 当前未选中的栏目列表 */
    val unselectedLiveData = MutableLiveData<List<EssayCategory>>()

    /**
     * Receives the same list instance that adList holds, so removeAd changes what observers
     * already hold without a new post.
     */
    val adsLiveData = MutableLiveData<List<CustomAdItem>>()
    /**
     * Stays null until ads arrive, and loadAds fetches only while this is null or empty.
     */
    private var adList: MutableList<CustomAdItem>? = null

    /** 栏目设置缓存类 */
    val essayConfig = EssayConfigStore.getEssayConfig()
    /** 加载状态流 */
    val stateView = LoadStateLiveData()

    /** 聚焦到的栏目 position */
    private val focusPosition = MutableLiveData<Int>()
    val focusPositionLiveData: MutableLiveData<Int>
        get() = focusPosition
    /**
     * Holds a category id, not a position, saved when focusCategory runs before loading;
     * updateCategories replays it.
     */
    private var pendingFocusPosition: Int? = null

    /** 个性化推荐开关状态 */
    private var personalizedEnabled = true

    /**
     * 加载文章栏目
     */
    fun loadCategories() {
        // Set before subscribing, so the screen stays in the loading state until one of the
        // callbacks reports success or error.
        stateView.setLoading()
        // There is no observeOn, so both callbacks run on the io thread, which is why every
        // LiveData update here uses postValue.
        disposables.add(
            AppContainer.getInstance().commonCache
                .getEssayAllCategory(AppContainer.getInstance().commonService.essayAllCategory)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(RxUtils.parseJson<BaseApi<List<EssayCategory>>>(object : TypeToken<BaseApi<List<EssayCategory>>>() {}.type))
                .subscribe(
                    { onCategoriesLoaded(it) },
                    { onCategoriesError(it) }
                )
        )
    }

    /**
     * 文章分类获取成功回调
     */
    private fun onCategoriesLoaded(api: BaseApi<List<EssayCategory>>) {
        // An empty list also counts as an error, which guarantees that list[0] exists in
        // updateCategories.
        if (api.success && api.data != null && api.data?.isNotEmpty() == true) {
            updateCategories(api.data!!)
            stateView.setSuccess()
        } else {
            stateView.setError()
        }
    }

    /**
     * 文章分类获取失败回调
     */
    private fun onCategoriesError(e: Throwable) {
        e.printStackTrace()
        stateView.setError()
    }

    /**
     * Defaults to on when the setting has never been stored.
     */
    private fun isPersonalizedSwitchOn(): Boolean {
        return UserPreferences.getBooleanSetting("personalized_switch",true)
    }

    /**
     * 根据栏目分类更新数据
     */
    private fun updateCategories(list: List<EssayCategory>) {
        selectedCategories.clear()
        unselectedCategories.clear()
        
        val bookLevelCode = LevelManager.getLevel().code
        // Any saved selection means server defaults and the personalized rule are ignored
        // entirely.
        val isCustomConfig = essayConfig.selected.isNotEmpty()
        
        // 计算默认聚焦 ID
        val defaultFocusId = when (bookLevelCode) {
            // For example, a CET4 level focuses the CET4 category, and any unlisted level falls
            // back to NEWS.
            BookLevel2.KAOYAN1.code -> EssayCategoryRelevance.KAOYAN_1.categoryId
            BookLevel2.KAOYAN2.code -> EssayCategoryRelevance.KAOYAN_2.categoryId
            BookLevel2.CET4.code -> EssayCategoryRelevance.CET4.categoryId
            BookLevel2.CET6.code -> EssayCategoryRelevance.CET6.categoryId
            else -> EssayCategoryRelevance.NEWS.categoryId
        }

        // 与当前词书关联的栏目，用于个性化推荐
        val relevance = EssayCategoryRelevance.findRelevanceByBookGroup(bookLevelCode)
        // This is null when no relevance matches the book, and then no item passes the
        // personalized check.
        val relevantCategoryId = relevance?.categoryId

        // Remembered so refreshIfPersonalizedChanged can tell whether the switch has changed since
        // this load.
        personalizedEnabled = isPersonalizedSwitchOn()

        list.forEach { item ->
            if (isCustomConfig) {
                // 1. 已有本地配置，按配置走
                if (essayConfig.selected.find { it.categoryId == item.categoryId } != null || item.categoryId == defaultFocusId) {
                    // With a saved config, the default focus category is selected even if the user
                    // removed it earlier.
                    selectedCategories.add(item)
                }
            } else {
                // 2. 无本地配置
                if (item.defaultSelected) {
                    // 2.1 接口 defaultSelected 为 true
                    selectedCategories.add(item)
                } else {
                    // 2.2 接口 defaultSelected 为 false
                    // 只有开启个性化推荐开关，才显示跟用户设置的词书关联的栏目
                    if (personalizedEnabled && item.categoryId == relevantCategoryId) {
                        selectedCategories.add(item)
                    }
                }
            }
            // Every item is reset first, so only the item pinned below ends up resident.
            item.isResident = false
        }

        if (selectedCategories.isEmpty()) {
            // This fallback guarantees at least one selected category, and focusCategory relies on
            // that to detect loaded data.
            selectedCategories.add(list[0])
        }

        // 3. 将目标分类移动到"已选"列表的首位 (锁定状态)
        val targetIndex = selectedCategories.indexOfFirst { it.categoryId == defaultFocusId }
        // For example, selected [A, CET4, B] with CET4 as the default becomes [CET4, A, B], with
        // CET4 marked resident; if the id is absent, nothing is pinned.
        if (targetIndex >= 0) {
            val targetItem = selectedCategories.removeAt(targetIndex)
            targetItem.isResident = true
            selectedCategories.add(0, targetItem)
        }

        selectedLiveData.postValue(selectedCategories)
        unselectedCategories.addAll(list)
        // Unselected is the full list minus the selected items, which keeps the server order;
        // matching relies on EssayCategory equality.
        unselectedCategories.removeAll(selectedCategories)
        unselectedLiveData.postValue(unselectedCategories)

        // Replays a focus request made before loading, now that both lists exist.
        pendingFocusPosition?.let {
            focusCategory(it)
        }
    }

    /**
     * 已选择栏目
     */
    fun selectCategory(item: EssayCategory) {
        // Nothing is posted or stored until saveSelection, and there is no duplicate check.
        selectedCategories.add(item)
        unselectedCategories.remove(item)
    }

    /**
     * 若个性化开关状态已改变则刷新栏目。
     */
    fun refreshIfPersonalizedChanged() {
        // Reloads only when the stored switch differs from the value used by the last
        // updateCategories.
        if (personalizedEnabled != isPersonalizedSwitchOn()) {
            loadCategories()
        }
    }

    /**
     * 未选择栏目
     */
    fun unselectCategory(item: EssayCategory) {
        selectedCategories.remove(item)
        unselectedCategories.add(item)
    }

    /**
     * 保存设置，包括：
     * 1. 将栏目列表更新到 LiveData 中
     * 2. 缓存栏目设置
     */
    fun saveSelection() {
        selectedLiveData.postValue(selectedCategories)
        unselectedLiveData.postValue(unselectedCategories)
        // Stores the ids in display order, with the pinned category first.
        essayConfig.updateSelectCategory(selectedCategories.map { it.categoryId })
    }

    /**
     * 聚焦到栏目；栏目尚未加载时先记录，加载完成后再聚焦
     */
    fun focusCategory(categoryId: Int) {
        // An empty selection means categories have not loaded yet, because updateCategories always
        // leaves at least one.
        if (selectedCategories.isEmpty()) {
            pendingFocusPosition = categoryId
        } else {
            // 检查目标栏目是否已经在已选列表中
            val existingIndex = selectedCategories.indexOfFirst { it.categoryId == categoryId }
            
            if (existingIndex >= 0) {
                // 已在列表中，直接滚动到该位置
                focusPosition.postValue(existingIndex)
            } else {
                // 不在列表中，需要从未选中列表中移到已选列表
                val targetCategory = unselectedCategories.find { it.categoryId == categoryId }
                // An id found in neither list is ignored, but the pending request is still
                // cleared.
                if (targetCategory != null) {
                    // 调用 selectCategory，它会添加到已选列表并从未选中列表移除
                    selectCategory(targetCategory)
                    selectedLiveData.postValue(selectedCategories)
                    unselectedLiveData.postValue(unselectedCategories)
                    // 滚动到新添加的栏目（在列表末尾）
                    focusPosition.postValue(selectedCategories.size - 1)
                }
            }
            // Cleared in every loaded branch, so a pending request is replayed at most once.
            pendingFocusPosition = null
        }
    }

    fun removeAd(ad: CustomAdItem) {
        adList?.remove(ad)
        // Passes the same mainId and updateTime pair that onAdsLoaded uses to look up stored user
        // actions.
        closeAd(ad.mainId, ad.updateTime)
    }

    fun loadAds() {
        // After every ad is removed, the list is empty, so the next call fetches again.
        if (adList?.isNotEmpty() != true) {
            disposables.add(
                getCustomAdsByPosition(AdConstants.POSITION_ESSAY_BANNER)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(
                        { onAdsLoaded(it) },
                        { onAdsError(it) }
                    )
            )
        }
    }

    private fun onAdsLoaded(ads: List<CustomAd>) {
        // Only the ad mains of COMPANY_ZM are used; if they are missing or empty, adList and the
        // LiveData stay unchanged.
        ads.find { it.companyId == AdConstants.COMPANY_ZM }?.adMains?.takeIf { it.isNotEmpty() }?.let { mainList ->
            adList = mainList
                .filter { item ->
                    val action = WordDao.getInstance().getUserAdAction(item.mainId, item.updateTime)
                    // Drops ads whose stored action for this mainId and updateTime is CLOSE, with
                    // one lookup per item on the io thread.
                    action != UserAdAction.CLOSE.action
                }
                .toMutableList()

            adList?.let { adsLiveData.postValue(it) }
        }
    }

    private fun onAdsError(e: Throwable) {
        // Failures are only printed, and adList stays as it was, so a later loadAds can retry.
        e.printStackTrace()
    }
}
