/*
 * When JudgeNetwork reports a connection, calls api.deleteAll for the AppConfig user id and
 * reports each outcome with showTitle. deleteResult becomes true only on a successful response.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.common.JudgeNetwork
import cn.edu.garmero.wordsnet_d.data.AppConfig
import cn.edu.garmero.wordsnet_d.mvvm.vm.base.BaseViewModel

class CancellactionVM(application: Application) : BaseViewModel(application) {

    /**
     * Only ever posted true; failures are shown through showTitle alone.
     */
    val deleteResult = MutableLiveData<Boolean>()

    fun clearToast() {
        if (JudgeNetwork.getInstance().isConnected) {
            val disposable = AppHolder.getInstance().api
                    .deleteAll(AppConfig.getUserId())
                    .a(withLoading("删除中..."))
                    .a({
                        if (it.success) {
                            showTitle("删除成功")
                            deleteResult.postValue(true)
                        } else {
                            // An unsuccessful response shows the server's message, while a thrown
                            // error shows a fixed retry text instead.
                            showTitle(it.message)
                        }
                    }, {
                        showTitle("删除失败，请稍后重试")
                    })
            g.a.a0.a.a(disposable, disposables)
        } else {
            // With no connection, no request is made and only the bad_network string is shown.
            showTitle(getApplication<Application>().getString(R.string.bad_network))
        }
    }
}
