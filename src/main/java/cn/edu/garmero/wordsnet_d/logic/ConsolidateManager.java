/*
 * Runs a consolidation review session over a queue of WordQuizState items ordered by four due-date
 * buckets: today, within 3 days, within 7 days and after 7 days. loadWords must be subscribed
 * first: it fills the bucket counts, queues the first batch and may start a background thread.
 * That thread keeps appending batches, and peekNext also starts it whenever fewer than three words
 * are queued. The screen reads the head with peekNext and answers through rememberGood,
 * rememberAgain, forgetFirst or dismissFirst. Each answer method acts on the queue head and
 * returns a cold Observable whose side effects run only on subscription. queueOffset plus a queue
 * position gives a word's absolute index in the bucket order, which bucketOf and buildQueue use.
 */
package cn.edu.garmero.wordsnet_d.logic;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.activity.exam.ExamConsolidateActivity;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 单词巩固队列的加载与合并
 */

public class ConsolidateManager {

    /**
     * Review times are stored in minutes. Dividing by this gives a day number that is compared
     * with DateUtil.getEpochDay(), and multiplying turns a day back into minutes.
     */
    private static final int MINUTE_PER_DAY = 1440;

    private final WordDao wordDao;

    /**
     * The loader thread appends here while the answer methods remove from the head, hence the
     * synchronized wrapper. Index 0 is always the word being answered.
     */
    private final List<WordQuizState> learningQueue = Collections.synchronizedList(new LinkedList<>());
    /**
     * States answered with rememberAgain in this session. Membership (by equals) keeps the stats
     * update to once per word and makes a later rememberGood only drop the word.
     */
    private final List<WordQuizState> reviewedSet = new LinkedList<>();
    /**
     * Counts words that left through rememberGood or dismissFirst. It is the head's absolute index
     * in the bucket order, so bucketOf(queueOffset) gives the head's bucket. rememberAgain and
     * forgetFirst leave it unchanged.
     */
    private int queueOffset = 0;
    /**
     * Bucket sizes are filled by loadWords and stay zero until it runs, which puts every index in
     * AFTER_7_DAYS. forgetFirst shrinks them.
     */
    private int todayCount;
    private int in3DaysCount;
    private int in7DaysCount;
    private int after7DaysCount;
    private final Context context;

    public ConsolidateManager(Context context) {
        this.context = context;
        this.wordDao = WordDao.getInstance();
    }

    public int getAfter7DaysCount() {
        return after7DaysCount;
    }
    public int getIn3DaysCount() {
        return in3DaysCount;
    }
    public int getIn7DaysCount() {
        return in7DaysCount;
    }
    public int getTodayCount() {
        return todayCount;
    }

    public int getQueueOffset() {
        return queueOffset;
    }

    /**
     * Counts words from the head to the end of the head's bucket, head included. For example, with
     * today 5, in3Days 4 and offset 6, the head is in IN_3_DAYS and 5+4-6 = 3 remain.
     */
    public int getRemainingCount() {
        switch (bucketOf(getQueueOffset())) {
            case TODAY:
                return todayCount - getQueueOffset();
            case IN_3_DAYS:
                return todayCount + in3DaysCount - getQueueOffset();
            case IN_7_DAYS:
                return todayCount + in3DaysCount + in7DaysCount - getQueueOffset();
            case AFTER_7_DAYS:
                return todayCount + in3DaysCount + in7DaysCount + after7DaysCount - getQueueOffset();
            default:
                return 0;
        }
    }

    /**
     * Maps an absolute position to its bucket by comparing it with running totals. With counts 5,
     * 4 and 2, indexes 0 to 4 are TODAY, 5 to 8 IN_3_DAYS, 9 and 10 IN_7_DAYS, and 11 onward
     * AFTER_7_DAYS.
     */
    public ReviewBucket bucketOf(int index) {
        if (index < todayCount) {
            return ReviewBucket.TODAY;
        }

        if (index < todayCount + in3DaysCount) {
            return ReviewBucket.IN_3_DAYS;
        }

        if (index < todayCount + in3DaysCount + in7DaysCount) {
            return ReviewBucket.IN_7_DAYS;
        }

        return ReviewBucket.AFTER_7_DAYS;
    }

