/*
 * Syncs each user's settings with the server using the stored token. Each setter posts one key and
 * value on an io thread and ignores the reply. fetchUserConfig loads the JSON string v, then
 * applies mnemoinc_setting and groupId locally on the main thread.
 */
package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * 用来缓存用户个性化数据, 例如选中的级别、助记展开方式等
 */
object UserConfigUtil {

    private fun saveUserConfig(key: String, value: String) {
        // There is no observeOn here, because ConfigSaveCallback does nothing with the response.
        AppContainer.getInstance().api.saveConfig(UserPreferences.getToken(), key, value)
            .subscribeOn(Schedulers.io())
            .subscribe(ConfigSaveCallback())
    }

    fun fetchUserConfig() {
        AppContainer.getInstance().api.getUserConfig(UserPreferences.getToken())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConfigLoadCallback())
    }

    fun setGroupId(groupId: Int) =
        saveUserConfig("groupId", "$groupId")

    fun setMnemonicSetting(value: String) {
        saveUserConfig("mnemoinc_setting", value)
    }

    class ConfigLoadCallback : CrashReportingObserver<BaseApi<UserConfig>>() {
        override fun onSuccess(userConfig: BaseApi<UserConfig>) {
            userConfig.getData()?.let {
                // v holds the whole config as a JSON object string, and the JSONObject constructor
                // throws if it cannot be parsed.
                val jsonObject = JSONObject(it.v)
                if (!jsonObject.isNull("mnemoinc_setting")) {
                    UserPreferences.setMnemonicSetting(jsonObject.getString("mnemoinc_setting"))
                }
                if (!jsonObject.isNull("groupId")) {
                    // The level here comes from the server, so updateToServer is passed as false.
                    // When groupId is absent, the code falls back to LevelManager.fetchLevel.
                    LevelManager.setLevel(level = jsonObject.getInt("groupId"), updateToServer = false)
                } else {
                    // 配置中没有级别id时
                    LevelManager.fetchLevel()
                }
            }
        }
    }

    class ConfigSaveCallback : CrashReportingObserver<String>() {
        override fun onSuccess(t: String) {}
    }

    data class UserConfig(val v: String)
}
