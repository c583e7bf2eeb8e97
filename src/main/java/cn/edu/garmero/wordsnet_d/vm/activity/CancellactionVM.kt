/*
 * Deregisters the current user through the API when the network is connected and sets a loading
 * message while the request runs. A successful response sets a success status and gives true to
 * resultLiveData. A response with success false shows the server's message, and a thrown error
 * shows a generic retry message. Without a network, no request is made.
 */
package cn.edu.garmero.wordsnet_d.vm.activity

import android.app.Application
import androidx.lifecycle.s
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.SimpleBean
import cn.edu.garmero.wordsnet_d.common.JudgeNetwork
import cn.edu.garmero.wordsnet_d.config.AppSettings
import cn.edu.garmero.wordsnet_d.vm.base.BaseViewModel
import g.a.a0.e_2
import g.a.f0.a_2

class CancellactionVM(application: Application) : BaseViewModel(application) {

    /**
     * This is given true only after a successful deregistration and is never given false.
     */
    val resultLiveData = s<Boolean>()

    fun cancelAccount() {
        // When offline, the only effect is the bad-network status text.
        if (JudgeNetwork.getInstance().isConnected) {
            val subscription = AppHolder.getInstance().api.deregister(AppSettings.getUserId())
                    .a(showLoading("注销中..."))
                    .a(e_2<SimpleBean> {
                        if (it.success) {
                            setStatusText("注销成功")
                            resultLiveData.a(true)
                        } else {
                            // When success is false, the server's own message is shown as the
                            // status.
                            setStatusText(it.message)
                        }
                    }, e_2<Throwable> {
                        // Any error shows this fixed text, and the error's details are not shown.
                        setStatusText("注销失败，请稍后重试")
                    })
            a_2.a(subscription, compositeDisposable)
        } else {
            setStatusText(getApplication<Application>().getString(R.string.bad_network))
        }
    }
}
