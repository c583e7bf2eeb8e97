/*
 * Callback reporting how a review answer was graded: right, wrong or again.
 */
package cn.edu.garmero.wordsnet_d.callback2;

public interface ReviewListener {
    enum ReviewResult { RIGHT, WRONG, AGAIN }
    void onReviewed(ReviewResult reviewResult);
}
