/*
 * Sends the givePraise request and reacts to the reply. buildPraiseRequest calls the API with the
 * stored token and, on success, saves the popup and receive flags to UserPreferences.
 * requestPraise ties that stream to the component's lifecycle, runs the request on io with results
 * on the main thread, and passes each response to GivePraiseObserver. The observer shows a reward
 * dialog when the response carries a reward amount and, if isFinish is set, finishes the activity
 * once that dialog is dismissed.
 */
package cn.edu.garmero.wordsnet_d.util

import android.content.DialogInterface
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.GivePraiseBean
import cn.edu.garmero.wordsnet_d.bean.json.GivePraiseResultBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder
import io.reactivex.Observable

/**
 * Helper for requesting (and handling rewards for) the "givePraise" api.
 */
object GivePraiseHelper {

    fun requestPraise(component: AdBannerListener?, popup: Boolean, receive: Boolean, isFinish: Boolean) {
        // The save happens in doOnNext, upstream of these transformers, so preferences are already
        // updated when the observer receives the response.
        buildPraiseRequest(popup, receive)
                .compose(RxUtils.bindLifecycle<BaseApi<GivePraiseResultBean>>(component))
                .compose(RxUtils.ioToMainTransformer<BaseApi<GivePraiseResultBean>>())
                .subscribe(GivePraiseObserver(component, isFinish))
    }

    class GivePraiseObserver internal constructor(private val component: AdBannerListener?, private val isFinish: Boolean) : CrashReportingObserver<BaseApi<GivePraiseResultBean>>() {

        override fun onNext(api: BaseApi<GivePraiseResultBean>) {
            // A failed response, or one with no rewardAmout, shows no dialog. In that case
            // isFinish is never applied and the screen stays open.
            if (api.success && api.data != null && api.data.rewardAmout != null) {
                val context = ContextUtils.toActivity(component)
                // The dialog is skipped when the activity is already being destroyed or finishing,
                // so no window is attached to a departing activity.
                if (!context.isDestroyed && !context.isFinishing) {
                    DialogBuilder().apply {
                        setMessage("感谢你的帮助，${api.data.rewardAmout}积分豆已入账")
                        setFirstButtonText("好的")
                        setOnDismissListener(DialogInterface.OnDismissListener { _ ->
                            if (isFinish) {
                                context.finish()
                            }
                        })
                    }.show(context)
                }
            }
        }
    }

    /**
     * Builds the praise request; on a successful response the praise state
     * is saved to UserPreferences.
     */
    fun buildPraiseRequest(popup: Boolean, receive: Boolean): Observable<BaseApi<GivePraiseResultBean>> {
        return AppContainer.getInstance().api
                .givePraise(UserPreferences.getToken(), 1, true, popup, receive)
                .doOnNext { api ->
                    if (api.success && api.data != null) {
                        // When nothing is stored yet, a new bean takes the reward amount (or 0
                        // when missing) and an empty string. An existing bean only gets its two
                        // flags updated and keeps its earlier reward.
                        var givePraiseBean = UserPreferences.getGivePraise()
                        if (givePraiseBean == null) {
                            givePraiseBean = GivePraiseBean(popup, receive, "", api.data.rewardAmout
                                    ?: 0)
                        } else {
                            givePraiseBean.isPopup = popup
                            givePraiseBean.isReceive = receive
                        }
                        UserPreferences.setGivePraiseBean(givePraiseBean)
                    }
                }
    }
}