    /**
     * Returns the head without removing it, or null when the queue is empty. Whenever the queue is
     * non-empty the context is cast to ExamConsolidateActivity, so this manager must be built with
     * that activity.
     */
    public WordQuizState peekNext() {
        // 如果剩余的单词少于三个，启动一个线程去读取未读的单词
        if (learningQueue.size() < 3) {
            // startLoadThread returns at once if a loader is already running.
            startLoadThread();
        }
        // 更新剩余单词数
        if (learningQueue.size() > 0) {
            (( ExamConsolidateActivity) context).updateResult();
        }

        if(learningQueue.size() > 0){
            return learningQueue.get(0);
        }
        return null;
    }

    /**
     * Answers the head as known. A word already in reviewedSet is only removed from the queue.
     * Otherwise its next review day is pushed out, its level rises, the stats are saved through
     * WordDao, maybeSuspend may retire it, and the head is popped with queueOffset advanced. Each
     * subscription repeats this work.
     */
    public Observable<WordQuizState> rememberGood(WordQuizState wordQuizState) {
        Observable<WordQuizState> noteChanged = Observable.just(wordQuizState).doOnNext(_wordQuizState -> {
            // 本轮已答错过的单词，答对后只从队列中移除
            if (removeReviewed(_wordQuizState)) {
                if (learningQueue.size() > 0) {
                    learningQueue.remove(0);
                    queueOffset++;
                }

                return;
            }

            // With a null state the head is not popped.
            if (_wordQuizState == null ) return;
            // 根据上次和下次复习时间计算新的复习日
            int today = DateUtil.getEpochDay();
            int nextBegin = wordQuizState.getWord().getStats().getNextReviewTime() / MINUTE_PER_DAY;
            int lastBegin = wordQuizState.getWord().getStats().getLastReviewTime() / MINUTE_PER_DAY;
            int reviewDay;
            // Example: last day 90, next day 102 and today 100 give 102 + 10×2 = 122.
            if (today <= nextBegin) {
                // 尚未到复习日：在下次复习日上再加两倍已间隔的天数
                reviewDay = nextBegin + (today - lastBegin) * 2;
            } else {
                // 已超过复习日：间隔加倍并减去超期天数的一半，不足7天则按7天计算
                int exceedRate = ((today - nextBegin) / 2);
                // Example: last 90, next 100, today 110 gives 10×2−5 = 15 and a new day of 125.
                // Last 98, next 100, today 106 gives 4−3 = 1, which is below 7, so the new day is
                // today+7 = 113.
                int exceedBegin = (nextBegin - lastBegin) * 2 - exceedRate;
                if (exceedBegin >= 7) {
                    reviewDay = today + exceedBegin;
                } else {
                    reviewDay = today + 7;
                }
            }

            WordBean word = wordQuizState.getWord();

            // nextReviewTime is stored back in minutes, as day × 1440.
            word.getStats().setLevel(word.getStats().getLevel() + 1);
            word.getStats().setNextReviewTime(reviewDay * MINUTE_PER_DAY);
            word.getStats().touch();
            word.getStats().setUpdatedAt(word.getStats().getUpdatedAt());

            wordDao.updateWordLog(word.getStats());

            // maybeSuspend reads the level raised above.
            maybeSuspend(_wordQuizState, lastBegin, reviewDay);
            // Index 0 is removed whatever it holds, so the caller must pass the head returned by
            // peekNext.
            if (learningQueue.size() > 0) {
                learningQueue.remove(0);
                queueOffset++;
            }
        });
        return noteChanged;
    }

