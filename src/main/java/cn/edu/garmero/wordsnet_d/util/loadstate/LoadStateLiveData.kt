package cn.edu.garmero.wordsnet_d.util.loadstate

import androidx.lifecycle.x

/**
 * Each setter publishes a single LoadState constant; no payload is attached.
 */
class LoadStateLiveData : x<LoadState>() {

    fun setError() {
        l(LoadState.ERROR)
    }

    fun setLoading() {
        l(LoadState.LOADING)
    }

    fun setSuccess() {
        l(LoadState.SUCCESS)
    }

}
