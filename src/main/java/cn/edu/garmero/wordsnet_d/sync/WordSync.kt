/*
 * Syncs word study data with the server. The server's reply decides whether local progress was
 * uploaded or must be replaced by the server copy. syncWords bumps the counter, then on the io
 * scheduler builds params from UserPreferences and the Thrift-encoded SynData and posts them.
 * handleSyncBean stores the returned time and vc, and on download also the experiment and review
 * mode, before applyWordData applies the data. After each handled reply, a stats upload starts for
 * every source but register. Any error inside the chain becomes a single false.
 */
package cn.edu.garmero.wordsnet_d.sync

import cn.edu.garmero.wordsnet_d.account.CustomBookRepo
import cn.edu.garmero.wordsnet_d.account.StatSyncUploader
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.LocalWordStudyStatus
import cn.edu.garmero.wordsnet_d.bean.json.WordSyncBean
import cn.edu.garmero.wordsnet_d.bean.sync.SynData
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.util.DateUtil
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.Logger
import cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver
import cn.edu.garmero.wordsnet_d.util.sync.ThriftStringCodec
import cn.edu.garmero.wordsnet_d.util.sync.SyncDataHelper2
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

/**
 * 单词同步
 */
object WordSync {

    /**
     * Each syncWords call overwrites this flag. The chain sets it again under a lock right
     * before it builds its params, so each call reads its own value.
     */
    private var forceUpload = false

    /**
     * The stored counter is raised only when a new book is studied for the first time.
     * buildBaseData then reads the raised value into vc.
     */
    private fun bumpVersionCode() {
        if (UserPreferences.isFirstTimeStudyNewBook()) {
            UserPreferences.setSyncVc(UserPreferences.getSyncVc() + 1)
        }
    }

    private fun buildParams(token: String, fromWhere: SyncController.SyncSource): Map<String, String> {
        val urlParams: MutableMap<String, String> = HashMap()
        urlParams["t"] = token
        urlParams["cv"] = "101"
        urlParams["transfer_codec"] = "thrift"
        urlParams["exp"] = UserPreferences.getExperimentIndex().toString()
        urlParams["wordReviewType"] = UserPreferences.getUnfamiliarWordReviewMode().toString()
        // lastTime is the server time saved by the previous successful sync in handleSyncBean.
        urlParams["lastTime"] = UserPreferences.getSyncTime().toString()
        val deviceToken = UserPreferences.getStringPref("device_token")
        urlParams["deviceToken"] = deviceToken
        if (forceUpload) urlParams["force_upload"] = "true"
        // Remaining counts are clamped at zero: with 20 new words due and 25 studied, 0 is sent
        // rather than -5.
        if (fromWhere != SyncController.SyncSource.FROM_LOGIN && fromWhere != SyncController.SyncSource.FROM_REGISTER) {
            // 除了登录和注册，都要传 status
            (AppContainer.getInstance().gson.toJson(LocalWordStudyStatus(
                UserPreferences.getLongSetting("push_word_time") / 1000, UserPreferences.isReviewOnly(),
                (UserPreferences.getTodayShouldNewWordCount() - UserPreferences.getTodayStudeyNewWordCount()).coerceAtLeast(0),
                (UserPreferences.getTodayShouldReviewWordCount() - UserPreferences.getTodayReviewWordCount()).coerceAtLeast(0)
            )).also { urlParams["status"] = it })
        }
        return urlParams
    }

    private fun buildBaseData(): MutableMap<String, String> {
        val synData: SynData = SyncDataHelper2.buildSynData()
        val baseData: MutableMap<String, String> = HashMap()
        baseData["vc"] = UserPreferences.getSyncVc().toString()
        baseData["wc"] = synData.userData.size.toString()
        // wc counts the userData entries that are encoded into data.
        baseData["data"] = encodeData(synData)
        return baseData
    }

    private fun buildUploadParams(token: String, fromWhere: SyncController.SyncSource): Map<String, String> {
        val urlParams = buildBaseData()
        urlParams.putAll(buildParams(token, fromWhere))
        Logger.logSync(">>同步单词,本地数据:vc=${urlParams["vc"]},wc=${urlParams["wc"]}"
                + ",exp=${urlParams["exp"]},localStatus:${urlParams["status"]}")
        return urlParams
    }

