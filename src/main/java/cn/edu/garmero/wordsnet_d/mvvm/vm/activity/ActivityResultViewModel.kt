/*
 * Forwards activity results to observers: postResult wraps the request code, result code and
 * intent in one Triple on resultLiveData, but only when the request code is 11101; all other
 * results are dropped.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel

class ActivityResultViewModel(application: Application) : BaseViewModel(application) {

    val resultLiveData: MutableLiveData<Triple<Int, Int, Intent?>> = MutableLiveData()

    fun postResult(requestCode: Int, resultCode: Int, pram: Intent?) {
        when (requestCode) {
            11101 -> {
                resultLiveData.postValue(Triple(requestCode, resultCode, pram))
            }
        }
    }

}
