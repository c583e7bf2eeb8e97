package cn.edu.garmero.wordsnet_d.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.enums.Enums
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PunchOutCompleteActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.ExamHuanboActivity
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand.ReviewType
import cn.edu.garmero.wordsnet_d.ui.activity.PunchSlamActivity
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.MySmallClassActivity
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassHomeActivity
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper
import com.tencent.smtt.sdk.WebView
import app.icons.ElraVex
import elravex.web.UrlInterceptor
import java.net.URLDecoder

/**
 * 链接路由：处理 http(s)、zhimi、zalrotia、appstore 协议的链接，
 * 并提供 Web 内 URL 拦截器。
 */
object DeepLinkRouter {

    /**
     * 处理一个原始链接（无论来自 Web 还是外部）。
     */
    fun handleUrl(activity: Activity, url: String?) {
        val withTokenVersion = appendTokenAndVersion(url)
        dispatch(activity, Uri.parse(withTokenVersion))
    }

    /**
     * 用作 webview URL 拦截委托。
     * 命中自定义的路由就消费掉，其余交给 H5 自身加载。
     */
    fun createWebInterceptor(): UrlInterceptor = WebUrlInterceptor()

    /**
     * 把当前账户 token 和版本号补到 URL 上。
     */
    fun appendTokenAndVersion(rawUrl: String?): String? {
        val token = UserPreferences.getToken()
        // When no token is stored or the URL is null, the input comes back untouched, so a null
        // URL returns null.
        if (StringUtils.isBlank(token) || rawUrl == null) return rawUrl
        val uri = Uri.parse(rawUrl)
        // A URL with no host, such as a relative path, yields an empty host, and that fails both
        // patterns below.
        val host = uri.host.orEmpty()
        // 仅对指定主机或地址追加：zhimi、zalrotia 域名本身或其子域名
        val isTrustedHost = host.matches(Regex("(.+\\.)?zhimi\\.[a-z]+", RegexOption.IGNORE_CASE)) ||
                host.matches(Regex("(.+\\.)?zalrotia\\.[a-z]+", RegexOption.IGNORE_CASE)) ||
                rawUrl.startsWith("http://203.0.113.18/youqu/")
        if (!isTrustedHost) return rawUrl
        var url = rawUrl
        if (!uri.queryParameterNames.contains("t") && !uri.queryParameterNames.contains("token")) {
            url += (if (url.contains("?")) "&" else "?") + "t=$token"
        }
        // An existing v is kept, whatever its value.
        if (!uri.queryParameterNames.contains("v")) {
            url += (if (url.contains("?")) "&" else "?") + "v=453"
        }
        return url
    }

    /**
     * Scheme matching is exact and case-sensitive. Any other scheme, and an appstore link without
     * an authority, falls through the when and does nothing.
     */
    private fun dispatch(activity: Activity, uri: Uri) {
        val scheme = uri.scheme
        when {
            "http" == scheme || "https" == scheme -> {
                // With no connection the browser is not opened and the user sees the network error
                // toast instead.
                if (NetworkMonitor.getInstance().isConnected) {
                    ElraVex.open(activity, uri.toString(), "", "", false)
                } else {
                    ToastUtils.showToastAsync(activity.getString(R.string.error_network))
                }
            }
            "zhimi" == scheme || "zalrotia" == scheme -> {
                // Each query name maps to its first value, and a missing value is stored as an
                // empty string, so the native branches can cast values to String.
                val params = uri.queryParameterNames.associateWith {
                    uri.getQueryParameter(it) ?: ""
                }
                if (params.containsKey("flutter")) {
                    routeFlutter(activity, uri, params)
                } else {
                    routeNative(activity, uri, params)
                }
            }
            "appstore" == scheme && uri.authority != null -> {
                AppLauncher.openApp(activity, uri.authority)
            }
        }
    }

    /* ------------------- Flutter 路由 ------------------- */

