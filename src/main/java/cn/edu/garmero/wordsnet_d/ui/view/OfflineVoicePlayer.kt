/*
 * Plays a word's pronunciation from the local voice cache and reports the horn state through
 * LiveData. Each callback asks VoiceCache whether audio exists for the word, and plays locally
 * through PlayerManager when it does. When it does not, onPause falls back to online playback and
 * posts loading=true. onPlay mostly decides the horn state and plays only when auto-play is on,
 * while onRetry can also offer the download dialog.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.callback.Navigator
import cn.edu.garmero.wordsnet_d.cache.VoiceCache
import cn.edu.garmero.wordsnet_d.util.PlayerManager
import io.reactivex.android.schedulers.AndroidSchedulers

internal class OfflineVoicePlayer(
        val vocBean: VocBean,
        private val voicePlayCallback: Navigator,
        private val hornStatusLiveData: MutableLiveData<HornStatus>,
        private val loadingLiveData: MutableLiveData<Boolean>
) :
        PlaybackCallback {

    /**
     * Recomputed on every access, so it reflects audio cached since the player was built.
     */
    private val isOfflineReady: Boolean
        get() {
            return VoiceCache.getInstance().hasVocForWord(vocBean.word)
        }

    override fun onPlay() {
        if (vocBean.word == null) {
            return
        }
        if(isOfflineReady){
            if(vocBean.isAutoPlay) PlayerManager.getInstance().playLocal(vocBean.word)
            hornStatusLiveData.postValue(HornStatus.GREEN)
        }else{
            // When there is no cached audio, a positive audioFlag gives a gray horn. Otherwise the
            // horn is gray only with auto-play on, and hidden when auto-play is off.
            if(vocBean.word.audioFlag > 0){
                hornStatusLiveData.postValue(HornStatus.GRAY)
            }else{
                if(vocBean.isAutoPlay){
                    hornStatusLiveData.postValue(HornStatus.GRAY)
                }else {
                    hornStatusLiveData.postValue(HornStatus.HIDDEN)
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
            // The listener's onDone is scheduled on the main thread as soon as local playback is
            // requested, not from the playback callback.
            AndroidSchedulers.mainThread().scheduleDirect { vocBean.onPronounceListener?.onDone() }
        } else {
            // Falls back to online playback, then offers the download dialog only when audioFlag
            // is positive and a dialog callback is set.
            onPause()
            if(vocBean.word.audioFlag > 0){
                vocBean.showDownloadDialog?.invoke()
            }
        }
    }

    /**
     * Replays locally only when audio is cached; otherwise nothing happens.
     */
    override fun onStop() {
        if (isOfflineReady) {
            PlayerManager.getInstance().playLocalWithListener(vocBean.word, voicePlayCallback)
        }
    }

    /**
     * Starts online playback of the word and flags loading; onRetry uses this as its fallback when
     * nothing is cached.
     */
    override fun onPause() {
        PlayerManager.getInstance().playOnline(vocBean.word, voicePlayCallback)
        loadingLiveData.postValue(true)
    }
}