    /**
     * Answers the head as not yet known. The word moves further back in the queue instead of
     * leaving it, and queueOffset stays put. Stats change only on the first such answer in the
     * session: the level rises and the next review is set to today + 7 days, then saved.
     */
    public Observable<WordQuizState> rememberAgain(WordQuizState wordQuizState) {
        Observable<WordQuizState> noteChanged = Observable.just(wordQuizState).doOnNext(_wordQuizState -> {
            // 将当前单词重新插入队列
            if (learningQueue.size() > 0) {
                // 剩余数量不少于10个时插入到第10个位置，否则插入到当前分组的末尾
                int remainingCount = getRemainingCount();
                // The copy is inserted before the head is removed, so it ends up one place
                // earlier. Inserted at 10, it lands at index 9 with nine words ahead of it. With 4
                // remaining (head included), it is inserted at 4 and lands at 3, last in the
                // current bucket.
                if (remainingCount >= 10) {
                    learningQueue.add(Math.min(learningQueue.size(), 10), _wordQuizState);
                } else {
                    learningQueue.add(Math.min(remainingCount, learningQueue.size()), _wordQuizState);
                }
                learningQueue.remove(0);
            }

            // A repeat rememberAgain on the same state only requeues it, because the first one
            // already saved the one-week schedule.
            if (isReviewed(_wordQuizState)) {
                return;
            }

            markReviewed(_wordQuizState);

            // 下次复习时间设为一周后
            WordBean word = _wordQuizState.getWord();
            word.getStats().setLevel(word.getStats().getLevel() + 1);
            int today = DateUtil.getEpochDay();
            word.getStats().setNextReviewTime((today + 7) * MINUTE_PER_DAY);
            word.getStats().touch();
            word.getStats().setUpdatedAt(word.getStats().getUpdatedAt());

            wordDao.updateWordLog(word.getStats());
        });

        return noteChanged;
    }

    /**
     * Demotes the head. Instead of advancing queueOffset it shrinks the head's bucket count, so
     * the total order loses one slot and the next word takes the same absolute index. For example,
     * todayCount 5 with offset 2 becomes todayCount 4 with offset 2. The word is then passed to
     * StudyPushManager.markWordAsLearning.
     */
    public Observable<WordQuizState> forgetFirst(WordQuizState wordQuizState) {
        Observable<WordQuizState> noteChanged = Observable.just(wordQuizState).doOnNext(_wordQuizState -> {
            if (learningQueue.size() > 0) {
                decrementBucket(queueOffset);
                learningQueue.remove(0);
            }

            if (_wordQuizState == null) {
                return;
            }

            markDemoted(_wordQuizState);
        });
        return noteChanged;
    }

    /**
     * The bucket is looked up with the counts as they are before the decrement.
     */
    private void decrementBucket(int offset) {
        switch (bucketOf(offset)) {
            case TODAY:
                todayCount--;
                break;
            case IN_3_DAYS:
                in3DaysCount--;
                break;
            case IN_7_DAYS:
                in7DaysCount--;
                break;
            case AFTER_7_DAYS:
                after7DaysCount--;
                break;
        }
    }

    /**
     * Marks the head as mastered through StudyPushManager and drops it, advancing queueOffset like
     * a correct answer. With an empty queue nothing happens, and with a null state the head is
     * still dropped.
     */
    public Observable<WordQuizState> dismissFirst(WordQuizState wordQuizState) {
        Observable<WordQuizState> noteChanged = Observable.just(wordQuizState).doOnNext(_wordQuizState -> {

            if (learningQueue.size() > 0) {
                markNoNeed(_wordQuizState);
                learningQueue.remove(0);
                queueOffset++;
            }
        });
        return noteChanged;
    }

    /**
     * Runs on the io scheduler. It fills the four bucket counts in order, queues the top review
     * words from absolute position 0, and emits true when at least one word was queued. A first
     * batch of ten or more also starts the background loader; smaller batches rely on peekNext to
     * start it.
     */
    public Observable<Boolean> loadWords() {
        return Observable.just(wordDao)
                .subscribeOn(Schedulers.io())
                .doOnNext(wordDao -> {
                    todayCount = wordDao.countMasteredOverdue();
                    in3DaysCount = wordDao.countMasteredNextWeek();
                    in7DaysCount = wordDao.countMasteredNextTwoWeeks();
                    after7DaysCount = wordDao.countMasteredDueSoon();
                }).map(wordDao -> {
                    List<WordBean> wordsToReview = wordDao.getTopReviewWords();
                    List<WordBean> mergedQueue = buildQueue(wordsToReview, 0); // 构造巩固模式单词列表并合入队列
                    for (int i = 0; i < mergedQueue.size(); i++) {
                        WordBean mergedWordBean = mergedQueue.get(i);
                        WordQuizState wordQuizState = new WordQuizState(mergedWordBean);
                        learningQueue.add(wordQuizState);
                    }

                    if (mergedQueue.size() > 0) {
                        if (mergedQueue.size() >= 10) {
                            startLoadThread();
                        }

                        return true;
                    }

                    return false;
                });
    }