    private fun encodeData(data: SynData): String {
        return ThriftStringCodec.encode(data)
    }

    private fun decodeData(data: String): SynData {
        val synData = SynData()
        ThriftStringCodec.decode(data, synData)
        return synData
    }

    /**
     * isUpload from the server says which way the sync went. If true, only the time, the local
     * timestamp and vc are stored. If false, local state must follow the returned experiment,
     * review mode, data and status.
     */
    private fun handleSyncBean(bean: WordSyncBean, token: String): Observable<Boolean> {
        return if (bean.success) {
            Logger.logSync("单词同步成功,isUpload:${bean.isUpload},vc:${bean.vc},status:${bean.status}")
            UserPreferences.setSyncTime(bean.time)
            // A local timestamp in epoch seconds is stored next to the server time.
            UserPreferences.putIntSetting("local_word_sync_time", DateUtil.getCurrentEpochSeconds())
            UserPreferences.setSyncVc(bean.vc)
            if (!bean.isUpload) {
                UserPreferences.saveExperiment(bean.exp)
                Logger.logExp("下载,exp:${UserPreferences.getExperimentIndex()}")
                UserPreferences.setUnfamiliarWordReviewMode(bean.wordReviewType)
                // A null or empty status string becomes a null status instead of being parsed.
                return applyWordData(decodeData(bean.data ?: ""), token,
                    bean.status.takeIf { !it.isNullOrEmpty() }
                        ?.let { AppContainer.getInstance().gson.fromJson(it, LocalWordStudyStatus::class.java) })
            }
            Logger.logExp("上传,exp:${UserPreferences.getExperimentIndex()}")
            Observable.just(true)
        }
        else {
            Logger.logSync("单词同步失败,success=false")
            Observable.just(false)
        }
    }

    private fun applyWordData(data: SynData, token: String, status: LocalWordStudyStatus?) : Observable<Boolean> {
        Logger.logSync("resetSynData")
        // The custom book refresh is subscribed with EmptyObserver and not awaited, so applying
        // the data does not wait for it.
        CustomBookRepo.getInstance().loadCustomBooks(token).subscribe(EmptyObserver())
        // When the book must be downloaded first, the data is applied in doOnNext for each item
        // the download emits, and the returned Observable carries the download's own values
        // instead of true.
        if (LevelManager.isCustomBookIndex(data.word_book_id) && !WordDao.getInstance().isBookDownloaded(data.word_book_id)) {
            // 自定义词书尚未下载时，先下载词书再应用同步数据
            return CustomBookRepo.getInstance().downloadWordbook(data.word_book_id).doOnNext { SyncDataHelper2.applySynData(data, status) }
        }
        SyncDataHelper2.applySynData(data, status)
        return Observable.just(true)
    }

    fun syncWords(upload: Boolean, fromWhere: SyncController.SyncSource, token: String): Observable<Boolean> {
        forceUpload = upload
        // These two steps run on the caller's thread when syncWords is called, so the counter
        // rises even if the returned Observable is never subscribed.
        bumpVersionCode()
        // The try catches only failures while assembling the chain. The operators run later on
        // subscription, where onErrorReturnItem turns any failure, including a failed
        // postWordSync, into false.
        return try {
            Observable.just(upload)
                .subscribeOn(Schedulers.io())
                .map { synchronized(this) { forceUpload = it; buildUploadParams(token, fromWhere) } }
                .flatMap { AppContainer.getInstance().api.postWordSync(it) }
                .flatMap { wordSyncBean: WordSyncBean ->
                    handleSyncBean(wordSyncBean, token)
                        .doOnNext { recordSyncAction(wordSyncBean.isUpload, fromWhere, token) }
                }
                .onErrorReturnItem(false)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.logSync("单词同步失败,e:${ex.message}")
            Observable.just(false)
        }
    }

    /**
     * Register is excluded; for every other source a new StatSyncUploader receives the token, the
     * source and whether the server kept the upload.
     */
    private fun recordSyncAction(isUpload: Boolean, source: SyncController.SyncSource, token: String) {
        if (source != SyncController.SyncSource.FROM_REGISTER) {
            StatSyncUploader().uploadStat(token, source, isUpload)
        }
    }
}
