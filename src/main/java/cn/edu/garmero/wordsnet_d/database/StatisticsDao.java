/*
 * Keeps one words_statistics row per day, keyed by the date_id that
 * DateUtil.getCurrentShortDateInt returns, and updates its counters, study time and detail as the
 * user studies. Each method that runs an update statement first calls getTodayStatistics. That
 * call inserts today's row when it is missing, so the update always has a row to change.
 * readStatistics turns rows into StatDailyDataTf objects, either for today or for the days since
 * the last statistics sync. Synced rows come back through saveStatistics, which replaces them one
 * at a time inside a transaction.
 */
package cn.edu.garmero.wordsnet_d.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.StatisticsDetail;
import cn.edu.garmero.wordsnet_d.bean.sync.StatDailyDataTf;
import cn.edu.garmero.wordsnet_d.data.CursorParser;
import cn.edu.garmero.wordsnet_d.data.ResultCallback;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.DbUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsDao {

/**
 * Created lazily on the first getInstance call. addStudyTime also uses this object as its lock.
 */
private static StatisticsDao instance;

public static StatisticsDao getInstance() {
        if (instance == null) {
                instance = new StatisticsDao();
        }
        return instance;
}

/**
 * Columns are looked up by name, so the select must return every listed column. The argument order
 * must match the StatDailyDataTf constructor.
 */
private StatDailyDataTf readStatistics(Cursor cursor) {

        return new StatDailyDataTf(
                cursor.getInt(cursor.getColumnIndex("date_id")),
                cursor.getLong(cursor.getColumnIndex("time_total")),
                cursor.getString(cursor.getColumnIndex("time_detail")),
                cursor.getInt(cursor.getColumnIndex("word_num_learn")),
                cursor.getInt(cursor.getColumnIndex("word_num_review")),
                cursor.getInt(cursor.getColumnIndex("word_num_too_easy")),
                cursor.getInt(cursor.getColumnIndex("test_correct_rate")),
                cursor.getLong(cursor.getColumnIndex("time_test")),
                cursor.getInt(cursor.getColumnIndex("new_know_count")),
                cursor.getInt(cursor.getColumnIndex("new_unknow_count")),
                cursor.getInt(cursor.getColumnIndex("new_too_easy_count")),
                cursor.getInt(cursor.getColumnIndex("review_know_count")),
                cursor.getInt(cursor.getColumnIndex("review_unknow_count")),
                cursor.getInt(cursor.getColumnIndex("review_too_easy_count")),
                cursor.getInt(cursor.getColumnIndex("can_review_sum")),
                cursor.getString(cursor.getColumnIndex("detail"))
        );
}

public void incrementNewKnowCount() {
        // Ensures today's row exists. Without it the update below would match no row and the
        // increment would be dropped.
        getTodayStatistics();
        String sql = "update words_statistics set new_know_count=new_know_count+1 " +
                " where date_id=" + DateUtil.getCurrentShortDateInt();
        // The +1 is applied inside SQL, so the stored value is changed in place rather than read,
        // changed in Java and written back.
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public void incrementNewTooEasyCount() {
        getTodayStatistics();
        String sql = "update words_statistics set new_too_easy_count=new_too_easy_count+1 " +
                " where date_id=" + DateUtil.getCurrentShortDateInt();
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public void incrementNewUnknowCount() {
        getTodayStatistics();
        String sql = "update words_statistics set new_unknow_count=new_unknow_count+1 " +
                " where date_id=" + DateUtil.getCurrentShortDateInt();
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public void incrementReviewKnowCount() {
        getTodayStatistics();
        String sql = "update words_statistics set review_know_count=review_know_count+1 " +
                " where date_id=" + DateUtil.getCurrentShortDateInt();
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public void incrementReviewTooEasyCount() {
        getTodayStatistics();
        String sql = "update words_statistics set review_too_easy_count=review_too_easy_count+1 " +
                " where date_id=" + DateUtil.getCurrentShortDateInt();
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public void incrementReviewUnknowCount() {
        getTodayStatistics();
        String sql = "update words_statistics set review_unknow_count=review_unknow_count+1 " +
                " where date_id=" + DateUtil.getCurrentShortDateInt();
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public void addStudyTime(final long timeSlice, final long time) {
        // Runs on the RxJava io scheduler, so the caller returns before the time is stored. The
        // synchronized block stops two slices from reading the same time_detail and overwriting
        // each other's merge. Only this method takes that lock.
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
            synchronized (StatisticsDao.this) {
                StatDailyDataTf dailyDataTf = getTodayStatistics();
                String timeDetail = mergeTimeDetail(dailyDataTf, timeSlice, time);
                // time_total grows by time, for example 600 plus 30 gives 630. time_detail is
                // replaced by the whole merged JSON map.
                String sql = "update words_statistics set time_total=time_total+" + time +
                        ",time_detail='" + timeDetail + "' where date_id=" + DateUtil.getCurrentShortDateInt();
                DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
            }
        });
}

/**
 * Parses time_detail as a JSON map from slice to time, adds time to any value already stored for
 * timeSlice, and returns the map as JSON. For example, stored {"3":120} with slice 3 and time 30
 * gives {"3":150}; slice 4 would give {"3":120,"4":30}. A null or empty time_detail starts a new
 * map.
 */
private String mergeTimeDetail(StatDailyDataTf dailyDataTf, long timeSlice, long time) {
        Map<Long, Long> timeDetailMap = null;
        if (dailyDataTf != null && dailyDataTf.getTimeDetail() != null
                && !dailyDataTf.getTimeDetail().isEmpty()) {
            Type type = new TypeToken<Map<Long, Long>>() {}.getType();
            timeDetailMap = AppContainer.getInstance().gson.fromJson(dailyDataTf.getTimeDetail(), type);
        }
        if (timeDetailMap != null) {
            Long origin = timeDetailMap.get(timeSlice);
            if (origin != null) {
                time += origin;
            }
        }
        if (timeDetailMap == null) {
            timeDetailMap = new HashMap<>();
        }
        timeDetailMap.put(timeSlice, time);
        return AppContainer.getInstance().gson.toJson(timeDetailMap);
    }

public void addWordsLearned(int learnNum) {
        getTodayStatistics();
        // The amount is wrapped in parentheses so a negative value still forms valid SQL, for
        // example word_num_learn+(-2).
        String sql = "update words_statistics set word_num_learn=word_num_learn+" +
                "(" + learnNum + ")  where date_id=" + DateUtil.getCurrentShortDateInt();
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public void addWordsReviewed(int reviewNum) {
        getTodayStatistics();
        String sql = "update words_statistics set word_num_review=word_num_review+" +
                "(" + reviewNum + ")  where date_id=" + DateUtil.getCurrentShortDateInt();
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public void addWordsTooEasy(int easyNum) {
        getTodayStatistics();
        String sql = "update words_statistics set word_num_too_easy=word_num_too_easy+" +
                "(" + easyNum + ")  where date_id=" + DateUtil.getCurrentShortDateInt();
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public int getMaxDateId() {
        String sql = "select max(date_id) from words_statistics";
        return DbUtil.queryInt(WordsDatabase.getInstance().getDatabase(), sql);
}

public List<StatDailyDataTf> getRecentStatistics() {
        final List<StatDailyDataTf> statList = new ArrayList<>();
        long lastStatisticsSyncTime = UserPreferences.getLastSyncStatisticsDataTime();
        // With no recorded sync time (0), the bound is date_id>=0 and every day qualifies.
        // Otherwise the sync time is turned into the same short date int, so the sync day itself
        // is included. Days with time_total 0 are left out.
        String sql = "select * from words_statistics where date_id>=" + (lastStatisticsSyncTime != 0 ? DateUtil.toShortDateInt(lastStatisticsSyncTime) : 0) +
        " and time_total>0";
        // The parser's return value is ignored. Rows are collected into statList through the
        // closure, which is why the list is final.
        DbUtil.queryWithCallback(WordsDatabase.getInstance().getDatabase(), sql, new CursorParser() {
            @Override
            public Object parseCursor(Cursor cursor) {

                while (cursor.moveToNext()) {
                    statList.add(readStatistics(cursor));
                }
                return null;
            }
        });
        return statList;
}

public long getTodayTimeTotal() {
    // Runs first so the select below always finds today's row.
    getTodayStatistics();
    String sql = "select time_total from words_statistics where date_id=" + DateUtil.getCurrentShortDateInt();
    return DbUtil.queryLong(WordsDatabase.getInstance().getDatabase(), sql);
}

public StatDailyDataTf getTodayStatistics() {
        String sql = "select * from words_statistics where date_id=" + DateUtil.getCurrentShortDateInt();
        // A one-element array lets the anonymous parser hand its result back to this method.
        final StatDailyDataTf[] dataTf = new StatDailyDataTf[1];
        DbUtil.queryWithCallback(WordsDatabase.getInstance().getDatabase(), sql, new CursorParser() {
            @Override
            public Object parseCursor(Cursor cursor) {
                // If several rows carried today's date_id, the last one read would win.
                while (cursor.moveToNext()) {
                    dataTf[0] = readStatistics(cursor);
                }
                return null;
            }
        });
        if (dataTf[0] == null) { // 今日尚无统计数据, 初始化数据
            int dateId = DateUtil.getCurrentShortDateInt();
            // Only date_id is given, so the other columns take their table defaults. The returned
            // object is newly constructed with just dateId set, not read back from the row.
            String insertStatistics = "insert into words_statistics(date_id) values(" + dateId + ")";
            DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), insertStatistics);
            dataTf[0] = new StatDailyDataTf();
            dataTf[0].dateId = dateId;
        }
        return dataTf[0];
}

public void saveStatistics(final List<StatDailyDataTf> statDailyDataTfs) {
        if (statDailyDataTfs == null || statDailyDataTfs.isEmpty()) {
            return;
        }
        // All entries are replaced inside one transaction. onError only prints the exception.
        DbUtil.runInTransaction(WordsDatabase.getInstance().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                for (StatDailyDataTf dailyDataTf : statDailyDataTfs) {
                    replaceStatistics(dailyDataTf);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
}

public void setCanReviewSum(int sum) {
        getTodayStatistics();
        // can_review_sum is computed in SQL from today's word_num_review plus sum. For example,
        // word_num_review 40 and sum 60 store 100.
        String sql = "update words_statistics set can_review_sum=word_num_review+" + sum +
        "  where date_id=" + DateUtil.getCurrentShortDateInt();
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public void saveDetail(int needReviewCount) {
        // The detail becomes JSON text through the shared Gson instance and is placed between
        // single quotes in the update.
        StatisticsDetail statisticsDetail = new StatisticsDetail(needReviewCount);
        String stringDetail = AppContainer.getInstance().gson.toJson(statisticsDetail);
        getTodayStatistics();
        String sql = "update words_statistics set detail='" + stringDetail +
                "'  where date_id=" + DateUtil.getCurrentShortDateInt();
        DbUtil.execSqlSafely(WordsDatabase.getInstance().getDatabase(), sql);
}

public void replaceStatistics(StatDailyDataTf dailyDataTf) {
        if (dailyDataTf == null) {
            return;
        }
        // ContentValues pass through the platform's replace call, which binds values instead of
        // splicing them into SQL text. The detail column is not among them, so it is not copied
        // from the passed object.
        ContentValues values = new ContentValues();
        values.put("date_id", dailyDataTf.getDateId());
        values.put("time_total", dailyDataTf.getTimeTotal());
        values.put("time_detail", dailyDataTf.getTimeDetail());
        values.put("word_num_learn", dailyDataTf.getWordNumLearn());
        values.put("word_num_review", dailyDataTf.getWordNumReview());
        values.put("word_num_too_easy", dailyDataTf.getWordNumTooEasy());
        values.put("test_correct_rate", dailyDataTf.getTestCorrectRate());
        values.put("time_test", dailyDataTf.getTimeTest());
        values.put("new_know_count", dailyDataTf.getNewKnowCount());
        values.put("new_unknow_count", dailyDataTf.getNewUnknowCount());
        values.put("new_too_easy_count", dailyDataTf.getNewTooEasyCount());
        values.put("review_know_count", dailyDataTf.getReviewKnowCount());
        values.put("review_unknow_count", dailyDataTf.getReviewUnknowCount());
        values.put("review_too_easy_count", dailyDataTf.getReviewTooEasyCount());
        values.put("can_review_sum", dailyDataTf.getCanReviewSum());
        // The empty nullColumnHack only matters for empty ContentValues, and here values always
        // holds fifteen columns.
        WordsDatabase.getInstance().getDatabase().replace("words_statistics", "", values);
}

}
