/*
 * Downloads the user's mnemonics and then fetches any mnemonics they refer to that are missing
 * locally. syncMnemonic fetches the user's set and saves it. It then asks WordDao for orphan ids
 * and, if there are any, posts them as one comma-separated string and saves what comes back.
 */
package cn.edu.garmero.wordsnet_d.sync

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.util.DateUtil
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 联想同步
 */
object MnemonicSync {
    fun syncMnemonic(token: String, fromWhere: SyncController.SyncSource): Observable<Boolean> {
        // A logout needs no mnemonic sync and reports success at once.
        if (fromWhere == SyncController.SyncSource.FROM_LOGOUT) return Observable.just(true)
        // If daysBetween from the stored time to now is 0 or 1, the request is skipped and the
        // result is true.
        if (DateUtil.daysBetween(UserPreferences.getLongSetting("last_sync_mnemonic_time"), System.currentTimeMillis()) < 2) return Observable.just(true)
        return AppContainer.getInstance().api.fetchMnemonicSync(token)
                .subscribeOn(Schedulers.io())
                .flatMap { s -> processSyncResponse(s) }
                .doOnError { e: Throwable -> printError(e) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun processSyncResponse(api: BaseApi<*>): Observable<Boolean>{
        // A failed reply or a null or empty data list gives false, and nothing is saved.
        if (!api.success || (api.data as Collection<*>?).isNullOrEmpty()) return Observable.just(false)
        WordDao.getInstance().saveUserMnemonics(api.data as List<Nothing>)
        val orphanMnemonicIds: List<Long> = WordDao.getInstance().orphanMnemonicIds
        if (orphanMnemonicIds.isEmpty()) return Observable.just(true)
        return syncIds(orphanMnemonicIds)
    }

    private fun syncIds(ids: List<Long>): Observable<Boolean>{
        return AppContainer.getInstance().api.postMnemonicIds(ids.joinToString(","))
                .map { api -> handleSyncResult(api) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleSyncResult(api: BaseApi<*>): Boolean{
        if (api.success && !(api.data as Collection<*>?).isNullOrEmpty())
            WordDao.getInstance().saveMnemonics(api.data as List<Nothing>)
        return true
    }

    private fun printError(e: Throwable){
        e.printStackTrace()
    }
}
