/*
 * Pairs each review mode with a fixed integer value: SPELL is 0, HAND is 1.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.review

enum class ReviewMode(val value: Int) {
    SPELL(0),
    HAND(1)
}
