/*
 * Keeps the phrase-book study plan in UserPreferences and in WordDao's phrase log table.
 * pushPhrases deletes zero-degree logs, inserts today's quota of random not-started phrases and
 * stamps today as the last study day. setTodayPlan resets the day's counters once per date. Two
 * six-slot bucket counters are kept: the "new" ones, which moveWord shifts, and plain ones copied
 * from them by loadPlan and refreshPlan. getRemainingCount, which DyQuestionQueue reads, is the
 * due count minus the reviewed count.
 */
package cn.edu.garmero.wordsnet_d.logic;

import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;

public class StudyPlanManager {

    private static StudyPlanManager instance;

    private void pushPhrases() {
        WordDao dao = WordDao.getInstance();

        prepareDatabase(dao);

        // 随机推送未完成词组的每日计划量, 若未完成词组不够，则推送其数量
        // 计算出今天定词数量
        int unlearnedDYCount = dao.countNotStartedDyWords(UserPreferences.getDybookId());
        int todayPushNewCount = UserPreferences.getDybookEveryDayNumber();
        // The quota is capped by what is left in the book; for example, 3 not started with a daily
        // number of 20 pushes 3.
        todayPushNewCount = unlearnedDYCount >= todayPushNewCount ? todayPushNewCount : unlearnedDYCount;

        // 开始向数据库插入每日推送单词
        dao.insertRandomDyWordLogs(todayPushNewCount);

        Logger.logDebug("推送短语:" + todayPushNewCount + "个");

        // 设定上次学习日期为今天
        UserPreferences.setDybookLastStudyDay(DateUtil.getTodayDateInt());
    }

    /**
     * Shifts one count from bucket oldDegree to bucket newDegree in the "new" counters and
     * refreshes the phrase's time; the stored degree is not changed here.
     */
    private void moveWord(int oldDegree, int newDegree, DyWordBean phrase) {
        UserPreferences.setNewDywordsFmDegree(UserPreferences.getNewDywordFmDegree(oldDegree) - 1, oldDegree);
        UserPreferences.setNewDywordsFmDegree(UserPreferences.getNewDywordFmDegree(newDegree) + 1, newDegree);
        WordDao.getInstance().updateDyWordTime(phrase.getId());// 修改单词时间

    }

    private void prepareDatabase(WordDao dao) {
        dao.deleteZeroDegreeDyWordLogs();
    }

    public static StudyPlanManager getInstance() {
        if (instance == null) {
            instance = new StudyPlanManager();
        }
        return instance;
    }

    /**
     * Maps stored degree values to buckets 1–5, for example 21 to 2 and 100 to 5; any other value,
     * such as 0 or 50, falls to bucket 0.
     */
    private int getWordDegree(DyWordBean wordBean) {
        switch (wordBean.getDegree()) {
            case 5:
            case 10:
            case 11:
                return 1;
            case 20:
            case 21:
                return 2;
            case 30:
            case 31:
                return 3;
            case 60:
            case 61:
                return 4;
            case 99:
            case 100:
                return 5;
        }
        // 其余情况
        return 0;
    }

    private void checkPhrases() {
        int bookId = UserPreferences.getDybookId();
        if (bookId != -1) {
            // 推送今天需要推送的单词
            pushPhrases();

            // 将每日复习数值设成-1，这样设置今天学习计划的时候，可以保证能够成功设置
            UserPreferences.setDyWordReviewDate(-1);
            setTodayPlan();

        }
    }

    public void startStudyDay() {

        getInstance().pushPhrases();
        // Resets the day's review counters without touching the review date that setTodayPlan
        // checks.
        UserPreferences.setTodayShouldReviewDywordCount(WordDao.getInstance().countDueDyWords());
        UserPreferences.setTodayHasReviewDywordCount(0);
    }



    public void markFamiliar(DyWordBean wordBean) {
        // Only the counters and the time change; unlike markMastered, the stored degree is left as
        // it is.
        moveWord(4, 5, wordBean);
    }

    public void markMastered(DyWordBean wordBean) {
        moveWord(4, 5, wordBean);
        // Degree 100 maps back to bucket 5 in getWordDegree, matching the counter move above.
        wordBean.setDegree(100);
        WordDao.getInstance().updateDyWordDegree(wordBean);
    }

    /**
     * The phrase book's "set as mastered" action: the same as markMastered.
     */
    public void moveToMastered(DyWordBean wordBean) {
        markMastered(wordBean);
    }

    /**
     * The phrase book's "set as learning" action: a mastered phrase goes back to bucket 1.
     */
    public void moveToLearning(DyWordBean wordBean) {
        moveWord(5, 1, wordBean);
        // Degree 10 maps to bucket 1 in getWordDegree, matching the counter move from 5 to 1.
        wordBean.setDegree(10);
        WordDao.getInstance().updateDyWordDegree(wordBean);
    }

    public void advanceFirstStage(DyWordBean wordBean) {
        moveWord(1, 2, wordBean);
    }

    public void advanceSecondStage(DyWordBean wordBean) {
        moveWord(2, 3, wordBean);
    }

    public void promoteWord(DyWordBean wordBean) {
        // The source bucket comes from the current degree, so a degree outside the table is taken
        // from bucket 0.
        moveWord(getWordDegree(wordBean), 4, wordBean);
    }

