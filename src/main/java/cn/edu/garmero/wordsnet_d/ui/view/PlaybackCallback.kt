package cn.edu.garmero.wordsnet_d.ui.view

/**
 * Implemented by the offline and online players. The view model calls these methods from
 * coroutines.
 */
internal interface PlaybackCallback {
    // 播放
    fun onPlay()
    // 播放 重播
    fun onRetry()
    // 播放 停止
    fun onStop()
    // 播放 暂停
    fun onPause()
}
