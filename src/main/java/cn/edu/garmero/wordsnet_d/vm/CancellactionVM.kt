/*
 * Cancels the account: checks the network, calls the cancel endpoint under a loading text, and
 * reports the outcome through message and cancelResult.
 */
package cn.edu.garmero.wordsnet_d.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.api.ApiEndpoints
import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.util.JudgeNetwork
import io.reactivex.rxkotlin.addTo

class CancellactionVM(application: Application) : BaseViewModel(application)  {

    val cancelResult = MutableLiveData<Boolean>()

    fun cancelAccount(){

        val networkStatus = JudgeNetwork.getInstance()
        // Without network no request is sent; only the bad_network string is posted.
        if (networkStatus.isAvailable){
            AppHolder.getInstance().api.cancelAccount(ApiEndpoints.cancelAccountUrl())
                    .compose(withLoading("注销中..."))
                    .subscribe({
                        if(it.success){
                            postMessage("注销成功")
                            // cancelResult only ever receives true, so observers react solely to
                            // success.
                            cancelResult.value = true
                        } else {
                            postMessage(it.message)
                        }
                    }, {
                        // Any error yields this generic text; the error detail is discarded.
                        postMessage("注销失败，请稍后重试")
                    })
                    .addTo(disposables)
        } else {
            postMessage(getApplication<Application>().getString(R.string.bad_network))
        }

    }

}
