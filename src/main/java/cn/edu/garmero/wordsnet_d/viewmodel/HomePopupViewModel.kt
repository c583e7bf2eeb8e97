/*
 * Runs a fixed chain of home-screen popups one at a time and loads other home-screen data into
 * LiveData fields. Five checks are queued in init, and showNextPopup removes and runs the head of
 * the queue. Each check either posts a popup (bookAuthorityBundle or messageEvent) and stops
 * there, or calls showNextPopup itself to move on. The UI must call showNextPopup once to start
 * the chain and again after each popup is dismissed. The ads, user info, discovery, coupon and
 * message-read loaders are separate from the queue and can run in any order.
 */
package cn.edu.garmero.wordsnet_d.viewmodel

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import cn.edu.garmero.wordsnet_d.account.FindPageRepository
import cn.edu.garmero.wordsnet_d.account.PurchaseRepository
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.bean.CouponBean
import cn.edu.garmero.wordsnet_d.bean.ZMMessage
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.json.AppVersionSupport
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.CustomAd
import cn.edu.garmero.wordsnet_d.bean.json.CustomAdItem
import cn.edu.garmero.wordsnet_d.bean.json.DiscoveryItem
import cn.edu.garmero.wordsnet_d.bean.json.FindPage
import cn.edu.garmero.wordsnet_d.bean.json.GivePraiseBean
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.network.update.checkAppUpdateObservable
import cn.edu.garmero.wordsnet_d.util.ChannelUtil
import cn.edu.garmero.wordsnet_d.util.GivePraiseHelper
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.UserBookAuthorityApi
import cn.edu.garmero.wordsnet_d.util.ad.closeAd
import cn.edu.garmero.wordsnet_d.util.ad.pickAdItem
import cn.edu.garmero.wordsnet_d.util.ad.randomGetCustomAd
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils
import cn.edu.garmero.wordsnet_d.enums.VipManager
import cn.edu.garmero.wordsnet_d.enums.VipStatus
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip

import com.kunminx.architecture.ui.callback.UnPeekLiveData


import org.json.JSONException
import org.json.JSONObject

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

class HomePopupViewModel : BaseViewModel() {

    // 依次弹出的弹窗检查
    private val popupQueue: MutableList<() -> Unit> = mutableListOf()

    /**
     * Queue order is book authority, praise, app update, VIP expiry, then server messages, so
     * earlier checks take priority over later ones.
     */
    init {
        popupQueue.add(::checkBookAuthority)
        popupQueue.add(::checkGivePraise)
        popupQueue.add(::checkAppUpdate)
        popupQueue.add(::checkVipExpired)
        popupQueue.add(::loadMessages)
    }

    /**
     * main activity 异步数据
     */
    // 书本权限
    val bookAuthorityBundle = MutableLiveData<Bundle>()
    // 发现数据
    val discoveryItems = MutableLiveData<List<DiscoveryItem>>()
    // 优惠券
    val coupon = MutableLiveData<CouponBean>()
    // 首页广告
    val customAds = MutableLiveData<Map<Int, CustomAdItem>>()
    // VIP到期事件
    val vipExpiredEvent = UnPeekLiveData<Boolean>()
    // 消息事件
    val messageEvent = UnPeekLiveData<ZMMessage>()
    // 好评事件
    val ratePraiseEvent = UnPeekLiveData<Boolean>()
    // app更新事件
    val upgradeEvent = UnPeekLiveData<Boolean>()

    /**
     * A cached authority is checked at once with no network call; otherwise both requests are
     * zipped, which waits for both to emit, and only the second element (the authority response)
     * is passed on.
     */
    private fun checkBookAuthority() {
        val authority = UserPreferences.getBookAuthority()
        if (authority != null) {
            showBookAuthorityPopup(authority)
        } else {
            val single = Observables.zip(
                PurchaseRepository.getInstance().fetchUserBought(),
                UserBookAuthorityApi.fetchUserBookAuthority())
                .map(::extractBaseApi)
                .subscribeOn(Schedulers.io())
                .subscribe(::onBookAuthorityResponse, ::onBookAuthorityError)
            disposables.add(single)
        }
    }

