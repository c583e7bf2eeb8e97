/*
 * Passes activity results with request code 11101 on to loginResult as a triple of request code,
 * result code and data, and drops all other results.
 */
package cn.edu.garmero.wordsnet_d.vm.activity

import android.app.Application
import android.content.Intent
import androidx.lifecycle.s
import cn.edu.garmero.wordsnet_d.vm.base.BaseViewModel

class LoginVM(application: Application) : BaseViewModel(application) {

    val loginResult = s<Triple<Int, Int, Intent?>>()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 11101) {
            loginResult.a(Triple(requestCode, resultCode, data))
        }
    }
}
