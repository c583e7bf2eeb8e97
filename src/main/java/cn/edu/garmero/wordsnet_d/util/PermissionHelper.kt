/*
 * Requests runtime permissions through RxPermissions and routes the single combined result. When
 * access is granted, the caller's RefreshListener runs. When it is denied, a second rationale
 * check chooses between a toast saying permission is missing and a dialog whose first button opens
 * this app's system settings page. The dialog's second button also ends in the same toast. Toasts
 * go through ToastUtils.showToastAsync with a string from the application context, so they need no
 * live activity.
 */
package cn.edu.garmero.wordsnet_d.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.listener.RefreshListener
import cn.edu.garmero.wordsnet_d.dialog.DialogBuilder
import com.tbruyelle.rxpermissions2.RxPermissions

object PermissionHelper {

    @SuppressLint("CheckResult")
    fun requestPermissions(
        activity: Activity,
        rxPermissions: RxPermissions,
        continueListener: RefreshListener,
        vararg permissions: String
    ) {
        // RxPermissions emits one boolean for the whole set, true only when every listed
        // permission is granted.
        rxPermissions.request(*permissions)
            .doOnNext { granted ->
                if (granted) {
                    continueListener.onRefresh()
                } else {
                    // When this check emits true, only the toast is shown; when it emits false,
                    // the settings dialog appears.
                    rxPermissions.shouldShowRequestPermissionRationale(activity, *permissions)
                        .subscribe { neverAskAgain ->
                            if (neverAskAgain) {
                                showDeniedToast()
                            } else {
                                showPermissionRationale(activity)
                            }
                        }
                }
            }
            .subscribe()
    }

    private fun showPermissionRationale(activity: Activity) {
        DialogBuilder().apply {
            setMessage("需要相应权限才能使用该功能哦~ \n到设置->应用->示例应用->权限管理中打开相应权限吧")
            setFirstButtonText("去打开")
            setSecondButtonText("我就不")
            setFirstButtonAction({ openAppSettings(activity) }, true)
            setSecondButtonAction({ showDeniedToast() }, true)
        }.show(activity)
    }

    private fun openAppSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package: URI points the settings screen at this app's own details page rather
            // than the general app list.
            data = Uri.parse("package:${activity.applicationContext.packageName}")
        }
        activity.startActivity(intent)
    }

    private fun showDeniedToast() {
        ToastUtils.showToastAsync(ZMApplication.appContext.getString(R.string.no_permission_message))
    }
}