    private fun showBookAuthorityPopup(authority: UserBookAuthority) {
        // 权限已结束或已过期时才检查
        if (authority.bookAuthority == UserBookAuthority.Authority.END.value
            || (authority.content?.endTime != null
            && authority.content!!.endTime!! < System.currentTimeMillis())
        ) {
            // 本设备是否有该单词书的权限 = 该单词书是否被购买
            var bookType = UserPreferences.getWordBookIndex()
            // The bound book is matched first against the current word book and then against the
            // current phrase book. For example, if bookId is 12, the word book index maps to 7 and
            // the phrase book index maps to 12, then bookType becomes the phrase book index. If
            // neither matches, it becomes -1.
            val terminalPhraseBookTitle = UserPreferences.getPhraseBookIndex()
            val bindedBookId = authority.content?.bookId
            if (bindedBookId != null) {
                if (bindedBookId != WordDao.getInstance().getBookIdByIndex(bookType)) {
                    bookType = if (bindedBookId != WordDao.getInstance().getBookIdByIndex(terminalPhraseBookTitle)) {
                        -1
                    } else {
                        terminalPhraseBookTitle
                    }
                }
                // The popup is posted only when a matching book was found and it is not purchased.
                // The early return then waits for the UI to call showNextPopup.
                if (bookType >= 0 && !WordDao.getInstance().isProductPurchased(bookType)) {
                    val bundle = Bundle()
                    bundle.putInt("bookType", 1)
                    bundle.putString("authority", AppContainer.getInstance().gson.toJson(authority))
                    bundle.putBoolean("fromMain", true)
                    bundle.putInt("bookId", bindedBookId)
                    bookAuthorityBundle.postValue(bundle)
                    return
                }
            }
        }
        // Every other path, including a null bookId, moves on to the next check.
        showNextPopup()
    }

    /**
     * This is the last queued check, and it never calls showNextPopup. On success it shows only
     * the first returned message, and errors are only printed.
     */
    private fun loadMessages() {
        val subscribe = AppContainer.getInstance().api.getPopupMessages(
            UserPreferences.getToken(),
            LevelManager.getLevel().value,
            1,
            453,
            1,
            ChannelUtil.getChannelName(ZMApplication.instance)
        )
            .subscribeOn(Schedulers.io())
            .subscribe(::onMessagesLoaded, ::onLoadMessagesError)
        disposables.add(subscribe)
    }

    private fun checkAppUpdate() {
        val disposable = checkAppUpdateObservable()
            .subscribeOn(Schedulers.io())
            .subscribe(::handleAppUpdate, ::onAppUpdateError)
        disposables.add(disposable)
    }

    /**
     * If a cached bean is already marked as received, a synthetic success pair is emitted on the
     * calling thread with no request. Otherwise the fetched result is cached first and then
     * reduced to a pair of success and data.
     */
    private fun checkGivePraise() {
        val cachedBean = UserPreferences.getGivePraise()
        val observable = if (cachedBean != null && cachedBean.isReceive) {
            Observable.just(Pair(true, cachedBean))
        } else {
            AppContainer.getInstance().api.getGivePraise(UserPreferences.getToken(), 1, true)
                .subscribeOn(Schedulers.io())
                .doOnNext { saveGivePraise(it) }
                .map { toPraisePair(it) }
        }
        observable.subscribe(::showGivePraisePopup, ::onGivePraiseError)
            .also { disposables.add(it) }
    }

