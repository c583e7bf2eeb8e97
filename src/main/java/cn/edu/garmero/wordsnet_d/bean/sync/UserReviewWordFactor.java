/*
 * Pairs a word id with an int review state, as a mutable record whose constructor sets both
 * values. Nothing here limits which state values are allowed.
 */
package cn.edu.garmero.wordsnet_d.bean.sync;

/**
 * 用户复习单词因子
 */

public class UserReviewWordFactor {
    int indexWordId;
    int reviewState;

    public UserReviewWordFactor(int indexWordId, int reviewState) {
        this.indexWordId = indexWordId;
        this.reviewState = reviewState;
    }

    public int getIndexWordId() {
        return indexWordId;
    }

    public void setIndexWordId(int indexWordId) {
        this.indexWordId = indexWordId;
    }

    public int getReviewState() {
        return reviewState;
    }

    public void setReviewState(int reviewState) {
        this.reviewState = reviewState;
    }
}
