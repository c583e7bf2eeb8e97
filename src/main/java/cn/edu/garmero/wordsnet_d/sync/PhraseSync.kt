/*
 * Syncs phrase study data with the server in one request that either uploads or downloads, as the
 * reply decides. syncPhrases builds a map from the token, a vc counter and the Thrift-encoded data
 * collected by SyncDataHelper, posts it, and passes the WordSyncBean to handleSyncBean. On
 * success, the server's time and vc are stored either way. On upload the current daily count and
 * book id are recorded as the last ones; on download the returned data is decoded and applied
 * locally.
 */
package cn.edu.garmero.wordsnet_d.sync

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.WordSyncBean
import cn.edu.garmero.wordsnet_d.bean.sync.DYSynData
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.util.Logger
import cn.edu.garmero.wordsnet_d.util.sync.SyncDataHelper
import cn.edu.garmero.wordsnet_d.util.sync.ThriftStringCodec
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

/**
 * 短语同步
 */
object PhraseSync {
    private fun buildBaseParams(token: String): Map<String, String> {
        val urlParams: MutableMap<String, String> = HashMap()
        urlParams["t"] = token
        urlParams["cv"] = "101"
        return urlParams
    }

    private fun buildDataParams(): MutableMap<String, String> {
        var vc = UserPreferences.getPhraseSyncVc()
        // vc starts at the stored counter and gains one for each of the two settings that changed
        // since they were last recorded. For example, a stored 5 with a new book id and an
        // unchanged daily count sends 6. The stored counter is not written here.
        if (UserPreferences.getDybookEveryDayNumber() != UserPreferences.getLastDybookEveryDayNumber()) {
            vc++
        }
        if (UserPreferences.getDybookId() != UserPreferences.getLastDybookId()) {
            vc++
        }
        val data = SyncDataHelper.collectSyncData()
        val urlParams: MutableMap<String, String> = HashMap()
        urlParams["vc"] = vc.toString()
        // wc is the number of entries in dywordData.
        urlParams["wc"] = data.dywordData.size.toString()
        urlParams["data"] = encodeData(data)
        return urlParams
    }

    private fun buildUploadParams(token: String): Map<String, String> {
        val phraseData = buildDataParams()
        phraseData.putAll(buildBaseParams(token))
        Logger.logSync("同步短语,vc=" + phraseData["vc"] + ",wc=" + phraseData["wc"])
        return phraseData
    }

    private fun encodeData(data: DYSynData): String {
        return ThriftStringCodec.encode(data)
    }

    private fun decodeData(data: String): DYSynData {
        val synData = DYSynData()
        ThriftStringCodec.decode(data, synData)
        return synData
    }

    private fun handleSyncBean(bean: WordSyncBean): Observable<Boolean> {
        return if (bean.success) {
            UserPreferences.setSyncTime(bean.time)
            UserPreferences.setPhraseSyncVc(bean.vc)
            // Recording the current values as the last ones means the next call adds nothing to vc
            // until they change again.
            if (bean.isUpload) {
                UserPreferences.setLastDybookEveryDayNumber(UserPreferences.getDybookEveryDayNumber())
                UserPreferences.setLastDybookId(UserPreferences.getDybookId())
            } else {
                // A missing data field is passed to the decoder as an empty string instead of
                // being skipped.
                SyncDataHelper.applySyncData(decodeData(bean.data ?: ""))
            }
            Observable.just(true)
        }
        else {
            Logger.logSync("同步失败,success=false")
            Observable.just(false)
        }
    }

    fun syncPhrases(token: String): Observable<Boolean> {
        // The try covers only building the params and creating the request, for example a failure
        // in collectSyncData or in encoding. Errors from the network call or from handleSyncBean
        // reach the subscriber as errors.
        return try {
            AppContainer.getInstance().api.postPhraseSync(buildUploadParams(token))
                    .subscribeOn(Schedulers.io())
                    .flatMap { bean: WordSyncBean -> handleSyncBean(bean) }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.logSync("同步失败,e:$ex")
            Observable.just(false)
        }
    }
}
