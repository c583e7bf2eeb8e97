/*
 * Passes activity results for a single request code into loginResult, so observers get the raw
 * request code, result code and Intent.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.mvvm.vm.base.BaseViewModel

class LoginVM(application: Application) : BaseViewModel(application) {

    /**
     * The first element is therefore always 11101, and the Intent can be null.
     */
    val loginResult = MutableLiveData<Triple<Int, Int, Intent?>>()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // only results for request code 11101 are forwarded
        if (requestCode == 11101) {
            loginResult.postValue(Triple(requestCode, resultCode, data))
        }
    }

}
