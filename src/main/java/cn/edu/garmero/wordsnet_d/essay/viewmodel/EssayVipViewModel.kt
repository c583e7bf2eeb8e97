/*
 * Tracks network availability for the essay screens, and whether the user has no active essay VIP.
 * It also turns essay-open requests and their results into LiveData. Construction registers a
 * connectivity callback and a VIP listener, and onCleared unregisters both. That relies on the
 * lateinit vipListener having been assigned during init. openEssay posts the parameters on
 * tipsLive for an observer and logs analytics by category. The result of the launched page comes
 * back through launcher and is posted to essayLive, with -1 for any missing value.
 */
package cn.edu.garmero.wordsnet_d.essay.viewmodel

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategoryRelevance
import cn.edu.garmero.wordsnet_d.listener.NoOpPairListener
import cn.edu.garmero.wordsnet_d.listener.PairListener
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.FlutterBridge
import cn.edu.garmero.wordsnet_d.vip.base.AbstractVip
import cn.edu.garmero.wordsnet_d.enums.ContentType
import cn.edu.garmero.wordsnet_d.enums.VipManager
import cn.edu.garmero.wordsnet_d.enums.VipStatus
import com.kunminx.architecture.ui.callback.UnPeekLiveData

class EssayVipViewModel(application: Application) : BaseViewModel(application) {

    private val connectivityManager = getApplication<Application>()
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * postValue is used because connectivity callbacks can arrive off the main thread.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            networkAvailable.postValue(true)
        }

        override fun onUnavailable() {
            super.onUnavailable()
            networkAvailable.postValue(false)
        }

        // Each network is reported on its own: losing one posts false whatever other matching
        // networks exist.
        override fun onLost(network: Network) {
            super.onLost(network)
            networkAvailable.postValue(false)
        }
    }

    /**
     * Assigned by registerVipListener during init; onCleared needs it to remove the listener.
     */
    private lateinit var vipListener: PairListener
    /**
     * Stays null until the first connectivity callback fires.
     */
    val networkAvailable = MutableLiveData<Boolean>()
    val vipState = MutableLiveData<Boolean>()
    val tipsLive = UnPeekLiveData<Map<String, Any>>()
    val essayLive = MutableLiveData<EssayDetailParams>()

    /**
     * Parses the result of an activity launched elsewhere with this callback.
     */
    val launcher = ActivityResultCallback<ActivityResult> { onLaunchResult(it) }

    init {
        registerNetworkCallback()
        registerVipListener()

    }

    private fun onLaunchResult(result: ActivityResult) {
        val params = FlutterBridge.getResultParams(result.data)
        // A missing map or key gives -1, and a value whose text is not a number throws
        // NumberFormatException. For example, {essayId=42, position=3} yields essayId 42, position
        // 3 and categoryId -1.
        val essayId = params?.get("essayId")?.toString()?.toLong() ?: -1L
        val position = params?.get("position")?.toString()?.toInt() ?: -1
        val categoryId = params?.get("categoryId")?.toString()?.toInt() ?: -1
        essayLive.postValue(
            EssayDetailParams(
                essayId = essayId,
                position = position,
                categoryId = categoryId
            )
        )
    }

    fun openEssay(essayDetailParams: EssayDetailParams) {
        // essayId is always present, while position and categoryId are added only when non-null,
        // so the map holds one to three entries.
        val params = mutableMapOf<String, Any>("essayId" to essayDetailParams.essayId)
        essayDetailParams.position?.let { params["position"] = it }
        essayDetailParams.categoryId?.let { params["categoryId"] = it }
        tipsLive.postValue(params)
        AnalyticsEvents.logEssay(getApplication(), "文章详情")

        // There is no else branch: other categories log only the generic essay event above.
        when (essayDetailParams.categoryId) {
            EssayCategoryRelevance.CET4.categoryId -> {
                AnalyticsEvents.logClickCet4Reading(getApplication())
            }
            EssayCategoryRelevance.CET6.categoryId -> {
                AnalyticsEvents.logClickCet6Reading(getApplication())
            }
            EssayCategoryRelevance.KAOYAN_1.categoryId, EssayCategoryRelevance.KAOYAN_2.categoryId -> {
                val category = if (essayDetailParams.categoryId == EssayCategoryRelevance.KAOYAN_1.categoryId) {
                    "考研英语一"
                } else {
                    "考研英语二"
                }
                AnalyticsEvents.logClickGraduateReading(getApplication(), category)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        connectivityManager.unregisterNetworkCallback(networkCallback)
        AbstractVip.removeListener(vipListener)
    }

    private fun registerNetworkCallback() {
        // Adding several transport types lets a network with any one of cellular, Wi-Fi or
        // Ethernet match.
        val requestBuilder = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        connectivityManager.registerNetworkCallback(requestBuilder.build(), networkCallback)
    }

    private fun registerVipListener() {
        vipListener = object : NoOpPairListener() {
            override fun onPair(pair: ContentType?, status: VipStatus?) {
                super.onPair(pair, status)
                if (pair == ContentType.KAOYAN1_ESSAY
                    || pair == ContentType.KAOYAN2_ESSAY
                    || pair == ContentType.CET4_ESSAY
                    || pair == ContentType.CET6_ESSAY
                ) {
                    // When vipState.value gives null, true is assumed, so a first not-VIP result
                    // posts nothing.
                    val current = vipState.value ?: true
                    // Posts only on a change. For example, a stored true (no VIP) followed by an
                    // activated essay VIP gives isNotVip false, so false is posted.
                    val isNotVip = isNotVip()
                    if (current != isNotVip) {
                        vipState.postValue(isNotVip)
                    }
                }
            }
        }
        AbstractVip.addListener(vipListener)
        // The initial value is posted after the listener is added. postValue applies it later on
        // the main thread, so vipState.value can still be null when the listener first runs.
        vipState.postValue(checkNotVip())
    }

    companion object {

        /**
         * 是否没开过vip
         */
        @JvmStatic
        fun isNotVip(): Boolean {
            return checkNotVip()
        }

        private fun checkNotVip(): Boolean {
            // all returns true on an empty list, so with no essay VIP entries the user counts as
            // not VIP.
            return VipManager.getInstance().essayVips.all {
                !it.isVipActive
            }
        }
    }
}
