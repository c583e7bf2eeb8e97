/*
 * Declares a two-method callback that is notified when a task starts and when it finishes.
 */
package cn.edu.garmero.wordsnet_d.callback2

/**
 * 进度回调接口
 */
interface ProgressCallback {
    fun onStart()
    fun onFinish()
}
