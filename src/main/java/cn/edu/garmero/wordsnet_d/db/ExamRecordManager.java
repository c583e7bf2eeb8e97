package cn.edu.garmero.wordsnet_d.db;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.DateUtil;

/**
 * Today's test record: the accuracy of a finished test (-1 while none is finished) and the time
 * spent in it. A record of an earlier day is cleared, with the day's answered and wrong word ids,
 * when the manager is first asked on a new day.
 */
public class ExamRecordManager {
    private static final ExamRecordManager instance = new ExamRecordManager();

    public static ExamRecordManager getInstance() {
        int today = DateUtil.getTodayDateInt();
        if (UserPreferences.getIntSetting("exam_record_date") != today) {
            UserPreferences.putIntSetting("exam_record_date", today);
            UserPreferences.putIntSetting("exam_accuracy", -1);
            UserPreferences.putLongSetting("exam_study_time", 0);
            UserPreferences.putStringSetting("tested_word_ids", "");
            UserPreferences.putStringSetting("wrong_word_ids", "");
        }
        return instance;
    }

    public int getAccuracy() {
        return UserPreferences.getIntSetting("exam_accuracy", -1);
    }

    public void setAccuracy(int accuracy) {
        UserPreferences.putIntSetting("exam_accuracy", accuracy);
    }

    /** The score of today's finished test, -1 when today's test is not finished. */
    public int getTodayTestScore() {
        return getAccuracy();
    }

    public long getStudyTime() {
        return UserPreferences.getLongSetting("exam_study_time");
    }

    public void addStudyTime(long millis) {
        UserPreferences.putLongSetting("exam_study_time", getStudyTime() + millis);
    }
}
