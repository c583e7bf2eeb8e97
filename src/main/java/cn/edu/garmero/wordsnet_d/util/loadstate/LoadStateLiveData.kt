/*
 * Holds a LoadState in LiveData, and each setter posts it, so callers may run on any thread.
 */
package cn.edu.garmero.wordsnet_d.util.loadstate

import androidx.lifecycle.MutableLiveData

class LoadStateLiveData : MutableLiveData<LoadState>() {

    fun setError() {
        postValue(LoadState.ERROR)
    }

    fun setLoading() {
        postValue(LoadState.LOADING)
    }

    fun setSuccess() {
        postValue(LoadState.SUCCESS)
    }

}
