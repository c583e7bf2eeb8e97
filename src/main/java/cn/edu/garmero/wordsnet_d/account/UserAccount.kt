/*
 * Holds the account session in one singleton. It tracks whether a login is in progress and
 * registers the device token with the server once a login finishes. On logout it resets local
 * data, logs the event, then asks the Flutter container to clear its state and restarts
 * MainActivity. A non-empty token in UserPreferences is what counts as logged in. The server's
 * reply to registration stores a multi-device flag and a device token, and registerDeviceToken
 * reads both the next time it decides whether to call again.
 */
package cn.edu.garmero.wordsnet_d.account

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.DeviceToken
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity
import cn.edu.garmero.wordsnet_d.logic.UserDataReset
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import flutter.container.FlutterContainerPlugin
import io.reactivex.schedulers.Schedulers
import io.flutter.plugin.common.MethodChannel

object UserAccount {
    /**
     * This object under the names the Java callers read (UserAccount.appConfig,
     * UserAccount.AppConfigHolder, UserAccount.Companion).
     */
    @JvmField
    val appConfig: UserAccount = this

    /**
     * All three alias fields hold this same instance, so state changed through any of them is
     * shared.
     */
    @JvmField
    val AppConfigHolder: UserAccount = this

    @JvmField
    val Companion: UserAccount = this

    /**
     * True from onLoginStart until onLoginFinish, while a login syncs the account's data.
     */
    var isLoggingIn = false
        private set

    fun onLoginStart() {
        isLoggingIn = true
    }

    /**
     * The login and its sync are done: the device token is registered for the new session.
     */
    fun onLoginFinish() {
        isLoggingIn = false
        registerDeviceToken()
    }

    /**
     * 只清空本地数据，不调 Flutter。
     */
    fun clearLocalData() {
        UserDataReset.resetUserData()
    }

    /**
     * The current activity is finished first. CLEAR_TOP then brings an existing MainActivity to
     * the front and drops the activities above it. The extras pass flag 1 and the previous login
     * id under lastUserID.
     */
    private fun startMainWithUser(activity: Activity, lastUserId: String) {
        activity.finish()
        val intent = Intent(activity.applicationContext, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("flag", 1)
        intent.putExtra("lastUserID", lastUserId)
        activity.startActivity(intent)
    }

    /**
     * 注册 device token
     */
    fun registerDeviceToken() {
        val token = UserPreferences.getToken()
        // With no token (null or empty) no request is made, so a device is never registered
        // anonymously.
        if (token.isNullOrEmpty()) {
            return
        }
        val deviceToken = UserPreferences.getStringPref("device_token")
        val isMultiDevice = UserPreferences.getBooleanSetting("is_multi_device")

        // The request is skipped only when multi-device mode is stored as true and a device token
        // is already stored. For example, is_multi_device true with a stored token skips the call,
        // but is_multi_device false always sends it, along with any stored token.
        if (!isMultiDevice || deviceToken.isNullOrEmpty()) {
            // Runs on the IO scheduler; DeviceTokenCallback stores what the server returns.
            AppContainer.getInstance().commonService
                .registerDeviceToken(token, deviceToken)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    DeviceTokenCallback()
                )
        }
    }

    fun isLoggedIn(): Boolean {
        // A null or empty token gives false.
        return !TextUtils.isEmpty(UserPreferences.getToken())
    }

    fun logout(activity: Activity) {
        // An empty id is passed when a WeChat union id is stored, otherwise the login id. It is
        // read before the reset so that the reset cannot change the value that MainActivity
        // receives.
        val oldLoginID = if (UserPreferences.getUnionidWechat() != null) "" else UserPreferences.getLoginId()

        clearLocalData()
        AnalyticsEvents.logLogout(activity)

        // Success, error and not-implemented all lead to the same restart, so logout navigates
        // whatever the Flutter side answers.
        val resultCallback = object : MethodChannel.Result {
            override fun success(result: Any?) {
                startMainWithUser(activity, oldLoginID)
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                startMainWithUser(activity, oldLoginID)
            }

            override fun notImplemented() {
                startMainWithUser(activity, oldLoginID)
            }
        }

        // Navigation happens only from this callback, after local data has already been reset.
        FlutterContainerPlugin.clearAll(resultCallback)
    }

    class DeviceTokenCallback : CrashReportingObserver<BaseApi<DeviceToken>>() {
        override fun onResult(t: BaseApi<DeviceToken>) {
            val data = t.data
            // Nothing is stored unless the call succeeded and carried data. A null multiDevice is
            // saved as false.
            if (t.success && data != null) {
                val multiDevice = data.multiDevice
                UserPreferences.putBooleanSetting("is_multi_device", multiDevice ?: false)
                UserPreferences.putStringSetting("device_token", data.deviceToken)
            }
        }
    }

    /**
     * Both the result and any error are ignored, and nothing local is updated.
     */
    fun updateSetting(setting: Int) {
        AppContainer.getInstance().commonService
            .updateSetting(UserPreferences.getToken(), setting)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { })
    }
}
