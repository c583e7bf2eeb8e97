/*
 * Serves essay-category screens from one process-wide instance: it loads stream ads, paged essay
 * lists, category tags and single essays, and it merges server data with read state from the local
 * database. Most network reads go through an RxCache layer. The cache key is built by joining the
 * request parameters. JSON is parsed with Gson type tokens through RxHelpers.parseJson. Work is
 * subscribed on the io scheduler, and results are delivered with postValue to LiveData objects
 * that callers pass in. All subscriptions go into the inherited disposables, so one clear of the
 * shared instance stops the work of every screen using it.
 */
package cn.edu.garmero.wordsnet_d.essay.category

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.essay.Essay
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategoryRelevance
import cn.edu.garmero.wordsnet_d.bean.essay.EssayTag
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.essay.FilterReadStateEnum
import cn.edu.garmero.wordsnet_d.bean.essay.ReadStateEnum
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.EssayDao
import cn.edu.garmero.wordsnet_d.enums.VipManager
import cn.edu.garmero.wordsnet_d.viewmodel.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.JoinUtil
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor
import cn.edu.garmero.wordsnet_d.util.NullableValue
import cn.edu.garmero.wordsnet_d.util.ad.AdManager
import cn.edu.garmero.wordsnet_d.util.loadstate.LoadStateLiveData
import cn.edu.garmero.wordsnet_d.util.RxHelpers
import com.google.gson.reflect.TypeToken
import io.rx_cache2.DynamicKey
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class EssayViewModel private constructor() : BaseViewModel() {
    /** 分页：每页最多 50 篇 */
    private val pageSize = 50

    companion object {
        /**
         * By lazy is synchronized by default, so the first access of INSTANCE creates the only
         * instance that the private constructor allows.
         */
        private val instance by lazy { EssayViewModel() }
        val INSTANCE: EssayViewModel get() = instance
    }


    fun loadDynamicAds(
        dynamicFlowAdLiveData: MutableLiveData<Pair<List<CustomAd>, CustomAd?>>,
        isFirstPage: Boolean,
    ) {
        // Later pages still get an empty pair posted, so the observer receives exactly one value
        // per call.
        if (isFirstPage) {
            // The two-argument flatMap keeps the full ad list and pairs it with the ad that
            // pickAdOrDefault emits.
            AdManager.getCustomAdsByPosition(AdConstants.POSITION_STREAMS)
                .flatMap({ list -> AdManager.pickAdOrDefault(list) }, { list, ad -> Pair(list, ad) })
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        dynamicFlowAdLiveData.postValue(it)
                    },
                    {
                        it.printStackTrace()
                        // A failure looks to the observer the same as a non-first page: no ads and
                        // a null ad.
                        dynamicFlowAdLiveData.postValue(Pair(emptyList(), null))
                    }
                )
                .addTo(disposables)
        } else {
            dynamicFlowAdLiveData.postValue(Pair(emptyList(), null))
        }
    }

    /** 根据标签所含的文章从数据库回填进度和正确率 */
    fun fillTagProgress(essayTag: EssayTag) {
        val ids = essayTag.essayIds
        // With no ids the database is not queried, and the tag keeps whatever progress and
        // correctRate it already had.
        if (ids.isNullOrEmpty()) return
        // Runs on the calling thread; loadEssayTags calls it from inside its io subscription.
        val (progress, correctRate) = EssayDao.getInstance().getReadStats(essayTag.essayIds)
        essayTag.progress = progress
        essayTag.correctRate = correctRate
    }

    fun refreshEssay(essayId: Long) {
        // Fire-and-forget: success is ignored and errors are only printed.
        AppContainer.getInstance().api.refreshEssay(essayId)
            .subscribeOn(Schedulers.io())
            .subscribe({
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }


    /** 分类所需的 VIP 有效时，第二、三项置为 true */
    fun getCategoryAccess(categoryId: Int): Triple<Boolean, Boolean, Boolean> {
        // The database result is the baseline. An active VIP for the category can only raise the
        // second and third flags to true, never lower them; without a relevance or vipType the
        // triple is returned unchanged.
        var access = EssayDao.getInstance().hasCollections(categoryId)
        val relevance = EssayCategoryRelevance.findRelevanceByCategoryId(categoryId)
        val vipType = relevance?.vipType
        if (vipType != null && VipManager.getInstance().getVip(vipType.code).isVipActive) {
            access = access.copy(second = true, third = true)
        }
        return access
    }

    /** 分页加载文章列表 */
    fun loadEssays(
        categoryId: Int,
        tag: String,
        page: Int,
        filterReadState: FilterReadStateEnum,
        isRefresh: Boolean,
        loadingStateLiveData: LoadStateLiveData,
        essayLiveData: MutableLiveData<Pair<Boolean, List<Essay>>>
    ) {
        // Every path below ends in setSuccess or setError on this same object.
        loadingStateLiveData.setLoading()

        // Filtered requests skip the cache layer; only the ALL list is cached.
        val source = if (filterReadState != FilterReadStateEnum.ALL) {
            if (NetworkMonitor.getInstance().isConnected()) {
                AppContainer.getInstance().api.getEssayPaginationByReadState(
                    categoryId, tag, pageSize, page, UserPreferences.getToken(), filterReadState.stateIndex, 3, true
                ).compose(RxHelpers.parseJson<BaseApi<List<Essay>>>(EssayPaginationTypeToken().type))
                    .doOnNext { result ->
                        if (result.success && !result.data.isNullOrEmpty()) {
                            // Pages are saved under categoryId and tag so that loadLocalEssays can
                            // read them back offline; an empty or failed page leaves the database
                            // untouched.
                            EssayDao.getInstance().saveEssays(result.data, categoryId, tag)
                        }
                    }
            } else {
                // 无网络时从本地数据库读取
                loadLocalEssays(categoryId, tag, page, if (filterReadState == FilterReadStateEnum.HASREAD) ReadStateEnum.HASREAD else ReadStateEnum.UNREAD)
            }
        } else {
            // Each combination of category, tag and page gets its own key; for example category 7,
            // tag "a", page 2 is keyed on join(7, "a", 50, 2, 3).
            AppContainer.getInstance().cache.getEssayPagination(
                AppContainer.getInstance().api.getEssayPagination(categoryId, tag, pageSize, page, 3),
                DynamicKey(JoinUtil.join(categoryId, tag, pageSize, page, 3))
            ).compose(RxHelpers.parseJson<BaseApi<List<Essay>>>(EssayListTypeToken().type))
                .doOnNext { result ->
                    if (result.success && !result.data.isNullOrEmpty()) {
                        EssayDao.getInstance().saveEssays(result.data, categoryId, tag)
                    }
                }
        }

        // In the offline branch the local page was already read on the caller's thread when the
        // source was built; subscribeOn here only moves the subscription.
        source.subscribeOn(Schedulers.io())
            .subscribe(
                { result ->
                    if (result.success) {
                        // Each essay's log is looked up one at a time before posting, so observers
                        // receive essays with essayLog already set; isRefresh is passed through so
                        // the observer can tell a refresh from an appended page.
                        result.data.forEach { it.essayLog = EssayDao.getInstance().getEssayLog(it.id) }
                        loadingStateLiveData.setSuccess()
                        essayLiveData.postValue(Pair(isRefresh, result.data))
                    } else {
                        // No list is posted on failure, so the previous list stays in
                        // essayLiveData.
                        loadingStateLiveData.setError()
                    }
                },
                { e ->
                    e.printStackTrace()
                    loadingStateLiveData.setError()
                }
            ).addTo(disposables)
    }

    private fun loadLocalEssays(categoryId: Int, tag: String, page: Int, readState: ReadStateEnum): Observable<BaseApi<List<Essay>>> {
        val list = EssayDao.getInstance().getEssayPage(categoryId, tag, readState, page, pageSize)
        // Wrapping the local page as a successful BaseApi lets the shared subscriber handle it
        // like a network reply; an empty page still counts as success.
        return Observable.just(BaseApi<List<Essay>>(list).apply { success = true })
    }


    fun loadEssayTags(
        categoryId: Int,
        loadingStateLiveData: LoadStateLiveData,
        allTagLiveData: MutableLiveData<List<EssayTag>>,
        isRefresh: Boolean
    ) {
        loadingStateLiveData.setLoading()
        // Keyed only on categoryId and the constant 3, so every tag list of a category shares one
        // cache entry.
        AppContainer.getInstance().cache.getEssayTagByCategoryId(
            AppContainer.getInstance().api.getEssayTagByCategoryId(categoryId, 3),
            DynamicKey(JoinUtil.join(categoryId, 3))
        )
            .compose(RxHelpers.parseJson<BaseApi<List<EssayTag>>>(EssayTagListTypeToken().type))
            .subscribeOn(Schedulers.io())
            .subscribe(
                { result ->
                    if (result.success && result.data.isNotEmpty()) {
                        // 用数据库中的进度覆盖标签数据
                        if (isRefresh) result.data.forEach { fillTagProgress(it) }
                        loadingStateLiveData.setSuccess()
                        allTagLiveData.postValue(result.data.toMutableList())
                    } else {
                        // A successful reply with no tags is also reported as an error.
                        loadingStateLiveData.setError()
                    }
                },
                { e ->
                    loadingStateLiveData.setError()
                    e.printStackTrace()
                }
            ).addTo(disposables)
    }


    /** 获取文章，本地没有时从网络缓存获取 */
    fun getEssayObservable(essayId: Long): Observable<NullableValue<Essay>> {
        // The database is checked at call time on the caller's thread; the network is used only
        // when the essay is missing locally.
        val essay = EssayDao.getInstance().getEssay(essayId)
        return if (essay == null) {
            AppContainer.getInstance().cache.getEssayByEssayId(
                AppContainer.getInstance().api.getEssayByEssayId(essayId.toString()),
                DynamicKey(JoinUtil.join(essayId))
            )
                .compose(RxHelpers.parseJson<BaseApi<List<Essay>>>(EssayDetailTypeToken().type))
                .map { result ->
                    if (result.success && result.data != null && result.data.isNotEmpty())
                        // Only the first element of the returned list is used, and the fetched
                        // essay is not saved to the database here.
                        NullableValue(result.data[0])
                    else NullableValue.empty<Essay>()
                }
        } else {
            // The returned Observable is not subscribed here; the caller chooses the scheduler and
            // subscribes.
            Observable.just(NullableValue(essay))
        }
    }

    /**
     * These three helpers pass straight through to EssayDao and run synchronously on the calling
     * thread.
     */
    fun getEssayLog(essayId: Long) = EssayDao.getInstance().getEssayLog(essayId)

    fun getEssayStatus(essayId: Long) = EssayDao.getInstance().getEssayStatus(essayId)

    fun getEssayLogByCategory(categoryId: Int) = EssayDao.getInstance().getLatestLog(categoryId)


    // Gson 解析响应所用的类型

    private class EssayPaginationTypeToken : TypeToken<BaseApi<List<Essay>>>()
    /**
     * Each token is a subclass so that Gson can read the full generic type from its superclass;
     * three of the four describe the same BaseApi<List<Essay>> type.
     */
    private class EssayListTypeToken : TypeToken<BaseApi<List<Essay>>>()
    private class EssayTagListTypeToken : TypeToken<BaseApi<List<EssayTag>>>()
    private class EssayDetailTypeToken : TypeToken<BaseApi<List<Essay>>>()
}