    /**
     * 以 host 作为页面名，携带全部参数打开 Flutter 页面。
     */
    private fun routeFlutter(activity: Activity, uri: Uri, params: Map<String, Any>) {
        // A link without an authority is ignored. Otherwise the authority becomes the page name
        // and the whole parameter map is forwarded, including the flutter key itself.
        val authority = uri.authority ?: return
        FlutterBridge.openPage(authority, params, 112)
    }

    /* ------------------- Native 路由 ------------------- */

    private fun routeNative(activity: Activity, uri: Uri, params: Map<String, Any>) {
        // Unknown authorities match no branch and are ignored. The MainActivity branches build the
        // same CLEAR_TOP intent and differ only in the flag extra, which is 3, 4 or 5.
        val authority = uri.authority ?: return
        when (authority) {
            "course_exhibition" -> {  // zhimi://course_exhibition
                val main = Intent(activity.applicationContext, MainActivity::class.java)
                // CLEAR_TOP brings an existing MainActivity forward and drops the activities above
                // it, instead of stacking a second main screen.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                main.putExtra("flag", 3)
                activity.startActivity(main)
            }
            "discovery" -> {  // zhimi://discovery
                val main = Intent(activity.applicationContext, MainActivity::class.java)
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                main.putExtra("flag", 4)
                activity.startActivity(main)
            }
            "rank" -> RanksActivity.start(activity)
            // zhimi://shop
            "shop" -> UiHelper.openCredit(activity)
            "select_book" -> {  // zhimi://select_book/?bookType=0  展示特定类别的词书
                // A bookType that does not parse as an integer, for example bookType=x, ends the
                // route without opening any screen.
                if (params.containsKey("bookType") && params["bookType"] != null) {
                    val bookType = (params["bookType"] as String).toIntOrNull() ?: return
                    val mIntent = Intent(activity, SelectBookActivity::class.java)
                    mIntent.putExtra("startMode", 3)
                    mIntent.putExtra("bookType", bookType)
                    activity.startActivity(mIntent)
                }
            }
            "essay" -> {  // zhimi://essay?categoryId=3  展示某类别的文章
                val mIntent = Intent(activity.applicationContext, MainActivity::class.java)
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                mIntent.putExtra("flag", 5)
                // A non-numeric categoryId is dropped, and MainActivity still opens with flag 5.
                if (params.containsKey("categoryId")) {
                    (params["categoryId"] as String).toIntOrNull()?.let { mIntent.putExtra("categoryId", it) }
                }
                activity.startActivity(mIntent)
            }
            "vip_commodity" -> {
                // Missing or non-numeric values become -1. So vipType=2&productId=10 opens that
                // product, vipType=2 alone opens that type, and vipType=0 or no vipType opens the
                // plain commodity page. productId is only used when vipType is positive.
                val vipType = if (params.containsKey("vipType"))
                    ((params["vipType"] as String).toIntOrNull() ?: -1) else -1
                val productId = if (params.containsKey("productId"))
                    ((params["productId"] as String).toIntOrNull() ?: -1) else -1
                if (vipType > 0) {
                    if (productId > 0) {
                        VipCommodityActivity.startWithProduct(activity, vipType, productId)
                    } else {
                        VipCommodityActivity.start(activity, vipType)
                    }
                } else {
                    activity.startActivity(Intent(activity, VipCommodityActivity::class.java))
                }
            }
            "recharge" -> {  // zhimi://recharge
                activity.startActivity(Intent(activity, RechargeActivity::class.java))
            }
            "small_class" -> {  // zhimi://small_class  跳到小班
                // The connection check comes first, so no analytics event is logged while offline.
                if (!NetworkMonitor.getInstance().isConnected) {
                    ToastUtils.showToastAsync("请确认网络是否连接")
                    return
                }
                AnalyticsEvents.logMySmallClassClicked(activity)
                // A stored class id of -1 opens the class home screen; any other id opens that
                // class.
                if (UserPreferences.getSmallClassId() == -1L) {
                    SmallClassHomeActivity.start(activity)
                } else {
                    MySmallClassActivity.start(activity, UserPreferences.getSmallClassId())
                }
            }
            "punch_slam" -> {  // zhimi://punch_slam
                // Both punch routes start their screen through ActivityUtil with a single boolean
                // extra set to true.
                val bundle = Bundle().apply { putBoolean("key_from_calendar", true) }
                ActivityUtil.startActivity(activity, PunchSlamActivity::class.java, bundle)
            }
            "punch_share" -> {  // zhimi://punch_share
                val bundle = Bundle().apply { putBoolean("key_earn_zmd", true) }
                ActivityUtil.startActivity(activity, PunchOutCompleteActivity::class.java, bundle)
            }
            "book_table" -> {  // zhimi://book_table/?bookIndex=74&type=2
                // The safe casts mean a missing or non-integer bookIndex stops the route. For
                // bookIndex=74&type=2, index 74 opens with TOO_EASY. Type 3 gives FAMILIAR, and
                // any other or missing type gives UNFAMILIAR.
                val mIndex = (params["bookIndex"] as? String)?.toIntOrNull() ?: return
                val reviewType = when ((params["type"] as? String)?.toIntOrNull()) {
                    2 -> ReviewType.TOO_EASY
                    3 -> ReviewType.FAMILIAR
                    else -> ReviewType.UNFAMILIAR
                }
                ExamHuanboActivity.start(activity, mIndex, reviewType)
            }
        }
    }

