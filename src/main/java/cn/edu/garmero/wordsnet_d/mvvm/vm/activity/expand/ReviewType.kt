/*
 * Review kinds that PlaybackViewModel reads from saved state under "type", defaulting to REVIEW.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity.expand

enum class ReviewType {
    REVIEW,
    UNFAMILIAR,
    FAMILIAR,
    TOO_EASY,
    DIFFICULTY,
    SEARCH,
    GAME
}
