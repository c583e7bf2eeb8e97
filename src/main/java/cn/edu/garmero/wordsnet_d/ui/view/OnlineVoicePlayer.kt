package cn.edu.garmero.wordsnet_d.ui.view

import androidx.lifecycle.x
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.callback.Navigator
import cn.edu.garmero.wordsnet_d.cache.VoiceCache
import cn.edu.garmero.wordsnet_d.util.PlayerManager
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import com.liulishuo.okdownload.c
import com.liulishuo.okdownload.h.e.b

internal class OnlineVoicePlayer(val vocBean: VocBean,
                                 val voicePlayCallback: Navigator,
                                 val hornStatusLiveData: x<HornStatus>,
                                 private val loadingLiveData: x<Boolean>,
                                 private val disposables: n.a.t.a
) : PlaybackCallback {

    /**
     * The cache is looked up by the sentence text, which onPause also passes as fileName to
     * startDownload.
     */
    private val isAudioCached: Boolean
        get() = VoiceCache.getInstance().hasVocFile(vocBean.sentence)

    /**
     * This is called only after a successful fetch in onPause, with the sentence as fileName.
     */
    private fun startDownload(url: String, fileName: String) {
        val builder = c.a(url, VoiceCache.getInstance().vocCollocDir)
        builder.b(VoiceCache.getInstance().getVocFileName(fileName))
        builder.c(30)
        builder.d(true)
        val task = builder.a()
        task.j(DownloadProgressListener())
    }


    override fun onPlay() {
        if (vocBean.sentence == null) {
            return
        }
        // The horn turns green before any availability check. Without auto-play, nothing is played
        // here.
        hornStatusLiveData.l(HornStatus.GREEN)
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
            n.a.s.b.a.a().b { stopHornPlayer(this) }
        } else {
            onPause()
        }
    }

    override fun onStop() {
        if (isAudioCached) {
            PlayerManager.getInstance().playWordByName(vocBean.sentence, voicePlayCallback)
        }
    }

    override fun onPause() {
        // A null sentence returns before the loading state is set, so no loading indicator waits
        // on a request that never starts.
        if (vocBean.sentence == null) {
            return
        }
        this.loadingLiveData.l(true)
        // The sentence is both the request argument and the RxCache DynamicKey.
        val disposable = AppContainer.getInstance().commonCache.getVoice(AppContainer.getInstance().commonService.getVoice(vocBean.sentence, ""),
                io.rx_cache2.DynamicKey(vocBean.sentence))
            .l0({ baseApi ->
                if (baseApi.success && baseApi.data != null && baseApi.data.isNotEmpty()) {
                    // Only a successful response with a non-empty URL is played. A null, empty or
                    // unsuccessful response is handled like a thrown error: an optional toast and
                    // the ERROR horn.
                    PlayerManager.getInstance().playOnlineUrl(baseApi.data, voicePlayCallback)
                    // The URL is streamed right away, while startDownload fetches the same URL
                    // under the sentence's name.
                    startDownload(baseApi.data, vocBean.sentence)
                } else {
                    if(vocBean.showToast){
                        ToastUtils.showToastAsync(ZMApplication.instance.getString(2131951906))
                    }
                    hornStatusLiveData.l(HornStatus.ERROR)
                }
            }, { throwable ->
                throwable.printStackTrace()
                if(vocBean.showToast){
                    ToastUtils.showToastAsync(ZMApplication.instance.getString(2131951906))
                }
                hornStatusLiveData.l(HornStatus.ERROR)
            })
        n.a.a0.a.a(disposable, this.disposables)
    }

    /**
     * This only forwards completion to onPronounceListener, and only when one is set.
     */
    private fun stopHornPlayer(player: OnlineVoicePlayer) {
        if (player.vocBean.onPronounceListener != null) {
            player.vocBean.onPronounceListener.onDone()
        }
    }

    private class DownloadProgressListener : com.liulishuo.okdownload.h.l.a() {

        override fun f(task: c, blockIndex: Int, currentOffset: Long, totalLength: Long) {

        }

        override fun i(task: c, currentOffset: Long, totalLength: Long) {

        }

        override fun m(task: c, cause: b) {

        }

        override fun g(task: c, cause: com.liulishuo.okdownload.h.e.a, realCause: Exception?,
                       model: com.liulishuo.okdownload.h.l.c.a.b) {

        }

        override fun o(task: c, model: com.liulishuo.okdownload.h.l.c.a.b) {
        }
    }
}
