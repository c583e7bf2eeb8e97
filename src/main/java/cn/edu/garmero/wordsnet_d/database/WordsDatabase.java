/*
 * Owns the app's single WCDB SQLiteDatabase connection and offers package-level queries over word
 * books, word learning logs and the dyword log. The constructor opens the database only in the
 * main process, with an error handler that repairs and reopens it. When the opener returns status
 * 2, a set of upgrade checks runs on a background thread. The other DAOs reach the connection
 * through getInstance().getDatabase(), and the helpers here build SQL strings and run them through
 * DbUtil. Book counts chain together: a book index resolves to a book id, which gives the book's
 * word_count and its known-word count.
 */
package cn.edu.garmero.wordsnet_d.database;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.json.CustomBook;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.ResultCallback;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.repair.DatabaseOpener;
import cn.edu.garmero.wordsnet_d.database.repair.DatabaseRepairHelper;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.account.PunchManager;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.DbUtil;
import cn.edu.garmero.wordsnet_d.util.LevelManager;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.ProcessUtils;
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil;
import cn.edu.garmero.wordsnet_d.util.ToastUtils;
import cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver;

import com.google.common.base.Strings;
import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class WordsDatabase {

    private static WordsDatabase instance;
    /**
     * Static so that runUpgradeChecks, a static method, can read it. It stays null in any process
     * other than the main one, and getDatabase then returns null.
     */
    private static SQLiteDatabase database;


    /**
     * Kept so the error handler can reopen the database through initDatabase.
     */
    private DatabaseOpener dbHelper;

    /**
     * Counts repair attempts over this object's lifetime and is never reset, so at most two
     * repairs run per process.
     */
    private int retryCount = 0;

    private WordsDatabase() {
        // 仅在主进程中打开数据库
        if (TextUtils.equals("cn.edu.garmero.wordsnet_d", ProcessUtils.getCurrentProcessName())) {
            // On corruption, the first two calls repair and reopen the database. From the third
            // call on, only a toast and a log entry are produced.
            DatabaseErrorHandler errorHandler = db -> {
                Logger.logUpgrade("===>数据库损坏，进行恢复");
                if (retryCount < 2) {
                    DatabaseRepairHelper.INSTANCE.repairDatabase(db, ZMApplication.instance);
                    retryCount++;
                    // Reopening replaces the static database field. Any reference fetched earlier
                    // still points at the previous connection.
                    initDatabase();
                } else {
                    ToastUtils.showToastAsync("数据库损坏了o(╥﹏╥)o");
                    Logger.logUpgrade("===>数据库损坏，恢复失败");
                }
            };
            dbHelper = new DatabaseOpener(ZMApplication.instance, errorHandler);
            initDatabase();
        }
    }

    private void initDatabase() {
        Pair<SQLiteDatabase, Integer> result = dbHelper.open();
        database = result.first;
        // The upgrade checks run only when the opener's second value equals 2.
        if (result.second == 2) {
            runUpgradeChecks();
        }
    }

    private static void runUpgradeChecks() {
        // Runs on the RxJava io scheduler so the constructor, and so getInstance, does not wait
        // for these queries.
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> {
                UserPreferences.migrateExperiment();
                if (!UserPreferences.getLoginId().equals("guest") && !UserPreferences.getLoginId().equals("")) {
                    UserPreferences.setLogin(true);
                }
                // If words_log or punch_out_log is empty for a logged-in user, a sync or a punch
                // fetch starts. EmptyObserver discards their results.
                if (DbUtil.queryInt(database, "select count(*) from words_log") <= 0 &&
                        UserAccount.INSTANCE.isLoggedIn()) {
                    Logger.logUpgrade("升级失败,wordLog丢失,使用同步获取数据");
                    SyncController.getInstance().sync(SyncController.SyncSource.FROM_AUTO).subscribe(new EmptyObserver<>());
                }
                if (DbUtil.queryInt(database, "select count(*) from punch_out_log") == 0 &&
                        UserAccount.INSTANCE.isLoggedIn()) {
                    Logger.logUpgrade("升级失败,打卡记录丢失,从服务器获取数据");
                    PunchManager.getInstance().fetchPunch().subscribe(new EmptyObserver<>());
                }
                // These steps apply only when the previous database version was below 24 or below
                // 33.
                if (UserPreferences.getOldDbVersion() < 24) {
                    UserPreferences.setMnemonicOld(UserPreferences.getExperimentIndex() > 50);
                }
                if (UserPreferences.getOldDbVersion() < 33) {
                    UserPreferences.normalizeNoPunchDates();
                }
        });
    }


    // 词典-------------------------------------------------------------

    private int countMasteredDywords() {
        // Counts dyword_log entries with degree_fm of at least 99. countLearnedDywords counts
        // those above 0, and calcReviewAmount uses both numbers.
        String sql = "select count(1) from dyword inner join" +
                " dyword_log using(dyword_id)" +
                " where degree_fm>=99";
        return DbUtil.queryInt(getDatabase(), sql);
    }

    private int countLearnedDywords() {
        String sql = "select count(1) from dyword_log where degree_fm>0";
        return DbUtil.queryInt(getDatabase(), sql);
    }

    /**
     * synchronized, so two threads cannot each construct an instance and open the database twice.
     */
    public static synchronized WordsDatabase getInstance() {
        if (instance == null) {
            instance = new WordsDatabase();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Words at degree_fm 20 split at sense_degree_fm 1000: this method counts those below it, and
     * countHighSenseWords counts those at or above it.
     */
    int countLowSenseWords() {
        String sql = "select count(1) from words inner join" +
                " words_log using (index_word_id)" +
                " where degree_fm=20 and sense_degree_fm<1000";
        return DbUtil.queryInt(getDatabase(), sql);
    }

    int countRemainingWords() {
        int count = 0;
        // Adds the word book's remaining count and the phrase book's, each only when its learning
        // flag is set. With neither flag set the result is 0.
        if (StudyPlanUtil.INSTANCE.isFirstLearning()) {
            count += countRemainingInBook(UserPreferences.getWordBookIndex());
        }
        if (StudyPlanUtil.INSTANCE.isSecondLearning()) {
            count += countRemainingInBook(UserPreferences.getPhraseBookIndex());
        }
        return count;
    }


    int countHighSenseWords() {
        String sql = "select count(1) from words inner join" +
                " words_log using (index_word_id)" +
                " where degree_fm=20 and sense_degree_fm>=1000";
        return DbUtil.queryInt(getDatabase(), sql);
    }

    /**
     * Words the user has learned in any book: words_log rows with sense_degree_fm above 0.
     */
    int getLearnedCount() {
        String sql = "select count(1) from words_log where sense_degree_fm>0";
        return DbUtil.queryInt(getDatabase(), sql);
    }

    int countAllWords() {
        String sql = "select count(1) from words";
        return DbUtil.queryInt(getDatabase(), sql);
    }

    ArrayList<WordBean> queryWordItems(String sql) {
        ArrayList<WordBean> list = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(getDatabase(), sql);
        while (cursor.moveToNext()) {
            list.add(new WordBean(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 获取指定词表中尚未学习的单词数
     *
     * @param bookIndex 词表的index
     */
    int countRemainingInBook(int bookIndex) {
        // Resolves the index to a book id first, because word_book counts and words_levels rows
        // are keyed by book_id.
        return countUnlearnedInBook(getBookIdByIndex(bookIndex));
    }


    int countUnlearnedInBook(int bookId) {
        // For example, a word_count of 3000 with 1200 known words gives 1800. word_count is the
        // stored figure, not a count of words_levels rows.
        return getBookWordCount(bookId) - countKnownWordsInBook(bookId);
    }

    int getBookIdByIndex(int bookIndex) {
        // Custom book indexes are used directly as book ids. Ordinary indexes are looked up in
        // word_book by ind, and a negative index is treated as 0.
        if (LevelManager.INSTANCE.isCustomBookIndex(bookIndex)) {
            return bookIndex;
        } else {// 正常词表
            if (bookIndex < 0) {
                bookIndex = 0;
            }
            String sql = "select book_id from word_book where ind=" + bookIndex;
            return DbUtil.queryInt(database, sql);
        }
    }

    /**
     * 获取book包含单词数
     */
    int getBookWordCount(int bookId) {
        String sql = "select word_count from word_book where book_id=" + bookId;
        return DbUtil.queryInt(getDatabase(), sql);
    }

    int countWordsBySenseLevel(int senseLevel) {
        String sql = "select count(1) from words inner join" +
                " words_log using (index_word_id)" +
                " where degree_fm=10 and ";
        // For integer values, dividing by 10 groups sense_degree_fm in tens. Level 1 covers 10 to
        // 29, level 2 covers 30 to 39, level 3 covers 40 to 49 and level 4 covers 50 to 59. Only
        // degree_fm 10 rows count. The level must be 1 to 4 for a condition to be appended.
        if (senseLevel == 1) {
            sql = sql + "(sense_degree_fm/10=1 or sense_degree_fm/10=2)";
        } else if (senseLevel == 2) {
            sql = sql + "(sense_degree_fm/10=3)";
        } else if (senseLevel == 3) {
            sql = sql + "(sense_degree_fm/10=4)";
        } else if (senseLevel == 4) {
            sql = sql + "(sense_degree_fm/10=5)";
        }
        return DbUtil.queryInt(getDatabase(), sql);
    }

    List<WordBean> queryWordItemsDetailed(String sql, boolean detailed) {
        List<WordBean> list = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(getDatabase(), sql);
        while (cursor.moveToNext()) {
            list.add(new WordBean(cursor, detailed));
        }
        cursor.close();
        return list;
    }

    /**
     * 根据wordIds列表生成学习列表
     */
    ArrayList<WordBean> queryWordsByIndexes(String indexList, String orderByClause) {
        // indexList is itself a select statement. Its ids are gathered into a comma list and used
        // in an in (...) filter.
        return queryWordsByIds(getIndexWordIds(indexList), orderByClause);
    }

    ArrayList<WordBean> queryWordsByIds(String wordIds, String orderByClause) {
        // The left join keeps words that have no word_sign row. orderByClause is appended
        // unchanged, so it must be empty or a complete clause.
        String sql = "select * from (words_log inner join words using (index_word_id)) left join word_sign using(index_word_id) where words_log.index_word_id in (" + wordIds + ") " + orderByClause;
        return queryWordItems(sql);
    }

    /**
     * For example, ids 3, 7 and 9 become "3,7,9".
     */
    String getIndexWordIds(String wordsSql) {
        // wordsSql 为查询index_word_id的select语句, 结果以逗号连接
        return org.apache.commons.lang3.StringUtils.join(DbUtil.queryIntList(getDatabase(), wordsSql), ",");
    }

    void fillWordsLog(int count, int bookIndex) {
        // 将词表中尚未在words_log中的前count个单词写入words_log
        String sql = "select index_word_id,10," + DateUtil.getTodayDateInt() + ","
                + DateUtil.getCurrentEpochSeconds() + " from words_levels where book_id=" + getBookIdByIndex(bookIndex) + " and index_word_id not in (select index_word_id from words_log) order by ind asc limit " + count;
        // The select is wrapped in replace into, so each chosen word gets a words_log row with
        // degree_fm 10, today's date in time_set and the current epoch seconds in fm_change_time.
        // The not in filter skips words already logged, and order by ind keeps book order, so a
        // repeated call continues where the last one stopped.
        sql = "replace into words_log (index_word_id,degree_fm,time_set,fm_change_time) " + sql;
        DbUtil.execSqlSafely(getDatabase(), sql);
    }


    int calcReviewAmount() {
        int masterdyword = countMasteredDywords();
        int learneddyword = countLearnedDywords();
        // For example, 10 learned and 8 mastered gives 0.2, raised to the 0.5 floor; 10 learned
        // and 2 mastered gives 0.8. The result is the rate times 4.5 times getDayNightMode,
        // truncated to an int. With nothing learned, 0/0 is NaN, the floor test is false and the
        // cast yields 0.
        double masterRate = (learneddyword - masterdyword) * 1.0 / learneddyword;
        if (masterRate < 0.5) {
            masterRate = 0.5;
        }
        return (int) (masterRate * 4.5 * UserPreferences.getDayNightMode());
    }

    int countKnownWordsInBook(int bookId) {
        // 该book中sense_degree_fm>0的单词数
        String sql = "select count(1) from words_log,words_levels where words_log.index_word_id=words_levels.index_word_id and words_levels.book_id=" + bookId + " and words_log.sense_degree_fm>0";
        return DbUtil.queryInt(getDatabase(), sql);
    }

    void saveBookWordLevels(final List<Integer> indexWordIds, final int bookId) {
        // 补充书籍的word_levels, 使得book_id与indexWordId之间建立关系
        String sql = "select count(1) from words_levels where book_id=" + bookId;
        int count = DbUtil.queryInt(getDatabase(), sql);
        // Writes only when the book has no rows yet, so a second call for the same book does
        // nothing, even with a different list. ind follows list order starting at 0.
        if (count <= 0) { // 若尚无数据则插入
            DbUtil.runInTransaction(getDatabase(), new ResultCallback() {
                @Override
                public void onSuccess() {
                    int ind = 0;
                    for (int i = 0; i < indexWordIds.size(); i++, ind++) {
                        String sql = "insert into words_levels (index_word_id,book_id,ind) values (" + indexWordIds.get(i).intValue() + "," + bookId + "," + ind + ")";
                        getDatabase().execSQL(sql);
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
        }

    }

    void saveSpecialBooks(final List<CustomBook> customBooks) {
        if (customBooks == null || customBooks.size() == 0) {
            return;
        }
        DbUtil.runInTransaction(getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                for (CustomBook e : customBooks) {
                    if (e == null || Strings.isNullOrEmpty(e.getBookname())) {
                        continue;
                    }
                    // Special books are stored with level 9991 and ind -1, while saveCustomBooks
                    // uses level 9990. Null entries and entries without a name are skipped, and
                    // the name's single quotes are doubled.
                    String sql = "replace into word_book (book_id,level,ind,name,word_count) values (" + e.getId() + ",9991 ,-1 ,'" + e.getBookname().replace("'", "''") + "'," + e.getEffectivewordcount() + ")";
                    getDatabase().execSQL(sql);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    // 自定义单词本--------------------------------------------------------

    /**
     * 保存自定义单词本
     */
    void saveCustomBooks(final List<CustomBook> customBooks) {
        if (customBooks == null || customBooks.isEmpty()) {
            return;
        }
        DbUtil.runInTransaction(getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                for (CustomBook e : customBooks) {
                    if (e == null || Strings.isNullOrEmpty(e.getBookname())) {
                        continue;
                    }
                    String sql = "replace into word_book (book_id,level,ind,name,word_count) values (" + e.getId() + ",9990 ,-1 ,'" + e.getBookname().replace("'", "''") + "'," + e.getEffectivewordcount() + ")";
                    getDatabase().execSQL(sql);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    String escapeSql(String str) {
        if (str == null) {
            return null;
        }
        // Single quotes are doubled for SQL literals. The characters [, ], % and & get a / prefix,
        // which has an effect only inside a LIKE whose ESCAPE character is /. A null input returns
        // null.
        return str.replace("'", "''").replace("[", "/[").replace("]", "/]").replace("%", "/%").replace("&", "/&");
    }

}