    Thread worker;
    /**
     * The synchronized check allows at most one loader at a time. run() clears worker when it
     * finishes so that a later call can start a new one.
     */
    private synchronized void startLoadThread() {
        if (worker != null) {
            return;
        }

        worker = new Thread() {
            @Override
            public void run() {
                // Absolute position right after the last queued word, where the new batch's bucket
                // split begins. For example, 4 queued words and offset 6 give 10.
                int finishedCount = learningQueue.size() + getQueueOffset();
                // Always asks for the first 100 words. The wordId check below keeps words already
                // in the queue from being added twice.
                List<WordBean> wordsToReview = wordDao.getWordsToReview(0, 100); // 每次读100个单词
                if (wordsToReview != null && wordsToReview.size() > 0) {

                    List<WordBean> mergedQueue = buildQueue(wordsToReview, finishedCount);
                    for (int i = 0; i < mergedQueue.size(); i++) {
                        WordBean wordBean = mergedQueue.get(i);
                        // 判断合并到的单词，是不是在正在复习的列表里面
                        boolean isNew = true;

                        // The copy is taken in one synchronized toArray call, so the loop reads a
                        // stable list. It is refreshed per candidate and so also holds words added
                        // earlier in this batch, which makes duplicates inside the batch get
                        // skipped.
                        List<WordQuizState> copiedWordQuizs = new ArrayList<>();
                        copiedWordQuizs.addAll(learningQueue);

                        for (int j = 0; j < copiedWordQuizs.size(); j++) {
                            WordBean _wordBean = copiedWordQuizs.get(j).getWord();
                            if (_wordBean.getWordId() == wordBean.getWordId()) {
                                isNew = false;
                                break;
                            }
                        }

                        if (isNew) {
                            WordQuizState wordQuizState = new WordQuizState(wordBean);
                            learningQueue.add(wordQuizState);
                        }

                    }

                    worker = null;
                } else {
                    worker = null;
                }
            }
        };
        worker.start();
    }

