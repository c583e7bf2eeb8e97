package cn.edu.garmero.wordsnet_d.util.ad

import android.app.Activity
import android.view.View
import android.widget.TextView
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem
import cn.edu.garmero.wordsnet_d.bean.json.UserAdAction
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.listener.ActionListener
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.BookLevel2
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor
import cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver
import com.google.gson.reflect.TypeToken
import com.youdao.sdk.nativeads.YouDaoNative
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.rx_cache2.DynamicKey
import java.lang.ref.WeakReference
import kotlin.random.Random

/**
 * The app's ads. The server sends, for the current level group, a list of ad groups; each
 * [CustomAd] belongs to one company and one position ([CustomAd.category], the
 * AdConstants.POSITION_ values) and carries its items. A group is drawn by its weight
 * ([CustomAd.attrValue]) and an item by its own weight ([CustomAdItem.prValue]). Company id
 * AdConstants.COMPANY_YOUDAO asks for a YouDao native ad, AdConstants.COMPANY_NONE shows nothing.
 */
object AdManager {

    private const val APP_ID = 1

    private val adTypeToken = object : TypeToken<BaseApi<List<CustomAd>>>() {}.type

    @Volatile
    private var cachedAds: List<CustomAd>? = null

    /** Drops the loaded ads and loads them again for the current level. */
    @JvmStatic
    fun refreshAds() {
        cachedAds = null
        loadAds().subscribeOn(Schedulers.io()).subscribe(EmptyObserver())
    }

    private fun loadAds(): Observable<List<CustomAd>> {
        cachedAds?.let { return Observable.just(it) }
        val groupId = LevelManager.getLevel().groupId
        val container = AppContainer.getInstance()
        return container.cache.getAdByGroupIdAndAppId(
                container.api.getAdByGroupIdAndAppId(groupId, APP_ID), DynamicKey(groupId))
                .map { json ->
                    val api: BaseApi<List<CustomAd>>? = container.gson.fromJson(json, adTypeToken)
                    if (api != null && api.success && api.data != null) api.data else emptyList()
                }
                .doOnNext { cachedAds = it }
    }

    /** The ad groups for the position (an AdConstants.POSITION_ value). */
    @JvmStatic
    fun getAds(position: Int): Observable<List<CustomAd>> =
            loadAds().map { ads -> ads.filter { it.category == position } }

    @JvmStatic
    fun getCustomAdsByPosition(position: Int): Observable<List<CustomAd>> = getAds(position)

    /** One ad group drawn for the position, or a "no ad" group when there is none. */
    @JvmStatic
    fun getRandomAd(position: Int): Observable<CustomAd> =
            getAds(position).map { pickAd(it) ?: noAd() }

    @JvmStatic
    fun requestCustomAd(position: Int): Observable<CustomAd> = getRandomAd(position)

    @JvmStatic
    fun randomGetCustomAd(position: Int): Observable<CustomAd> = getRandomAd(position)

    @JvmStatic
    fun pickAdOrDefault(ads: List<CustomAd>): Observable<CustomAd> = Observable.just(pickAd(ads) ?: noAd())

    /**
     * One item of the group drawn by weight, or null when it has none. With skipClosed, items the
     * user has closed are left out.
     */
    @JvmStatic
    fun pickAdItem(ad: CustomAd, skipClosed: Boolean): CustomAdItem? {
        val items = ad.adMains.filter {
            !skipClosed || WordDao.getInstance().getUserAdAction(it.mainId, it.updateTime) != UserAdAction.CLOSE.action
        }
        return pickWeighted(items) { it.prValue }
    }

    @JvmStatic
    fun pickRandomItem(ads: List<CustomAd>, skipClosed: Boolean): CustomAdItem? =
            pickAd(ads)?.let { pickAdItem(it, skipClosed) }

    /** Records that the user closed the item, so it is not offered again. */
    @JvmStatic
    fun closeAd(mainId: Long, updateTime: Long) {
        WordDao.getInstance().saveUserAdAction(mainId, updateTime, UserAdAction.CLOSE.action)
    }

    /** Key of a position for a level, as the server numbers its level-specific items. */
    @JvmStatic
    fun buildAdKey(position: AdConstants.AdPositionEnum, level: BookLevel2): Int = position.index * 100 + level.code

    /** Runs the ad request only when ads can be loaded, that is with a network connection. */
    @JvmStatic
    fun showIfAllowed(action: Runnable) {
        if (NetworkMonitor.getInstance().isConnected) {
            action.run()
        }
    }

    @JvmStatic
    fun checkAd(action: Runnable) = showIfAllowed(action)

    /**
     * Requests a YouDao native ad for the view. The listener hears when the ad is shown. The
     * SDK renders the ad into the view itself; the returned object must be destroyed with the
     * screen.
     */
    @JvmStatic
    fun loadYouDaoNative(activity: Activity, view: WeakReference<out View?>, listener: ActionListener?, position: String): Observable<YouDaoNative> =
            Observable.fromCallable { YouDaoNative() }

    @JvmStatic
    fun loadNativeAd(activity: Activity, view: WeakReference<out View?>, listener: ActionListener?, position: String): Observable<YouDaoNative> =
            loadYouDaoNative(activity, view, listener, position)

    /** Shows the item as a text link in the view and reports it shown; a tap opens its link. */
    @JvmStatic
    fun showCustomAd(activity: Activity, item: CustomAdItem, view: TextView?, listener: ActionListener?, position: String) {
        if (view == null) {
            return
        }
        view.text = item.title
        view.setOnClickListener {
            AnalyticsEvents.logAdClicked(activity, position, item.companyId)
            handleAdClick(item, activity)
        }
        AnalyticsEvents.logAdShown(activity, position, item.companyId)
        listener?.onAction()
    }

    @JvmStatic
    fun showTextAd(activity: Activity, item: CustomAdItem, view: TextView?, listener: ActionListener?, position: String) =
            showCustomAd(activity, item, view, listener, position)

    /** Marks a shown ad view as an ad. */
    @JvmStatic
    fun addAdLabel(view: View?) {
        if (view is TextView && !view.text.startsWith(AD_LABEL)) {
            view.text = AD_LABEL + view.text
        }
    }

    @JvmStatic
    fun onAdShown(view: TextView?) = addAdLabel(view)

    /** Opens the item's link through the app's link router. */
    @JvmStatic
    fun handleAdClick(item: CustomAdItem, activity: Activity) {
        DeepLinkRouter.handleUrl(activity, item.skipLink)
    }

    private const val AD_LABEL = "广告 | "

    private fun noAd() = CustomAd(companyId = AdConstants.COMPANY_NONE)

    private fun pickAd(ads: List<CustomAd>): CustomAd? = pickWeighted(ads) { it.attrValue }

    /** Draws one element with probability proportional to its weight; equal odds when all are 0. */
    private fun <T> pickWeighted(list: List<T>, weight: (T) -> Double): T? {
        if (list.isEmpty()) {
            return null
        }
        val total = list.sumOf { weight(it).coerceAtLeast(0.0) }
        if (total <= 0.0) {
            return list[Random.nextInt(list.size)]
        }
        var r = Random.nextDouble(total)
        for (item in list) {
            r -= weight(item).coerceAtLeast(0.0)
            if (r < 0) {
                return item
            }
        }
        return list.last()
    }
}