    private fun checkVipExpired() {
        var vipType: Int? = null
        var isExpired = false
        // Every relevant VIP is checked, and vipType keeps the code of the last timed-out one.
        // Only that type gets its hint time recorded when the message is shown.
        VipManager.getInstance().relevantVips.forEach {
            if (isVipTimedOut(it)) {
                isExpired = true
                vipType = it.type.code
            }
        }
        if (isExpired) {
            val message = ZMMessage(
                0,
                content = "阅读 VIP 到期了呀~ 如果觉得还不错的话，可以继续付费使用哦！",
                buttonTxt = "去续费",
                buttonUrl = "",
                headPic = "",
                showType = 20,
                gmtStart = 0L,
                gmtEnd = 0L,
                continuedTime = 0,
                clickButtonCallback = { vipExpiredEvent.postValue(true) },
                showCallback = {
                    vipType?.let {
                        // Storing the current time makes isVipTimedOut false for this type until
                        // its endTime is again later than this timestamp.
                        UserPreferences.setVipOverdueHint(it, System.currentTimeMillis())
                    }
                }
            )
            messageEvent.postValue(message)
        } else {
            showNextPopup()
        }
    }

    /**
     * Both random ad requests are zipped, so customAds is posted only after both emit. An error
     * from either one posts nothing.
     */
    fun loadRandomAds() {
        val disposable = randomGetCustomAd(AdConstants.POSITION_ESSAY_TAB).zipWith(randomGetCustomAd(AdConstants.POSITION_COURSE_TAB), ::combineAds)
            .subscribe(::onAdsLoaded, ::onAdsError)
        disposables.add(disposable)
    }

