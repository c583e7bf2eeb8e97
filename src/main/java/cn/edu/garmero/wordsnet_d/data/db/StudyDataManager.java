package cn.edu.garmero.wordsnet_d.data.db;

import android.database.Cursor;

import cn.edu.garmero.wordsnet_d.database.WordsDatabase;
import cn.edu.garmero.wordsnet_d.util.DbUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The study data that the statistics page charts, read from the daily words_statistics rows.
 */
public class StudyDataManager {
    /** Weeks that the word heat map covers, this week last. */
    public static final int WEEKS = 12;

    private static final StudyDataManager INSTANCE = new StudyDataManager();

    private StudyDataManager() {
    }

    public static StudyDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Words learned plus reviewed per day: [week][day], weeks oldest first and days Sunday first;
     * days after today stay 0.
     */
    public int[][] getWordCounts() {
        int[][] counts = new int[WEEKS][7];
        SimpleDateFormat dateId = new SimpleDateFormat("yyMMdd", Locale.US);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -(day.get(Calendar.DAY_OF_WEEK) - 1) - (WEEKS - 1) * 7);
        String first = dateId.format(day.getTime());
        Cursor cursor = DbUtil.rawQuery(WordsDatabase.getInstance().getDatabase(),
                "select date_id, word_num_learn + word_num_review from words_statistics where date_id >= ?", first);
        java.util.Map<String, Integer> byDate = new java.util.HashMap<>();
        while (cursor.moveToNext()) {
            byDate.put(String.format(Locale.US, "%06d", cursor.getInt(0)), cursor.getInt(1));
        }
        cursor.close();
        for (int week = 0; week < WEEKS; week++) {
            for (int weekday = 0; weekday < 7; weekday++) {
                Integer count = byDate.get(dateId.format(day.getTime()));
                counts[week][weekday] = count == null ? 0 : count;
                day.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        return counts;
    }
}