    /**
     * Splits dueList, which starts at absolute position finishedCount, into the slices falling in
     * each bucket. It shuffles each slice on its own and joins them in bucket order, so words mix
     * only within a bucket. Example: counts 5, 4 and 2, finishedCount 3 and 5 words give needCount
     * 8 < 9, case 1-2, with two words for today and three for 3 days. In every case the slice
     * lengths add up to dueList.size().
     */
    private List<WordBean> buildQueue(List<WordBean> dueList, int finishedCount) {
        int size = dueList.size();
        int needCount = size + finishedCount;
        List<WordBean> dueToday = null;
        List<WordBean> dueIn3Days = null;
        List<WordBean> dueIn7Days = null;
        List<WordBean> dueAfter7Days = null;
        List<WordBean> mergedQueue = new ArrayList<>();
        // 情况 1：目前复习到的位置属于今天的分组
        if (finishedCount < getTodayCount()) {
            if (needCount < getTodayCount()) {
                // 1-1：未超出今天的分组，全部归入今天
                dueToday = sublistCopy(dueList, 0, dueList.size());
            } else if (needCount < getTodayCount() + getIn3DaysCount()) {
                // 1-2：超出今天的分组，归入今天的剩余和3天内
                int getRemainInTodayCount = getTodayCount() - finishedCount;
                int getIn3DaysCount = needCount - getTodayCount();
                dueToday = sublistCopy(dueList, 0, getRemainInTodayCount);
                dueIn3Days = sublistCopy(dueList, getRemainInTodayCount, getRemainInTodayCount + getIn3DaysCount);
            } else if (needCount < getTodayCount() + getIn3DaysCount() + getIn7DaysCount()) {
                // 1-3：超出3天内的分组，归入今天的剩余、3天内和7天内
                int getRemainInTodayCount = getTodayCount() - finishedCount;
                int getIn3DaysCount = getIn3DaysCount();
                int getIn7DaysCount = needCount - getTodayCount() - getIn3DaysCount();
                dueToday = sublistCopy(dueList, 0, getRemainInTodayCount);
                dueIn3Days = sublistCopy(dueList, getRemainInTodayCount, getRemainInTodayCount + getIn3DaysCount);
                dueIn7Days = sublistCopy(dueList, getRemainInTodayCount + getIn3DaysCount, getRemainInTodayCount + getIn3DaysCount + getIn7DaysCount);
            } else {
                // 1-4：超出7天内的分组，归入今天的剩余、3天内、7天内和7天外
                int getRemainInTodayCount = getTodayCount() - finishedCount;
                int getIn3DaysCount = getIn3DaysCount();
                int getIn7DaysCount = getIn7DaysCount();
                int getAfter7DaysCount = needCount - getTodayCount() - getIn3DaysCount() - getIn7DaysCount();
                dueToday = sublistCopy(dueList, 0, getRemainInTodayCount);
                dueIn3Days = sublistCopy(dueList, getRemainInTodayCount, getRemainInTodayCount + getIn3DaysCount);
                dueIn7Days = sublistCopy(dueList, getRemainInTodayCount + getIn3DaysCount, getRemainInTodayCount + getIn3DaysCount + getIn7DaysCount);
                dueAfter7Days = sublistCopy(dueList, getRemainInTodayCount + getIn3DaysCount + getIn7DaysCount, getRemainInTodayCount + getIn3DaysCount + getIn7DaysCount + getAfter7DaysCount);
            }
        } else if (finishedCount < getTodayCount() + getIn3DaysCount()) {
            // 情况 2：目前复习到的位置属于3天内的分组
            if (needCount < getTodayCount() + getIn3DaysCount()) {
                // 2-1：未超出3天内的分组，全部归入3天内
                dueIn3Days = sublistCopy(dueList, 0, dueList.size());
            } else if (needCount < getTodayCount() + getIn3DaysCount() + getIn7DaysCount()) {
                // 2-2：超出3天内的分组，归入3天内的剩余和7天内
                int getRemainInIn3DaysCount = getTodayCount() + getIn3DaysCount() - finishedCount;
                int getIn7DaysCount = needCount - getTodayCount() - getIn3DaysCount();
                dueIn3Days = sublistCopy(dueList, 0, getRemainInIn3DaysCount);
                dueIn7Days = sublistCopy(dueList, getRemainInIn3DaysCount, getRemainInIn3DaysCount + getIn7DaysCount);
            } else {
                // 2-3：超出7天内的分组，归入3天内的剩余、7天内和7天外
                int getRemainInIn3DaysCount = getTodayCount() + getIn3DaysCount() - finishedCount;
                int getIn7DaysCount = getIn7DaysCount();
                int getAfter7DaysCount = needCount - getTodayCount() - getIn3DaysCount() - getIn7DaysCount;
                dueIn3Days = sublistCopy(dueList, 0, getRemainInIn3DaysCount);
                dueIn7Days = sublistCopy(dueList, getRemainInIn3DaysCount, getRemainInIn3DaysCount + getIn7DaysCount);
                dueAfter7Days = sublistCopy(dueList, getRemainInIn3DaysCount + getIn7DaysCount, getRemainInIn3DaysCount + getIn7DaysCount + getAfter7DaysCount);
            }

        } else if (finishedCount < getTodayCount() + getIn3DaysCount() + getIn7DaysCount()) {
            // 情况 3：目前复习到的位置属于7天内的分组
            if (needCount < getTodayCount() + getIn3DaysCount() + getIn7DaysCount()) {
                // 3-1：未超出7天内的分组，全部归入7天内
                dueIn7Days = sublistCopy(dueList, 0, dueList.size());
            } else {
                // 3-2：超出7天内的分组，归入7天内的剩余和7天外
                int getRemainInIn7DaysCount = getTodayCount() + getIn3DaysCount() + getIn7DaysCount() - finishedCount;
                int getAfter7DaysCount = needCount - getTodayCount() - getIn3DaysCount() - getIn7DaysCount();
                dueIn7Days = sublistCopy(dueList, 0, getRemainInIn7DaysCount);
                dueAfter7Days = sublistCopy(dueList, getRemainInIn7DaysCount, getRemainInIn7DaysCount + getAfter7DaysCount);
            }
        } else {
            // 情况 4：目前复习到的位置已经在7天外，全部归入7天外
            dueAfter7Days = sublistCopy(dueList, 0, dueList.size());
        }

        if (dueToday != null) {
            Collections.shuffle(dueToday);
            mergedQueue.addAll(dueToday);
        }

        if (dueIn3Days != null) {
            Collections.shuffle(dueIn3Days);
            mergedQueue.addAll(dueIn3Days);
        }

        if (dueIn7Days != null) {
            Collections.shuffle(dueIn7Days);
            mergedQueue.addAll(dueIn7Days);
        }

        if (dueAfter7Days != null) {
            Collections.shuffle(dueAfter7Days);
            mergedQueue.addAll(dueAfter7Days);
        }

        return mergedQueue;
    }

