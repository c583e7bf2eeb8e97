package cn.edu.garmero.wordsnet_d.mvvm.common

/**
 * A helper owned by a view model that releases its subscriptions when the view model is cleared.
 */
interface Clearable {
    fun clear()
}
