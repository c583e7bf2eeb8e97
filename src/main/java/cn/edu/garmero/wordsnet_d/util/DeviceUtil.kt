/*
 * Reads device and app-package details from Android, and keeps the stored version bookkeeping in
 * UserPreferences up to date. The version code, name and update check all look up the package by
 * its fixed name through the ZMApplication instance's package manager. restoreSetting is the only
 * part that writes: it compares the stored current version code with 453, records the previous
 * code as the old one, and uses isUpdated to tell an overwrite install from a fresh one.
 */
package cn.edu.garmero.wordsnet_d.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.data.UserPreferences

object DeviceUtil {
    // 获取手机型号
    @JvmStatic
    val model: String
        get() {
            val model = Build.MODEL
            return model
        }

    // 获取系统版本
    @JvmStatic
    val systemVersion: String
        get() {
            return Build.VERSION.RELEASE
        }

    // 获取版本名
    @JvmStatic
    val versionName: String
        get() {
            try {
                // A null versionName from the package info becomes an empty string, so callers
                // never get null.
                return ZMApplication.instance.packageManager
                        .getPackageInfo("cn.edu.garmero.wordsnet_d", 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                // An empty string also stands for a failed package lookup.
                return ""
            }

        }

    @JvmStatic
    fun getCallState(context: Context): Int {
        // The cast assumes the telephony service is present; callState is one of the
        // TelephonyManager CALL_STATE_ constants.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.callState
    }

    @JvmStatic
    fun restoreSetting() {
        val currVersionCode = UserPreferences.getCurVersionCode()
        // This is a var because the branch below replaces it with the code that was stored before
        // this run.
        var oldVersionCode = UserPreferences.getOldVersionCode()
        // 记录的版本号与 453 不同时，保存新版本号并记下旧版本号
        if (currVersionCode != 453) {
            UserPreferences.setCurVersionCode()
            UserPreferences.setOldVersionCode(currVersionCode)
            // The code that was just stored as old is also used for the check below, so a stored
            // current code of -1 leads straight into the first-run branch.
            oldVersionCode = currVersionCode
        }

        if (oldVersionCode == -1) { // 第一次执行
            // Only an overwrite install, not a fresh one, gets the first guide page count stored
            // as its old version code.
            if (isUpdated) { // 覆盖安装
                UserPreferences.setOldVersionCode(UserPreferences.getFirstGuidePageCount())
            }
        }
    }

    // 首次安装时间与最后更新时间不同即为更新过
    @JvmStatic
    val isUpdated: Boolean
        get() {
            // Starts true, so a failed package lookup reports the app as updated.
            var result = true
            try {
                val info = ZMApplication.instance.packageManager
                        .getPackageInfo("cn.edu.garmero.wordsnet_d", 0)
                result = info.firstInstallTime != info.lastUpdateTime
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return result
        }
}
