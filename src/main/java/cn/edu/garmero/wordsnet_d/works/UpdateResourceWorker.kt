/*
 * Checks for a newer word-database patch, downloads it and applies its lines to the local
 * database, then starts the voice and resource-pack checks. The database check compares the local
 * version with the one from the cached or remote version-support response. When the server's
 * version is higher, it downloads a patch named after the version pair into the cache directory.
 * When that download completes, the file's lines are passed to the DAO along with the new version.
 */
package cn.edu.garmero.wordsnet_d.works

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.json.AppVersionSupport
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.cache.CachePaths
import cn.edu.garmero.wordsnet_d.cache.VoiceCache
import cn.edu.garmero.wordsnet_d.util.ZipUtils
import cn.edu.garmero.wordsnet_d.util.resourcepack.ResourcePackUpdater
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils
import com.google.gson.reflect.TypeToken
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.nio.charset.Charset

class UpdateResourceWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    @SuppressLint("CheckResult")
    private fun checkForUpdates() {
        val currentDbVersion = WordDao.getInstance().dbVersion

        // The response is parsed as BaseApi<AppVersionSupport> on the io scheduler, and errors are
        // only printed. Because this only subscribes, the work continues after doWork has
        // returned.
        AppContainer.getInstance().cache.getAndroidVersionSupport(AppContainer.getInstance().commonService.androidVersionSupport)
            .subscribeOn(Schedulers.io())
            .compose(RxUtils.parseJson<BaseApi<AppVersionSupport>>(object : TypeToken<BaseApi<AppVersionSupport>>() {}.getType()))
            .subscribe({ api ->
                if (!api.success) return@subscribe

                // A null server version falls back to the local one, so the next check returns and
                // nothing is downloaded.
                val currentServerDbVersion = api.data.newDBVersion ?: currentDbVersion
                if (currentDbVersion >= currentServerDbVersion) return@subscribe

                // "<current>.<new>" version pair, appended to the patch URL
                val tag = "$currentDbVersion.$currentServerDbVersion"

                // For local version 5 and server version 7, this fetches patchUrl + "5.7" and
                // saves it as cacheDir/5.7.
                val builder = DownloadTask.Builder(api.data.patchUrl + tag,
                    File(CachePaths.getInstance().cacheDirPath))
                builder.setFilename(tag)

                builder.build().enqueue(object : DownloadListener2() {
                    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                        // Errors and cancellations end here without a retry, so the database keeps
                        // its old version.
                        if (cause != EndCause.COMPLETED) return

                        val pathFile = task.file ?: return
                        val parentFile = pathFile.parentFile
                        ZipUtils.zipFile(pathFile, parentFile)
                        // The server version captured when the download was set up is the one
                        // recorded with the patch.
                        importWordsFromFile(pathFile, currentServerDbVersion)

                    }

                    override fun taskStart(task: DownloadTask) {
                    }
                })
            }, { it.printStackTrace() })
    }

    private fun importWordsFromFile(file: File, newDbVersion: Int) {
        // A missing or zero-length file applies no patch.
        if (!file.exists() || file.length() == 0L) return
        // Each line of the UTF-8 text becomes one entry in the list passed to runDbPatches.
        val strings = file.readLines(Charset.forName("UTF-8"))
        if (strings.isEmpty()) return
        WordDao.getInstance().runDbPatches(strings, newDbVersion)
    }

    override fun doWork(): Result {
        // checkForUpdates returns once its subscription is made, so success is reported without
        // waiting for the patch.
        checkForUpdates()
        VoiceCache.getInstance().checkVoiceUpdate()
        ResourcePackUpdater.getInstance().checkUpdate()
        return Result.success()
    }
}
