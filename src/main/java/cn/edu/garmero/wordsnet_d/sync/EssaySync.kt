/*
 * Syncs reading logs and the essay config with the server. syncEssays first stores the caller's
 * source in syncFrom, because both fetchEssayConfig and buildEssayParams read it through
 * isFromAuth. It then starts a separate config request and posts the local logs, mapping the JSON
 * reply to true or false. For login or register, nothing local is uploaded: the config is
 * downloaded and saved, and logs in the reply are written to EssayDao.
 */
package cn.edu.garmero.wordsnet_d.sync

import android.annotation.SuppressLint
import android.text.TextUtils
import cn.edu.garmero.wordsnet_d.sync.SyncController.SyncSource
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.sync.EssayLog
import cn.edu.garmero.wordsnet_d.database.EssayDao
import cn.edu.garmero.wordsnet_d.util.EssayConfig
import cn.edu.garmero.wordsnet_d.util.EssayConfigStore
import cn.edu.garmero.wordsnet_d.util.Logger
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * 阅读同步
 */
object EssaySync {

    private var syncFrom: SyncSource? = null

    private class EssayLogListType : TypeToken<List<EssayLog>>()

    fun syncEssays(fromWhere: SyncSource?, token: String): Observable<Boolean> {
        Logger.logSync("开始阅读同步")
        syncFrom = fromWhere
        fetchEssayConfig(token)
        return AppContainer.getInstance().api
            .postEssayLogs(buildEssayParams(token))
            .subscribeOn(Schedulers.io())
            .flatMap { responseJson -> handleEssayResponse(responseJson) }
    }

    @SuppressLint("CheckResult")
    private fun fetchEssayConfig(token: String) {
        val isFromAuth = isFromAuth()
        val configJson = EssayConfigStore.getEssayConfigJson()
        // Outside login or register, the config request is skipped when the stored config string
        // is empty, since there is nothing to send.
        if (!isFromAuth && configJson.isEmpty()) return
        val map = mapOf("t" to token,
                "down" to isFromAuth.toString(), // 仅注册或登陆时才拉取
                "data" to configJson)
        AppContainer.getInstance().api.postEssayConfig(map)
                .subscribeOn(Schedulers.io())
                .subscribe({ api -> onConfigLoaded(isFromAuth, api) }, { throwable -> onConfigError(throwable) })
    }

    private fun onConfigLoaded(isFromAuth: Boolean, api: BaseApi<*>){
        // Only an auth-triggered reply is saved; for other sources the request only uploads and
        // the reply is ignored.
        if (isFromAuth && api.isSuccess && api.data != null) EssayConfigStore.saveEssayConfig(api.data as EssayConfig)
    }

    private fun onConfigError(e: Throwable){
        e.printStackTrace()
    }

    private fun buildEssayParams(token: String): Map<String, String> {
        val userLogs: List<EssayLog> = EssayDao.getInstance().getAllLogs()
        val dataJson = AppContainer.getInstance().gson.toJson(userLogs)
        return mapOf(
            "t" to token,
            "data" to if (isFromAuth()) "null" else dataJson, // 登录或注册时不上传本地数据
            "nc" to "-1",
            "subscription" to ""
        )
    }

    // 从登录和注册调同步只从服务器获取数据，本地不上传数据
    private fun isFromAuth(): Boolean {
        return syncFrom == SyncSource.FROM_LOGIN || syncFrom == SyncSource.FROM_REGISTER
    }

    /**
     * The reply's message field is itself a JSON string holding data and sync. For example,
     * success true with sync "down" and a non-empty data array saves those logs. Any other sync
     * value still returns true without touching the database. Missing fields or malformed JSON
     * throw, are caught and give false rather than an error.
     */
    private fun handleEssayResponse(responseJson: String): Observable<Boolean> {
        try {
            val resultJson = JSONObject(responseJson)
            val success = resultJson.getBoolean("success")
            if (success) {
                val message = resultJson.getString("message")
                val dataJson = JSONObject(message)
                val data = dataJson.getString("data")
                val isSyncSuccess = dataJson.getString("sync")
                // The literal string "null" counts as no data, the same as an empty string.
                if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, "null"))
                    if (TextUtils.equals(isSyncSuccess, "down")) {
                        val essayLogList = AppContainer.getInstance().gson.fromJson<List<EssayLog>>(data, EssayLogListType().type)
                        EssayDao.getInstance().saveEssayLogs(essayLogList)
                    }
                return Observable.just(true)
            }
            Logger.logSync("阅读同步失败,success=false")

        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.logSync("阅读同步失败,e:$ex")
        }
        return Observable.just(false)
    }
}
