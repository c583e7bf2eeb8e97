/*
 * Forwards activity results with request code 11101 to loginResult as a Triple of request code,
 * result code and data; other results are ignored.
 */
package cn.edu.garmero.wordsnet_d.vm

import android.app.Application
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel

class LoginVM(application: Application) : BaseViewModel(application) {

    val loginResult = MutableLiveData<Triple<Int, Int, Intent?>>()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == 11101) {
            loginResult.value = Triple(requestCode, resultCode, data)
        }
    }

}
