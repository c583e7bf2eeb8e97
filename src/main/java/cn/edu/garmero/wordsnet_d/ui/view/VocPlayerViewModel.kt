/*
 * Holds the current PlaybackCallback player and the LiveData streams that VocPlayer observes to
 * redraw its horn. initPlayer chooses the player from VocBean.vocType, and the play, retry, stop
 * and pause methods then dispatch to it on an IO coroutine. The players receive iconState and
 * playingState directly, while loadingState and error icons are posted through the navigator
 * object.
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.callback.Navigator
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

internal class VocPlayerViewModel(application: Application): BaseViewModel(application) {

    // LiveData
    // 有变化时显示加载进度条
    val playingState = MutableLiveData<Boolean>()
    // 为 true 时显示动态图标, 否则显示正常图标
    val loadingState = MutableLiveData<Boolean>()
    // 状态图标显示状态
    val iconState = MutableLiveData<HornStatus>()

    private var callback: PlaybackCallback? = null

    /**
     * 音频加载状态监听器
     */
    private val navigator = object : Navigator {
        // postValue is used because these callbacks may run on the IO coroutines where the players
        // are driven.
        override fun onNext() { iconState.postValue(HornStatus.ERROR) }
        override fun onPrevious() { loadingState.postValue(true) }
        override fun onClose() { loadingState.postValue(false) }
    }

    /**
     * Every dispatching method calls this first, so any call before initPlayer throws instead of
     * silently doing nothing.
     */
    private fun checkInitialized() {
        if (callback == null) {
            throw IllegalStateException("Please call init() first")
        }
    }

    /**
     * 重新播放
     */
    fun playAgain() {
        checkInitialized()
        viewModelScope.launch(Dispatchers.IO) {
            callback?.onRetry()
        }
    }

    /**
     * 播放计划好的音频
     */
    fun playCurrent() {
        checkInitialized()
        viewModelScope.launch(Dispatchers.IO) {
            callback?.onPlay()
        }
    }

    /**
     * 初始化播放的音频类型 播放参数
     */
    fun initPlayer(vocBean: VocBean) {
        // 1: 单词音频
        callback = if (vocBean.vocType == 1) {
            // Only vocType 1 selects the offline player; every other value, including 2 from
            // playSentence, selects the online one, which also receives the shared disposables.
            OfflineVoicePlayer(vocBean, navigator, iconState, playingState)
        } else {
            OnlineVoicePlayer(vocBean, navigator, iconState, playingState, disposables)
        }
    }

    /**
     * 停止播放
     */
    fun pauseAudio() {
        checkInitialized()
        viewModelScope.launch(Dispatchers.IO) {
            callback?.onStop()
        }
    }

    /**
     * 继续播放
     */
    fun resumeAudio() {
        checkInitialized()
        viewModelScope.launch(Dispatchers.IO) {
            callback?.onPause()
        }
    }



}
