package cn.edu.garmero.wordsnet_d.logic;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.review.ReviewMode;
import cn.edu.garmero.wordsnet_d.review.ReviewRange;

import java.util.ArrayList;
import java.util.List;

/**
 * A spelling session in groups: each group takes up to groupSize of the words of the review range
 * (ReviewRange by value) that have a collocation and were not yet spelled right today. A word
 * answered right is recorded (user_word_review) and not asked again; a word answered wrongly
 * leaves this group and comes back in a later one.
 */
public class ExamSession {
    private final int groupSize;
    private final ReviewRange range;
    private final List<Integer> pending = new ArrayList<>();
    private int total;
    private int rightCount;
    private int wrongCount;

    public ExamSession(Context context, int groupSize, int rangeValue) {
        this.groupSize = groupSize;
        ReviewRange found = ReviewRange.TODAY_UNKNOWN;
        for (ReviewRange r : ReviewRange.values()) {
            if (r.getValue() == rangeValue) found = r;
        }
        this.range = found;
        nextGroup();
    }

    /** Starts the next group with the words still to be spelled. */
    public void nextGroup() {
        pending.clear();
        List<Integer> ids = WordDao.getInstance().getWordIdsForStudy(range, ReviewMode.SPELL).getFirst();
        pending.addAll(ids.subList(0, Math.min(groupSize, ids.size())));
        total = pending.size();
        rightCount = 0;
        wrongCount = 0;
    }

    /** The next word of this group, or null when the group is done. */
    public WordBean nextWord() {
        return pending.isEmpty() ? null : WordDao.getInstance().getWordById(pending.get(0));
    }

    public void markRight(int wordId) {
        if (pending.remove((Integer) wordId)) rightCount++;
    }

    public void markWrong(int wordId) {
        if (pending.remove((Integer) wordId)) wrongCount++;
    }

    /** Keeps a right answer: the word is not asked again today. */
    public void saveRight(int wordId) {
        WordDao.getInstance().insertUserReview(wordId, ReviewMode.SPELL);
    }

    public boolean isGroupFinished() {
        return pending.isEmpty();
    }

    public int getTotal() {
        return total;
    }

    public int getRightCount() {
        return rightCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }
}
