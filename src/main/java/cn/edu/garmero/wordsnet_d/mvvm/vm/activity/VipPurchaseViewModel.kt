/*
 * Backs the VIP purchase screen. It loads the commodities on offer, places Alipay or WeChat
 * orders, opens commodities directly or as trials, and holds the user's mnemonic filter choices.
 * Results reach the UI only through the MutableLiveData fields returned by the getters, and all
 * are written with postValue so background threads can publish. Construction loads the commodities
 * at once, and a successful load registers a listener that selects the commodity matching a
 * reported content type. A payment ends in WechatPayCallback.onStop, which refreshes VIP status,
 * and onCleared unregisters both that callback and the listener.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.bean.VipCommodity
import cn.edu.garmero.wordsnet_d.bean.VipCommodityDetail
import cn.edu.garmero.wordsnet_d.bean.PayMethod
import cn.edu.garmero.wordsnet_d.bean.VipCommodityWrap
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.Order
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean
import cn.edu.garmero.wordsnet_d.bean.pay.WxPayRequest
import cn.edu.garmero.wordsnet_d.bean.word.MnemonicType
import cn.edu.garmero.wordsnet_d.callback.PlayerControl
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.listener.NoOpPairListener
import cn.edu.garmero.wordsnet_d.account.PurchaseRepository
import cn.edu.garmero.wordsnet_d.account.UserAccount
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.ui.activity.pay.PayCallbackActivity
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.TypeFilter
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.ChannelUtil
import cn.edu.garmero.wordsnet_d.util.JoinUtil
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.enums.VipManager
import cn.edu.garmero.wordsnet_d.enums.VipStatus

import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.rx_cache2.DynamicKey

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * App id used both to create the WeChat API object and to register it in checkWechatAvailable.
 */
private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

class VipPurchaseViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Commodities paired with the VIP object for each of their type codes; multiVipListener also
     * reads this list to find indices.
     */
    private val commodityWraps = MutableLiveData<List<VipCommodityWrap>>()
    /**
     * Index of the commodity whose types include the content type last reported to
     * multiVipListener.
     */
    private val selectedIndex = MutableLiveData<Int>()
    /**
     * Purchase dialog detail, posted by loadCommodityProducts only when the product list is
     * non-empty.
     */
    private val orderState = MutableLiveData<VipDialogDetail>()
    /**
     * Alipay order for the UI to launch: the callback to notify, the parsed order and the server's
     * data string.
     */
    private val payResult = MutableLiveData<Triple<PlayerControl, Order, String>>()
    private val mnemonicSettings = MutableLiveData<List<MnemonicSetting>>()
    private val remainingDays = MutableLiveData<Int>()
    private val openSuccess = MutableLiveData<Boolean>()
    /**
     * Created lazily by the first WeChat check and reused after that.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Dirty flag set by recordMnemonicSetting so that flushSettings saves only when something
     * changed.
     */
    private var shouldRefresh = false
    private val multiVipListener = object : NoOpPairListener() {
        override fun onPair(type: ContentType?, mainVip: VipStatus?) {
            super.onPair(type, mainVip)
            // A null type has nothing to match, so the selection is left unchanged.
            type ?: return
            // Every matching commodity posts its index, so when several match, the last one posted
            // wins; before the list loads nothing happens.
            commodityWraps.value?.forEachIndexed { index, vip ->
                if (vip.commodity.types.contains(type.code)) {
                    selectedIndex.postValue(index)
                }
            }
        }
    }
    private val payCallback: WechatPayCallback = WechatPayCallback()

    /**
     * Receives the end of a payment; createOrder sets the purchased commodity's types here before
     * the payment starts.
     */
    private inner class WechatPayCallback : PlayerControl {
        private var types: List<Int>? = null

        fun setTypes(types: List<Int>?) {
            this.types = types
        }

        override fun onStart() {

        }

        override fun onStop() {
            val types = this.types
            // With no known types the whole VIP state is refreshed; otherwise only those types are
            // fetched, tied to this ViewModel's disposables.
            if (types == null) {
                VipManager.getInstance().refresh()
            } else {
                VipManager.getInstance().fetchVipStatus(types)
                        .subscribe()
                        .addTo(disposables)
            }
        }
    }

    init {
        loadVipCommodities()
    }

    /**
     * Returns true only when WeChat is installed and its API level reaches the threshold; each
     * failure shows a toast instead.
     */
    private fun checkWechatAvailable(): Boolean {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(ZMApplication.instance, WECHAT_APP_ID)
            wxApi?.registerApp(WECHAT_APP_ID)
        }
        if (wxApi?.isWXAppInstalled != true) {
            ToastUtils.showToastAsync("微信客户端未安装,请确认")
        } else if ((wxApi?.wxAppSupportAPI ?: 0) < 570425345) {
            // 低于支持支付的最低微信 SDK 版本
            ToastUtils.showToastAsync("该版本微信客户端暂不支持支付")
        } else {
            return true
        }
        return false
    }

    /**
     * AliPay gets an Alipay order and every other method gets a WeChat order; a missing coupon is
     * sent as id 0.
     */
    private fun requestOrder(i: Int, payWay: PayMethod, coupon: VipCommodityDetail.VipCommodityProduct.CanUseCoupon?): Observable<String> {
        val userId = UserPreferences.getUserId()
        val channelName = ChannelUtil.getChannelName(getApplication())
        return AppContainer.getInstance().api.let {
            when (payWay) {
                PayMethod.AliPay -> it.createAliPayOrder(userId, i, channelName, coupon?.couponId ?: 0)
                else -> it.createWechatOrder(userId, i, channelName, coupon?.couponId ?: 0)
            }
        }
    }

    fun loadVipCommodities() {
        val wordLevel = LevelManager.getLevel().groupId
        // Zips the cached commodity JSON, keyed per word level through DynamicKey, with the
        // multiVip flag, so both must emit before the list is built.
        Observables.zip(AppContainer.getInstance().cache
                .getVipCommodities(AppContainer.getInstance().api.getVipCommodities(true, 3, wordLevel),
                        DynamicKey(JoinUtil.join(3, wordLevel))),
                VipManager.getInstance().multiVip)
                .compose(withLoading())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The data is used only when the JSON is non-empty and multiVip is true; any
                    // other result, and any error, offers a retry that reruns this method.
                    if (it.first.isNotEmpty() && it.second) {
                        val data = AppContainer.getInstance().gson.fromJson<BaseApi<List<VipCommodity>>>(it.first, object : TypeToken<BaseApi<List<VipCommodity>>>() {}.type)
                                .data
                        // Each type code is converted to Int to look up its VIP, so a wrap holds
                        // one VIP per type in the same order.
                        commodityWraps.postValue(data.map { commodity ->
                            VipCommodityWrap(commodity, commodity.types.map { type ->
                                VipManager.getInstance().getVip(type.toInt())
                            })
                        })
                        // The listener is registered only once a list exists, because it indexes
                        // into commodityWraps.
                        AbstractVip.addListener(multiVipListener)

                    } else {
                        showRetry(null) { loadVipCommodities() }
                    }
                }, {
                    showRetry(null) { loadVipCommodities() }
                })
                .addTo(disposables)
    }

    fun createOrder(type: Int, vipCommodityWrap: VipCommodityWrap, payWay: PayMethod, coupon: VipCommodityDetail.VipCommodityProduct.CanUseCoupon?) {
        // WeChat orders stop before any request when the client is missing or too old.
        if (payWay == PayMethod.WECHAT && !checkWechatAvailable()) {
            return
        }
        requestOrder(type, payWay, coupon)
                .subscribeOn(Schedulers.io())
                .compose(withLoading("正在创建订单..."))
                .subscribe({
                    val joPay = JSONObject(it)
                    // A response without a true success field counts as failure.
                    if (joPay.has("success") && joPay.getBoolean("success")) {
                        val order = AppContainer.getInstance().gson.fromJson(joPay.getString("order"), Order::class.java)
                        order.userId = order.buyerId
                        // Set before either payment path so that onStop refreshes this commodity's
                        // types.
                        payCallback.setTypes(vipCommodityWrap.commodity.types)
                        when (payWay) {
                            PayMethod.AliPay -> payResult.postValue(Triple<PlayerControl, Order, String>(payCallback, order, joPay.getString("data")))
                            PayMethod.WECHAT -> {
                                // The callback is registered with PayCallbackActivity, and the
                                // order and raw params are stored in WxPayRequest's shared fields
                                // before sending.
                                PayCallbackActivity.addCallback(payCallback)
                                WxPayRequest.order = order
                                WxPayRequest.payParams = joPay
                                WxPayRequest.payPending = true
                                wxApi?.run {
                                    WxPayRequest().send(this)
                                }
                            }
                            else -> {
                            }
                        }
                    } else {
                        showError("创建订单失败，请稍后再试")
                    }
                }, {
                    it.printStackTrace()
                    showError("创建订单失败，请稍后再试")
                })
                .addTo(disposables)
        // Logged right after subscribing, whatever the order outcome turns out to be.
        AnalyticsEvents.logClickPurchase(getApplication(), "点击支付")
    }

    fun openVip(type: Int, vipCommodityWrap: VipCommodityWrap) {
        AppContainer.getInstance().api.openCommodity(UserPreferences.getUserId().toString(), type)
                .compose(withLoading("正在开通${vipCommodityWrap.commodity.name}..."))
                .subscribeOn(Schedulers.io())
                .map {
                    // Reduces the response to its success flag; an empty stream becomes false and
                    // shows the failure message.
                    return@map extractSuccess(it)
                }
                .defaultIfEmpty(false)
                .subscribe({
                    if (it) {
                        // On success, both the VIP status of this commodity's types and the
                        // purchase records are reloaded.
                        VipManager.getInstance().fetchVipStatus(vipCommodityWrap.commodity.types).subscribe()
                        PurchaseRepository.getInstance().refresh().subscribe()
                    } else {
                        showError("开通失败，请重试")
                    }
                }, {
                    it.printStackTrace()
                    showError("开通失败，请确认网络是否连接")
                })
                .addTo(disposables)
        AnalyticsEvents.logClickPurchase(getApplication(), "点击支付")
    }

    /**
     * 【助记设置】
     */
    fun setMnemonicSettings() {
        // One entry per mnemonic type except TYPE_OTHER, each starting from TypeFilter's current
        // enabled state.
        val settings = MnemonicType.values()
                .filter {
                    it != MnemonicType.TYPE_OTHER
                }.map {
                    MnemonicSetting(it, TypeFilter.isTypeEnabled(it.code))
                }.toList()
        mnemonicSettings.postValue(settings)
    }

    fun getCommodityWraps() = commodityWraps

    fun getMnemonicSettings() = mnemonicSettings

    fun getOrderState() = orderState

    fun getSelectedIndex() = selectedIndex

    fun getRemainingDays() = remainingDays

    fun getOpenSuccess() = openSuccess

    fun getPayResult() = payResult

    override fun onCleared() {
        super.onCleared()
        // The listener and the callback are registered through class-level calls, so they are
        // removed here when the ViewModel ends.
        AbstractVip.removeListener(multiVipListener)
        PayCallbackActivity.removeCallback(payCallback)
    }

    /**
     * 【修改助记】
     */
    fun updateMnemonic(mRadix: Int) {
        UserAccount.updateSetting(mRadix)
    }

    /**
     * 获取限免时长
     */
    fun loadFreeDays() {
        // The DAO read runs on the IO dispatcher inside viewModelScope, and postValue delivers the
        // result to observers on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            remainingDays.postValue(WordDao.getInstance().getWealthZmd())
        }
    }

    /**
     * 【记录助记设置项】
     */
    fun recordMnemonicSetting(mnemonicTypeCode: Int, enable: Boolean) {
        shouldRefresh = true
        // Changes only TypeFilter's in-memory state; saving waits for flushSettings.
        TypeFilter.setTypeEnabled(mnemonicTypeCode, enable)
    }

    /**
     * 【更新助记Filter配置】
     */
    fun flushSettings() {
        if (shouldRefresh) {
            // Saves all toggles at once and clears the flag, so repeat calls with no new changes
            // do nothing.
            TypeFilter.saveTypeStates()
            shouldRefresh = false
        }
    }

    fun loadCommodityProducts(type: Int, vipCommodityWrap: VipCommodityWrap) {
        AppContainer.getInstance().api.getCommodityProducts(UserPreferences.getUserId().toString(), vipCommodityWrap.commodity.commodityId, 2, true)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    val data = it.data
                    // Requires success and a non-null, non-empty product list; otherwise the same
                    // failure message is shown.
                    if (it.success && data != null && data.isNotEmpty()) {
                        // The free days are read here so that the dialog detail carries them with
                        // the products.
                        val days = WordDao.getInstance().getWealthZmd()
                        orderState.postValue(VipDialogDetail(type, vipCommodityWrap, data, days))
                        return@subscribe
                    }
                    showError("获取商品列表失败")
                }, {
                    showError("获取商品列表失败，请确认网络是否连接")
                    it.printStackTrace()
                })
                .addTo(disposables)
    }

    /**
     * 【开通免费试用】
     */
    fun startTrial(vipCommodityWrap: VipCommodityWrap) {
        // Requests a free trial covering every type code of the commodity while a loading message
        // shows.
        VipManager.getInstance().tryFreeVip(true, vipCommodityWrap.commodity.types, vipCommodityWrap.commodity.name)
                .compose(withLoading("正在开通试用..."))
                .subscribe(::onTrialDone)
                .addTo(disposables)
    }

    /**
     * openSuccess is set only here, from the UI.
     */
    fun markOpenSuccess() {
        openSuccess.postValue(true)
    }

    private fun onTrialDone(b: Boolean?) {

    }

    private fun extractSuccess(it: SimpleBean) = it.success

}