    public void demoteWord(DyWordBean wordBean) {
        moveWord(getWordDegree(wordBean), 5, wordBean);
    }

    public void markUnknown(DyWordBean wordBean) {
        moveWord(0, 5, wordBean);
    }

    public void markNewKnown(DyWordBean wordBean) {
        moveWord(0, 1, wordBean);
    }

    public void clearPlanState() {
        UserPreferences.setDyWordReviewDate(-1);
        UserPreferences.setDybookId(-1);
        UserPreferences.setDybookEveryDayNumber(-1);
        UserPreferences.setDybookLastStudyDay(-1);
    }

    public void resetPlan() {
        clearPlanState();
        // Clears both counter sets for slots 0 through 5.
        for (int i = 0; i < 6; i++) {
            UserPreferences.setDywordsFmDegree(0, i);
            UserPreferences.setNewDywordsFmDegree(0, i);
        }
        // 删除log
        WordDao.getInstance().deleteDyWordLogs();
    }

    public void loadPlan(int bookId, boolean update) {
        // With update set, the counts are rebuilt only on the first entry of a new day after some
        // study day has been recorded.
        if (update) {
            int lastStudyDay = UserPreferences.getDybookLastStudyDay();
            int todayDate = DateUtil.getTodayDateInt();
            if (lastStudyDay == -1) {//没有学习记录
                return;
            }
            if (lastStudyDay == todayDate) {//不是当天第一次进入学习
                return;
            }
        }


        WordDao dao = WordDao.getInstance();

        int todayNotStudy = dao.countNotStartedDyWords(bookId);
        // Slot 0 holds the book's not-started phrases; slots 1–5 hold the counts per degree from
        // the database.
        UserPreferences.setNewDywordsFmDegree(todayNotStudy,0);

        UserPreferences.setNewDywordsFmDegree(dao.countDyWordsByDegree(1),1);
        UserPreferences.setNewDywordsFmDegree(dao.countDyWordsByDegree(2),2);
        UserPreferences.setNewDywordsFmDegree(dao.countDyWordsByDegree(3),3);
        UserPreferences.setNewDywordsFmDegree(dao.countDyWordsByDegree(4),4);
        UserPreferences.setNewDywordsFmDegree(dao.countDyWordsByDegree(5),5);


        for (int i = 0; i < 6; i++) {
            UserPreferences.setDywordsFmDegree(UserPreferences.getNewDywordFmDegree(i), i);
        }

    }


    public void refreshPlan() {
        int todayDate = DateUtil.getTodayDateInt();
        int lastStudyDay = UserPreferences.getDybookLastStudyDay();

        if (lastStudyDay == -1 //无定词
                || lastStudyDay != todayDate) {//新的一天,应加入定量的单词
            // 推送今天需要推送的单词
            pushPhrases();

            // On a new day the plain counters are copied from the "new" ones, so both start the
            // day equal.
            for (int i = 0; i < 6; i++) {
                UserPreferences.setDywordsFmDegree(UserPreferences.getNewDywordFmDegree(i), i);
            }
        }

        // 设置今天学习计划。
        setTodayPlan();
    }

    public int getRemainingCount() {
        int remaining = UserPreferences.getTodayShouldReviewDywordCount() - UserPreferences.getTodayHasReviewDywordCount();
        // For example, 30 due with 35 reviewed gives 0 rather than -5.
        return remaining < 0 ? 0 : remaining;
    }

    /**
     * The phrases still to review today, as the phrase exam counts them: the same as
     * getRemainingCount.
     */
    public int getReviewDyWordCount() {
        return getRemainingCount();
    }

    public void addPhrase(int bookId, int number) {
        UserPreferences.setDybookId(bookId);
        UserPreferences.setDybookEveryDayNumber(number);

        int unlearnedDYCount = WordDao.getInstance().countNotStartedDyWords(bookId);
        Logger.logDebug("短语添加前,unlearnDYWordCount="+unlearnedDYCount+",oldNewDYWordsFmDegree="+UserPreferences.getNewDywordFmDegree(0)+",oldDYWordsFmDegree="+UserPreferences.getDywordsFmDegree(0));
        //让按照等级分类的新词的数量也相应的增加
        UserPreferences.setNewDywordsFmDegree(unlearnedDYCount, 0);
        UserPreferences.setDywordsFmDegree(unlearnedDYCount, 0);
        Logger.logDebug("短语添加后,oldNewWordsFmDegree="+UserPreferences.getNewDywordFmDegree(0)+",oldWordsFmDegree="+UserPreferences.getDywordsFmDegree(0));
        // bookId was just stored, so checkPhrases pushes phrases unless bookId is -1.
        checkPhrases();
    }

    public void setTodayPlan() {
        int date = DateUtil.getTodayDateInt();

        int lastReviewDate = UserPreferences.getDyWordReviewDate();
        Logger.logDebug("设置当天学习计划,today="+date+",lastReviewDate="+lastReviewDate);
        // 日期向前跳跃的时候也要将已学习新词的数目设为0
        if (lastReviewDate == -1 || lastReviewDate != date) {
            UserPreferences.setTodayStudyNewDywordCount(0);
            UserPreferences.setTodayHasReviewDywordCount(0);

            UserPreferences.setTodayShouldReviewDywordCount(WordDao.getInstance().countDueDyWords());
            UserPreferences.setDyWordReviewDate(date);
        }
    }
}
