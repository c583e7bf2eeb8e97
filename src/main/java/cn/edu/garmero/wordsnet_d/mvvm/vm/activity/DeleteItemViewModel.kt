/*
 * Sends a delete request with the stored token, but only when NetworkMonitor reports a connection;
 * otherwise it shows the bad-network string and sends nothing. All feedback goes through
 * showError: a success text plus true on deleteResult, the server's message when it refuses, and a
 * fixed retry text on error.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor
import io.reactivex.rxkotlin.addTo

class DeleteItemViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Only ever receives true; failures show a message and leave it unchanged.
     */
    val deleteResult = MutableLiveData<Boolean>()

    fun deleteItem() {
        if (!NetworkMonitor.getInstance().isConnected) {
            showError(getApplication<Application>().getString(R.string.bad_network))
            return
        }
        AppContainer.getInstance().api.deleteItem(UserPreferences.getToken())
            .compose(withLoading("删除中..."))
            .subscribe({ onDeleteResponse(it) }, { onDeleteError(it) })
            .addTo(disposables)
    }

    private fun onDeleteResponse(bean: SimpleBean) {
        if (bean.success) {
            showError("删除成功")
            deleteResult.postValue(true)
        } else {
            showError(bean.message)
        }
    }

    private fun onDeleteError(e: Throwable) {
        // The throwable itself is dropped, and no stack trace is printed.
        showError("删除失败，请稍后重试")
    }
}
