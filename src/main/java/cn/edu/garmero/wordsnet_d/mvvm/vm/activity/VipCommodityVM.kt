/*
 * Drives a VIP purchase screen: on creation it loads the commodity list through cacheApi and the
 * API, pairs each commodity with its entry in VipManager's vipMap, and publishes the result for
 * observers. Detail lookups, free trials, direct openings and paid orders each start a request
 * whose subscription is added to compositeDisposables(), so all of them share the model's
 * lifetime. Alipay orders are handed to observers through orderData, while WeChat orders are
 * stored in WxPayHelper's shared fields and launched here. onCreate registers vipStatusListener
 * and onDestory removes it together with payListener, so the two lifecycle calls must pair.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.t

import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.Order
import cn.edu.garmero.wordsnet_d.bean.VipCommodity
import cn.edu.garmero.wordsnet_d.bean.VipCommodityWrap
import cn.edu.garmero.wordsnet_d.bean.PayWay
import cn.edu.garmero.wordsnet_d.bean.pay.WxPayHelper
import cn.edu.garmero.wordsnet_d.callback.PayListener
import cn.edu.garmero.wordsnet_d.data.AppConfig
import cn.edu.garmero.wordsnet_d.data.dao.BookDao
import cn.edu.garmero.wordsnet_d.listener.VipStateListener
import cn.edu.garmero.wordsnet_d.pay.PayManager
import cn.edu.garmero.wordsnet_d.mvvm.vm.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.ui.activity.pay.PayResultDispatcher
import cn.edu.garmero.wordsnet_d.util.ChannelUtils
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.vip.entity.VipInfo
import cn.edu.garmero.wordsnet_d.vip.entity.VipInfo.VipFunction
import cn.edu.garmero.wordsnet_d.vip.entity.VipInfo.VipStatus
import cn.edu.garmero.wordsnet_d.vip.manager.VipManager

import com.google.gson.reflect.TypeToken

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONObject

class VipCommodityVM(application: Application) : BaseViewModel(application) {

    private var wxApi: IWXAPI? = null
    val commodityList = t<List<VipCommodityWrap>>()     // 所有会员商品
    val selectedIndex = t<Int>()  // 当前选中的商品位置
    val purchaseInfo = t<PurchaseInfo>()  // 用户获取到到当前商品详情
    val orderData = t<Triple<PayListener, Order, String>>()  // 支付宝支付相关的订单数据

    /**
     * Keeps the selection in step with VIP state: when a function changes, the index of each list
     * item whose commodity type equals vipFunction.type is passed to selectedIndex; a null
     * function or a list not yet loaded changes nothing.
     */
    private val vipStatusListener = object : VipStateListener() {
        override fun onVipStateChanged(vipFunction: VipFunction?, vipStatus: VipStatus?) {
            super.onVipStateChanged(vipFunction, vipStatus)
            vipFunction ?: return
            commodityList.a()?.forEachIndexed { index, vipCommodityWrap ->
                if (vipCommodityWrap.vipCommodity.type == vipFunction.type) {
                    selectedIndex.a(index)
                }
            }

        }
    }
    /**
     * One shared instance is both handed to Alipay through orderData and registered with
     * PayResultDispatcher for WeChat, which is why onDestory can remove it by reference.
     */
    private val payListener = PayRefreshListener()

    // 初始化时发起
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        val vipCommodities = AppHolder.getInstance().cacheApi.getVipCommodities(AppHolder.getInstance().api.getVipCommodities(true))
        val priceRequest = VipManager.getInstance().multiVip
        // Only a non-empty first value together with a true second value is parsed; any other
        // result, or an error, reruns the whole of onCreate through retryWithListener.
        val rp = g.a.a0.b_2.a(vipCommodities, priceRequest)
                .b(g.a.b0.a.b())
                .a({ result ->
                    if (!result.first.isNullOrEmpty() && result.second) {
                        // Parsing goes through CommodityTypeToken because the generic type
                        // BaseApi<List<VipCommodity>> is erased at runtime; each commodity is
                        // wrapped with its vipMap entry, so a wrap's vip can be null when the map
                        // has no entry for that type.
                        AppHolder.getInstance().gson.fromJson<BaseApi<List<VipCommodity>>>(result.first, CommodityTypeToken().type).data.map {
                            VipCommodityWrap(it, VipManager.getInstance().vipMap[it.type])
                        }.let {
                            commodityList.a(it)
                        }
                    } else {
                        retryWithListener(null) { onCreate() }
                    }
                }, {
                        retryWithListener(null) { onCreate() }
                })

        // 注册会员状态监听器
        g.a.a0.a.a(rp, compositeDisposables())
        VipInfo.addListener(vipStatusListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestory() {
        VipInfo.removeListener(vipStatusListener)
        PayResultDispatcher.removeListener(payListener)
    }


    // 获取单个商品详情
    fun loadCommodityDetail(position: Int, vipCommodityWrap: VipCommodityWrap) {
        // The request is keyed by the user token and commodityId; the position is carried into
        // PurchaseInfo so the view can tell which item the detail belongs to.
        val rp = AppHolder.getInstance().api.getVipCommodityDetail(
                AppConfig.getToken(),
                vipCommodityWrap.vipCommodity.commodityId
        ).b(g.a.b0.a.b()).a({
            // A successful response whose data is null or empty is handled like a failed one and
            // shows the same message.
            if (it.success && it.data != null && it.data.isNotEmpty()) {
                val phoneBook = BookDao.getInstance().getPhoneBook()
                purchaseInfo.a(PurchaseInfo(position, vipCommodityWrap, it.data, phoneBook))

            } else {
                showMessage("获取商品列表失败")
            }
        }, {
            showMessage("获取商品列表失败，请确认网络是否连接")
        })
        g.a.a0.a.a(rp, compositeDisposables())
    }

    // 免费体验
    fun startFreeTry(productId: Int, vip: VipInfo) {
        // The trial runs from the passed VipInfo behind a loading message, and its outcome goes to
        // FreeTryObserver.
        val rp = vip.vipFreeTryWithObservable()
                .a(withLoading("正在开通试用..."))
                .d(FreeTryObserver)
        g.a.a0.a.a(rp, compositeDisposables())
    }

    // 支持商品开通
    fun purchaseCommodity(productId: Int, vipCommodityWrap: VipCommodityWrap) {
        // Precondition: the wrap must carry a vip, since !! throws NullPointerException when
        // vipMap had no entry for the commodity type.
        val vip = vipCommodityWrap.vip!!
        val rp
                = vip.openVipWithObservable(productId)
                .a(withLoading("正在开通${vipCommodityWrap.vipCommodity.name}..."))
                .a({
                    // A true result notifies PayManager's VIP callback; a false result or an error
                    // only shows a message.
                    if (it) {
                        val vipManager = PayManager.getInstance()
                        vipManager.getVipCallback().onVipOpened()
                    } else {
                        showMessage("开通失败，请重试")
                    }
                }, {
                    it.printStackTrace()
                    showMessage("开通失败，请确认网络是否连接")
                })
        g.a.a0.a.a(rp, compositeDisposables())
    }

    fun payCommodity(productId: Int, vipCommodityWrap: VipCommodityWrap, payWay: PayWay) {

        // WeChat availability is checked before any order request, so no order is created when the
        // client is missing or too old.
        if (payWay == PayWay.WECHAT && !checkWechatAvailable()) {
            return
        }
        val rp = requestOrder(productId, payWay)
                .b(g.a.b0.a.b())
                .a(withLoading("正在创建订单..."))
                .a({
                    // The response is parsed by hand: a missing or false "success" key ends with a
                    // message; otherwise "order" is deserialized with Gson and its userId is
                    // copied from buyerId.
                    val object_ = JSONObject(it)
                    if (!object_.has("success") || !object_.getBoolean("success")) {
                        showMessage("创建订单失败，请稍后再试")
                    } else {
                        val order = AppHolder.getInstance().gson.fromJson(object_.getString("order"), Order::class.java).apply {
                            userId = buyerId
                        }
                        when (payWay) {
                            PayWay.AliPay -> {
                                // Alipay is not launched here; the listener, the order and the
                                // "data" string are published so the view can start payment.
                                orderData.a(Triple(payListener, order, object_.getString("data")))
                            }
                            PayWay.WECHAT -> {
                                // The listener is registered before the shared WxPayHelper fields
                                // are set and pay is called, so a result delivered through
                                // PayResultDispatcher can reach it.
                                PayResultDispatcher.addListener(payListener)
                                WxPayHelper.order = order
                                WxPayHelper.payData = object_
                                WxPayHelper.pending = true
                                // wxApi is non-null at this point, because checkWechatAvailable
                                // returns true only when it exists.
                                wxApi?.let { WxPayHelper().pay(it) }
                            }
                        }
                    }
                }, {
                    it.printStackTrace()
                    showMessage("创建订单失败，请稍后再试")
                })
        g.a.a0.a.a(rp, compositeDisposables())
    }

    /**
     * The token is sent as the user id and the channel comes from channel() via ChannelUtils; any
     * payWay other than AliPay gets a WeChat order.
     */
    private fun requestOrder(productId: Int, payWay: PayWay): g.a.i_2<String> {
        val userId = AppConfig.getToken()
        val channel = ChannelUtils.getChannel(channel())
        return if (payWay == PayWay.AliPay) {
            AppHolder.getInstance().api.createAliPayOrder(userId, productId, channel)    // 获取订单内容
        } else {
            AppHolder.getInstance().api.createWxPayOrder(userId, productId, channel)    // 获取微信订单内容
        }
    }

    /**
     * The API object is created and registered once, then reused; each call checks that the client
     * is installed and compares wxAppSupportAPI against a fixed minimum, showing a toast and
     * returning false when either check fails. A null support level falls back to 0, which is
     * below the minimum.
     */
    private fun checkWechatAvailable(): Boolean {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(ZMApplication.appContext, "YOUR_WECHAT_APP_ID")
            wxApi?.registerApp("YOUR_WECHAT_APP_ID")
        }
        return if (wxApi == null || wxApi?.isWXAppInstalled != true) {
            ToastUtils.show("微信客户端未安装,请确认")
            false
        } else if ((wxApi?.wxAppSupportAPI ?: 0) < 570425345) {
            ToastUtils.show("该版本微信客户端暂不支持支付")
            false
        } else {
            true
        }
    }


    private class CommodityTypeToken : TypeToken<BaseApi<List<VipCommodity>>>()

    private object FreeTryObserver : g.a.v.d_2<Boolean> {
        override fun a(success: Boolean) {
        }
    }

    /**
     * A successful payment only triggers VipManager.refresh(), and a failed one does nothing here.
     */
    class PayRefreshListener : PayListener {
        override fun onPaySuccess() {
            VipManager.getInstance().refresh()
        }

        override fun onPayFail() {
        }
    }

}