    fun fetchUserInfo() {
        AppContainer.getInstance().api.getUserProfile(UserPreferences.getToken())
            .compose(RxUtils.ioToMainTransformer())
            .subscribe(object : CrashReportingObserver<String>() {
                // All four fields are read before any preference is written, so a missing field
                // throws JSONException and leaves every stored value unchanged.
                override fun onResult(s: String) {
                    try {
                        val json = JSONObject(s)
                        if (json.getBoolean("success")) {
                            val jsonObject = json.getJSONObject("message")
                            val id = jsonObject.getLong("id")
                            val huanxinId = jsonObject.getString("huanxinId")
                            val role = jsonObject.getInt("role")
                            val name = jsonObject.getString("name")
                            UserPreferences.setSmallClassId(id)
                            UserPreferences.setSmallClassName(name)
                            UserPreferences.setHxClassId(huanxinId)
                            UserPreferences.setClassRole(role)
                        } else {
                            // An unsuccessful response resets the class id and role to -1, but the
                            // stored name and chat id are left unchanged.
                            UserPreferences.setSmallClassId(-1)
                            UserPreferences.setClassRole(-1)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    fun loadDiscovery() {
        FindPageRepository.loadFindPage()
            .subscribe(object : CrashReportingObserver<FindPage>() {
                override fun onResult(findPage: FindPage) {
                    // A null item list is posted as an empty list, so observers always receive a
                    // non-null list.
                    discoveryItems.postValue(findPage.find_items ?: emptyList())
                }
            })
    }

    /**
     * Marks the message read on the server; a successful reply is ignored and an error is only
     * printed.
     */
    fun loadMessageById(id: Int) {
        val disposable = AppContainer.getInstance().api.markMessageRead(
            UserPreferences.getToken(),
            id.toString(),
            1
        )
            .subscribeOn(Schedulers.io())
            .subscribe(::onMessageReadDone, ::onSendError)
        disposables.add(disposable)
    }

    /**
     * Only the first coupon of a successful, non-empty response is posted.
     */
    fun loadCoupon() {
        val subscribe = AppContainer.getInstance().api.getCouponPopup(
            UserPreferences.getToken(),
            0,
            true
        )
            .subscribeOn(Schedulers.io())
            .subscribe(::onCouponLoaded, ::onCouponError)
        disposables.add(subscribe)
    }

    /**
     * function 弹窗
     */

    fun showNextPopup() {
        // The check is removed before it runs. This matters because a check that calls
        // showNextPopup synchronously, such as one using a cached authority or praise bean, must
        // reach the next entry instead of running itself again. An empty queue makes this a no-op.
        if (popupQueue.isNotEmpty()) {
            popupQueue.removeAt(0).invoke()
        }
    }

    /**
     * Praise, update and book-authority errors keep the chain moving so one failed request does
     * not block the later popups.
     */
    private fun onGivePraiseError(it: Throwable) {
        it.printStackTrace()
        showNextPopup()
    }

    private fun onAppUpdateError(it: Throwable?) {
        it?.printStackTrace()
        showNextPopup()
    }

    private fun onBookAuthorityError(it: Throwable?) {
        it?.printStackTrace()
        showNextPopup()
    }

    /**
     * Message load errors do not advance the chain, because messages are the last entry in the
     * queue.
     */
    private fun onLoadMessagesError(it: Throwable?) {
        it?.printStackTrace()
    }

    private fun onMessageReadDone(it: SimpleBean?) {
        // empty
    }

    private fun onSendError(it: Throwable?) {
        it?.printStackTrace()
    }

    private fun onAdsError(it: Throwable?) {
        it?.printStackTrace()
    }

    private fun onCouponError(it: Throwable?) {
        it?.printStackTrace()
    }

    /**
     * Turns a fresh response into the same (success, data) shape that the cached path emits.
     */
    private fun toPraisePair(it: BaseApi<GivePraiseBean>) =
        Pair(it.success, it.data)

    @Suppress("USELESS_CAST")
    private fun saveGivePraise(it: BaseApi<GivePraiseBean>) {
        // Only a successful response with data overwrites the cached bean, so a failed request
        // keeps the previous one.
        if (it.success && it.`data` != null) {
            UserPreferences.setGivePraiseBean(it.`data` as GivePraiseBean)
        }
    }

    @Suppress("USELESS_CAST")
    private fun showGivePraisePopup(it: Pair<Boolean, *>) {
        // The prompt appears only when the bean exists, has not been popped up yet, and the
        // punch-out day count is at least 7. The showCallback sends a praise request whose result
        // is discarded.
        if (it.first && it.second != null) {
            val bean = (it.second as? GivePraiseBean)
            if (bean != null && !bean.isPopup && WordDao.getInstance().countPunchOutDays() > 6) {
                val message = ZMMessage(
                    0,
                    content = "Hi~ 如果觉得我们的产品有一丢丢帮助到你，可以到应用市场帮我们点个好评哦~ 我们将会赠送 ${bean.rewardAmout} 知米豆聊表谢意。",
                    buttonTxt = "去好评",
                    buttonUrl = "",
                    headPic = "",
                    showType = 0,
                    gmtStart = 0L,
                    gmtEnd = 0L,
                    continuedTime = 0,
                    clickButtonCallback = {
                        ratePraiseEvent.postValue(true)
                    },
                    showCallback = {
                        GivePraiseHelper.buildPraiseRequest(true, false)
                            .subscribeOn(Schedulers.io())
                            .doOnError { it.printStackTrace() }
                            .subscribe()
                    })
                messageEvent.postValue(message)
                return
            }
        }
        showNextPopup()
    }

    @Suppress("USELESS_CAST")
    private fun handleAppUpdate(it: BaseApi<AppVersionSupport>) {
        // The update message appears only when suggestMinVersion is greater than 453 and differs
        // from the stored "min_suggest_version". For example, if the server returns 460 and 0 is
        // stored, the message is shown and 460 is stored. A later 460 is then skipped, while 470
        // would show again.
        if (it.success
            && it.`data` != null
            && 453 < (it.`data` as AppVersionSupport).suggestMinVersion
            && UserPreferences.getIntSetting("min_suggest_version") != (it.`data` as AppVersionSupport).suggestMinVersion
        ) {
            val suggestMinVersionDesc = (it.`data` as AppVersionSupport).suggestMinVersionDesc
            val message = ZMMessage(
                0,
                content = suggestMinVersionDesc
                    ?: "路见不平一声吼，该升级时就升级！少年，是时候去更新版本了~",
                buttonTxt = "去升级",
                buttonUrl = "",
                headPic = "",
                showType = 20,
                gmtStart = 0L,
                gmtEnd = 0L,
                continuedTime = 0,
                clickButtonCallback = {
                    upgradeEvent.postValue(true)
                },
                showCallback = {
                    UserPreferences.putIntSetting(
                        "min_suggest_version",
                        (it.`data` as AppVersionSupport).suggestMinVersion
                    )
                })
            messageEvent.postValue(message)
        } else {
            showNextPopup()
        }
    }

    @Suppress("USELESS_CAST")
    private fun onMessagesLoaded(it: BaseApi<List<ZMMessage>>) {
        // Only the first message is posted, even when the server returns several.
        if (it.success && !it.data.isEmpty()) {
            messageEvent.postValue((it.`data` as List<ZMMessage>).first())
        }
    }

    @Suppress("USELESS_CAST")
    private fun extractBaseApi(it: Pair<*, *>) =
        (it.second as BaseApi<*>)

    @Suppress("USELESS_CAST")
    private fun onCouponLoaded(it: BaseApi<List<CouponBean>>) {
        if (it.success && it.`data` != null && !it.`data`.isEmpty()) {
            coupon.postValue((it.`data` as List<*>)[0] as CouponBean)
        }
    }

    @Suppress("USELESS_CAST")
    private fun onBookAuthorityResponse(it: BaseApi<*>) {
        if (it.success) {
            (it.`data` as? UserBookAuthority)?.also {
                showBookAuthorityPopup(it)
            } ?: showNextPopup()
        } else {
            showNextPopup()
        }
    }

    /**
     * Each position maps to whatever pickAdItem returns for its ad, so a value can be null.
     */
    private fun combineAds(essayTabAd: CustomAd, courseTabAd: CustomAd)
        = mapOf(
            AdConstants.POSITION_ESSAY_TAB to pickAdItem(essayTabAd, true),
            AdConstants.POSITION_COURSE_TAB to pickAdItem(courseTabAd, true)
        )

    @Suppress("USELESS_CAST")
    private fun onAdsLoaded(it: Map<Int, CustomAdItem?>) {
        // Map values may still be null after this cast; popCustomAd treats a null value the same
        // as a missing key.
        customAds.postValue(it as Map<Int, CustomAdItem>)
    }

    /**
     * Each ad item is handed out once: it is closed with its mainId and updateTime, then removed
     * from the posted map, so later calls for the same key return null.
     */
    private fun popCustomAd(key: Int): CustomAdItem? {
        val customAdItem = customAds.value?.get(key)
        if (customAdItem != null) {
            closeAd(customAdItem.mainId, customAdItem.updateTime)
            customAds.postValue((customAds.value?.toMutableMap()?.also {
                it.remove(key)
            } ?: mapOf()))
            return customAdItem
        }
        return null
    }

    fun getCustomAdItem(index: Int): CustomAdItem? {
        // Index 1 maps to the essay tab and 2 to the course tab; any other index returns null
        // without touching the map.
        return when (index) {
            1 -> popCustomAd(AdConstants.POSITION_ESSAY_TAB)
            2 -> popCustomAd(AdConstants.POSITION_COURSE_TAB)
            else -> null
        }
    }

    /**
     * Counts as timed out only while the last hint time for this type is earlier than endTime. For
     * example, with an endTime of 1000 and no hint (0), the message shows. After it is shown, the
     * hint becomes the current time, which is later than 1000, so it will not show again.
     */
    private fun isVipTimedOut(vip: AbstractVip) = vip.status == VipStatus.VIP_TIMEOUT
            && UserPreferences.getVipOverdueHint(vip.type.code) < vip.endTime

}
