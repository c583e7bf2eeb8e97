/*
 * Plays an example sentence's audio, using a cached file when one exists and otherwise fetching a
 * URL through the common cache and service. onPause is the shared fetch path for onPlay and
 * onRetry. A successful fetch streams the URL through PlayerManager and enqueues a download into
 * the voice cache directory, so later calls can find the file and play it by name. A failure posts
 * HornStatus.ERROR and shows a toast when the bean asks for one. Each Rx subscription is added to
 * the caller's CompositeDisposable, so disposing that container also disposes pending fetches.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.callback.Navigator
import cn.edu.garmero.wordsnet_d.cache.VoiceCache
import cn.edu.garmero.wordsnet_d.util.PlayerManager
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal class OnlineVoicePlayer(val vocBean: VocBean,
                                 val voicePlayCallback: Navigator,
                                 val hornStatusLiveData: MutableLiveData<HornStatus>,
                                 private val loadingLiveData: MutableLiveData<Boolean>,
                                 private val disposables: CompositeDisposable
) : PlaybackCallback {

    /**
     * Recomputed on every access, so it turns true once a download for this sentence has landed in
     * the cache.
     */
    private val isAudioCached: Boolean
        get() = VoiceCache.getInstance().hasVocFile(vocBean.sentence)

    /**
     * Saves the file in vocCollocDir under the cache's file name for the sentence. Progress
     * callbacks are throttled to 30 ms, and a task that has already completed passes without
     * downloading again.
     */
    private fun startDownload(url: String, fileName: String) {
        val builder = DownloadTask.Builder(url, VoiceCache.getInstance().vocCollocDir)
        builder.setFilename(VoiceCache.getInstance().getVocFileName(fileName))
        builder.setMinIntervalMillisCallbackProcess(30)
        builder.setPassIfAlreadyCompleted(true)
        val task = builder.build()
        task.enqueue(DownloadProgressListener())
    }


    override fun onPlay() {
        if (vocBean.sentence == null) {
            return
        }
        // The horn turns green even when auto-play is off; audio plays only for auto-play.
        hornStatusLiveData.postValue(HornStatus.GREEN)
        if(vocBean.isAutoPlay){
            // 首先判断音频文件是否已下载，已下载直接播放
            // 如果没下载，则通过 onPause() 进行联网获取
            if (isAudioCached) {
                PlayerManager.getInstance().playWordByName(vocBean.sentence, voicePlayCallback)
            } else {
                onPause()
            }
        }
    }

    override fun onRetry() {
        if (vocBean.sentence == null) {
            return
        }
        if (isAudioCached) {
            PlayerManager.getInstance().playWordByName(vocBean.sentence, voicePlayCallback)
            // Posted to the main thread so that the pronounce listener's onDone runs there.
            AndroidSchedulers.mainThread().scheduleDirect { stopHornPlayer(this) }
        } else {
            onPause()
        }
    }

    /**
     * Replays cached audio only; when no file is cached, nothing happens.
     */
    override fun onStop() {
        if (isAudioCached) {
            PlayerManager.getInstance().playWordByName(vocBean.sentence, voicePlayCallback)
        }
    }

    override fun onPause() {
        if (vocBean.sentence == null) {
            return
        }
        this.loadingLiveData.postValue(true)
        // The voice URL request goes through rx_cache under a DynamicKey of the sentence, so each
        // sentence has its own cache entry.
        val disposable = AppContainer.getInstance().commonCache.getVoice(AppContainer.getInstance().commonService.getVoice(vocBean.sentence, ""),
                io.rx_cache2.DynamicKey(vocBean.sentence))
            .subscribe({ baseApi ->
                if (baseApi.success && baseApi.data != null && baseApi.data.isNotEmpty()) {
                    PlayerManager.getInstance().playOnlineUrl(baseApi.data, voicePlayCallback)
                    startDownload(baseApi.data, vocBean.sentence)
                } else {
                    if(vocBean.showToast){
                        ToastUtils.showToastAsync(ZMApplication.instance.getString(R.string.voice_play_failed))
                    }
                    hornStatusLiveData.postValue(HornStatus.ERROR)
                }
            }, { throwable ->
                throwable.printStackTrace()
                if(vocBean.showToast){
                    ToastUtils.showToastAsync(ZMApplication.instance.getString(R.string.voice_play_failed))
                }
                hornStatusLiveData.postValue(HornStatus.ERROR)
            })
        disposable.addTo(this.disposables)
    }

    /**
     * Forwards completion to the bean's pronounce listener when one is set.
     */
    private fun stopHornPlayer(player: OnlineVoicePlayer) {
        if (player.vocBean.onPronounceListener != null) {
            player.vocBean.onPronounceListener.onDone()
        }
    }

    /**
     * Receives okdownload events for the cache download. Every callback is empty, so the
     * download's outcome never changes playback, loading or horn state.
     */
    private class DownloadProgressListener : DownloadListener1() {

        override fun connected(task: DownloadTask, blockIndex: Int, currentOffset: Long, totalLength: Long) {

        }

        override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {

        }

        override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

        }

        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?,
                       model: Listener1Assist.Listener1Model) {

        }

        override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
        }
    }
}