    /**
     * Copying lets buildQueue shuffle a slice without reordering dueList through a subList view.
     */
    private List<WordBean> sublistCopy(List<WordBean> readFrom, int start, int end) {
        List<WordBean> sublist = readFrom.subList(start, end);
        return new ArrayList<>(sublist);
    }

    /**
     * Null is ignored; otherwise the word goes to StudyPushManager.markWordAsMastered and a toast
     * is shown.
     */
    public void markNoNeed(WordQuizState wordQuizState) {
        if (wordQuizState == null) {
            return;
        }

        StudyPushManager.INSTANCE.markWordAsMastered(wordQuizState.getWord());
        ToastUtils.showToastAsync(wordQuizState.getLemma() + "已设为无需再学");
    }

    /**
     * Shows the same toast as markNoNeed but records the word through markWordAsReviewed.
     * maybeSuspend uses it to retire a word.
     */
    public void markNoNeedInner(WordQuizState wordQuizState) {
        if (wordQuizState == null) {
            return;
        }

        StudyPushManager.INSTANCE.markWordAsReviewed(wordQuizState.getWord());
        ToastUtils.showToastAsync(wordQuizState.getLemma() + "已设为无需再学");
    }

    public void markDemoted(WordQuizState wordQuizState) {
        if (wordQuizState == null) {
            return;
        }

        StudyPushManager.INSTANCE.markWordAsLearning(wordQuizState.getWord());
        ToastUtils.showToastAsync(wordQuizState.getLemma() + "已降级为生词");
    }

    private void markReviewed(WordQuizState wordQuizState) {
        reviewedSet.add(wordQuizState);
    }

    private boolean isReviewed(WordQuizState wordQuizState) {
        return reviewedSet.contains(wordQuizState);
    }

    /**
     * Reports whether the state was present and removes it in that case, so each rememberAgain
     * mark is consumed by one later rememberGood.
     */
    private boolean removeReviewed(WordQuizState wordQuizState) {
        boolean reviewed = isReviewed(wordQuizState);
        if (reviewed) {
            reviewedSet.remove(wordQuizState);
        }
        return reviewed;
    }

    /**
     * Retires a word only when its raised level is at least limitLevel and at least 3, and the gap
     * from the last review day to reviewDay exceeds 30 days. limitLevel falls from 24 by about
     * 0.233 per day returned by DateUtil.daysSince, so 60 days give 24 − 14 = 10.
     */
    private void maybeSuspend(WordQuizState wordQuizState, int lastBegin, int reviewDay) {
        WordBean wordBean = wordQuizState.getWord();
        int lastReciteDay = wordBean.getStats().getLastReviewDay();
        int newLevel = wordBean.getStats().getLevel();
        double limitLevel = DateUtil.daysSince("" + lastReciteDay) * -0.23333333333333334 + 24.0;
        if (limitLevel <= newLevel && newLevel >= 3 && reviewDay - lastBegin > 30) {
            markNoNeedInner(wordQuizState);
        }// 等级足够且复习间隔超过30天的单词设为无需再学
    }

    /**
     * The constants follow the same order the buckets take in the queue and in bucketOf.
     */
    public enum ReviewBucket {
        TODAY,
        IN_3_DAYS,
        IN_7_DAYS,
        AFTER_7_DAYS
    }
}
