package cn.edu.garmero.wordsnet_d.ui.view

import androidx.lifecycle.x
import cn.edu.garmero.wordsnet_d.callback.Navigator
import cn.edu.garmero.wordsnet_d.cache.VoiceCache
import cn.edu.garmero.wordsnet_d.util.PlayerManager
import n.a.s.b.a

internal class OfflineVoicePlayer(
        val vocBean: VocBean,
        private val voicePlayCallback: Navigator,
        private val hornStatusLiveData: x<HornStatus>,
        private val loadingLiveData: x<Boolean>
) :
        PlaybackCallback {

    /**
     * This is recomputed on every read, so each callback sees the current cache state instead of a
     * value fixed at construction.
     */
    private val isOfflineReady: Boolean
        get() {
            return VoiceCache.getInstance().hasVocForWord(vocBean.word)
        }

    override fun onPlay() {
        if (vocBean.word == null) {
            return
        }
        // Cached audio is played only for auto-play beans, but the horn turns green either way.
        if(isOfflineReady){
            if(vocBean.isAutoPlay) PlayerManager.getInstance().playLocal(vocBean.word)
            hornStatusLiveData.l(HornStatus.GREEN)
        }else{
            // Without cached audio, the horn is gray when the word has audio (audioFlag > 0) or
            // the bean auto-plays. Otherwise it is hidden.
            if(vocBean.word.audioFlag > 0){
                hornStatusLiveData.l(HornStatus.GRAY)
            }else{
                if(vocBean.isAutoPlay){
                    hornStatusLiveData.l(HornStatus.GRAY)
                }else {
                    hornStatusLiveData.l(HornStatus.HIDDEN)
                }
            }
        }
    }

    override fun onRetry() {
        if (vocBean.word == null) {
            return
        }
        if (isOfflineReady) {
            PlayerManager.getInstance().playLocalWithListener(vocBean.word, voicePlayCallback)
            a.a().b { vocBean.onPronounceListener?.onDone() }
        } else {
            // The online path is tried first, and the download dialog is offered only for words
            // with audioFlag > 0.
            onPause()
            if(vocBean.word.audioFlag > 0){
                vocBean.showDownloadDialog?.invoke()
            }
        }
    }

    override fun onStop() {
        if (isOfflineReady) {
            PlayerManager.getInstance().playLocalWithListener(vocBean.word, voicePlayCallback)
        }
    }

    override fun onPause() {
        PlayerManager.getInstance().playOnline(vocBean.word, voicePlayCallback)
        loadingLiveData.l(true)
    }
}
