/*
 * Tracks two counters against a target and reposts this same instance to the shared LiveData on
 * creation and after every change, so observers read its current fields.
 */
package cn.edu.garmero.wordsnet_d.examrun

import androidx.lifecycle.MutableLiveData

class ProgressCounter(private val liveData: MutableLiveData<ProgressCounter>, val target: Int, firstCount: Int, secondCount: Int = 0) {

    var firstCount: Int = firstCount
        private set
    var secondCount: Int = secondCount
        private set

    private fun notifyChanged() {
        liveData.postValue(this)
    }

    init {
        liveData.postValue(this)
    }

    fun incrementFirst() {
        firstCount++
        notifyChanged()
    }

    fun incrementSecond() {
        secondCount++
        notifyChanged()
    }

    fun decrementFirst() {
        firstCount--
        notifyChanged()
    }

    fun decrementSecond() {
        secondCount--
        notifyChanged()
    }

    /**
     * Only secondCount counts: a target of 10 is reached once secondCount is 10 or more.
     */
    fun isTargetReached(): Boolean {
        return target <= secondCount
    }
}