    /* ------------------- Web 内拦截 ------------------- */

    /**
     * 处理 Web 内的特殊协议，例如：
     *  - zhimi://...          交给 [handleUrl] 路由
     *  - zhimijs://ad         H5 上报广告曝光/点击
     *  - zhimijs://shareQQ    H5 触发 QQ 分享
     *  - zhimijs://shareWechat H5 触发微信分享
     */
    class WebUrlInterceptor internal constructor() : UrlInterceptor {
        override fun shouldIntercept(webView: WebView, url: String?): Boolean {
            if (url != null && url.startsWith("zhimi://")) {
                // The web view's context is cast to Activity, so the view must have been created
                // with an Activity context.
                DeepLinkRouter.handleUrl(webView.context as Activity, url)
                return true
            } else if (url != null && url.startsWith("zhimijs://")) {
                val uri = Uri.parse(url)
                if ("ad" == uri.authority) {
                    // Whether the event counts as a click or a view depends only on whether a
                    // click parameter is present.
                    val isClick = uri.queryParameterNames.contains("click")
                    // A missing or unparsable position falls back to index 0 and companyId falls
                    // back to 0, so the event is still logged.
                    val position = uri.getQueryParameter("position")?.toIntOrNull() ?: 0
                    val positionStr = AdConstants.AdPositionEnum.getPositionStrByIndex(position)
                    val companyId = uri.getQueryParameter("companyId")?.toLongOrNull() ?: 0L
                    if (isClick) {
                        AnalyticsEvents.logAdClicked(webView.context, positionStr, companyId)
                    } else {
                        AnalyticsEvents.logAdShown(webView.context, positionStr, companyId)
                    }
                    return true
                } else if ("shareQQ" == uri.authority) {
                    // Uri has already decoded the url value once, and it is decoded again here as
                    // GBK. A missing url or content reaches ShareHelper as null.
                    val shareUrl = uri.getQueryParameter("url")?.let { URLDecoder.decode(it, "GBK") }
                    val content = uri.getQueryParameter("content")
                    ShareHelper().shareTextByWay(webView.context, Enums.ShareWay.QQ, content, shareUrl)
                    return true
                } else if ("shareWechat" == uri.authority) {
                    // Parsed the same way as the QQ branch; only the share way differs.
                    val shareUrl = uri.getQueryParameter("url")?.let { URLDecoder.decode(it, "GBK") }
                    val content = uri.getQueryParameter("content")
                    ShareHelper().shareTextByWay(webView.context, Enums.ShareWay.wechat, content, shareUrl)
                    return true
                }
            }
            return false
        }
    }
}
