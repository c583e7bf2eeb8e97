/*
 * Single data-access object over the WordsDatabase connection that runs hand-built SQL against the
 * dictionary tables (words, colloc, words_levels, word_book and others) and the user's study
 * tables (words_log, word_sign, dyword_log, punch_out_log, order_log and more). Most methods build
 * a query string, run it through DbUtil or the SQLiteDatabase returned by getDatabaseManager(),
 * and map cursor rows into beans, id lists or counts. Bulk writes from sync go through
 * DbUtil.runInTransaction, with the writes inside the ResultCallback's onSuccess. Word progress
 * lives in two words_log columns, degree_fm and sense_degree_fm, and many queries differ only in
 * the ranges they ask of those two. The tail of the class holds alias methods that forward to the
 * queries above.
 */
package cn.edu.garmero.wordsnet_d.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.edu.garmero.wordsnet_d.bean.Book;
import cn.edu.garmero.wordsnet_d.bean.BookContent;
import cn.edu.garmero.wordsnet_d.bean.book.BookCategory;
import cn.edu.garmero.wordsnet_d.bean.json.CustomBook;
import cn.edu.garmero.wordsnet_d.bean.json.Order;
import cn.edu.garmero.wordsnet_d.bean.review.DyWordBean;
import cn.edu.garmero.wordsnet_d.bean.review.WordBook;
import cn.edu.garmero.wordsnet_d.bean.sync.DYBookLog;
import cn.edu.garmero.wordsnet_d.bean.sync.DYWordLog;
import cn.edu.garmero.wordsnet_d.bean.sync.WordClickEvent;
import cn.edu.garmero.wordsnet_d.bean.sync.WordLog;
import cn.edu.garmero.wordsnet_d.bean.word.Collocation;
import cn.edu.garmero.wordsnet_d.bean.review.ExampleSentence;
import cn.edu.garmero.wordsnet_d.bean.word.KaoyanBean;
import cn.edu.garmero.wordsnet_d.bean.word.Mnemonic;
import cn.edu.garmero.wordsnet_d.bean.word.MnemonicType;
import cn.edu.garmero.wordsnet_d.bean.word.SameRootWord;
import cn.edu.garmero.wordsnet_d.bean.word.SearchData;
import cn.edu.garmero.wordsnet_d.bean.word.WordSpelling;
import cn.edu.garmero.wordsnet_d.bean.word.UserMnemonic;
import cn.edu.garmero.wordsnet_d.bean.word.UserWordLog;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.bean.word.WordDetail;
import cn.edu.garmero.wordsnet_d.bean.word.WordRoot;
import cn.edu.garmero.wordsnet_d.bean.word.WordRootInfo;
import cn.edu.garmero.wordsnet_d.data.ResultCallback;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.repair.DatabaseRepairHelper;
import cn.edu.garmero.wordsnet_d.logic.StudyPlanManager;
import cn.edu.garmero.wordsnet_d.review.KaoyanExpandRange;
import cn.edu.garmero.wordsnet_d.review.ReviewMode;
import cn.edu.garmero.wordsnet_d.review.ReviewRange;
import cn.edu.garmero.wordsnet_d.util.BookLevel2;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.DbUtil;
import cn.edu.garmero.wordsnet_d.util.LevelManager;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.StringUtils;
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil;
import cn.edu.garmero.wordsnet_d.util.TypeFilter;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Triple;

/**
 * 数据库
 */
public class WordDao {
    /**
     * Created by getInstance on the first call; the class holds no connection of its own and asks
     * getDatabaseManager() again for every query.
     */
    private static WordDao sInstance;
    /**
     * Carries the result of deleteBookWordLogs out of its anonymous callback. It is instance state
     * shared by every call of that method, so the value returned is whatever the last callback
     * wrote.
     */
    private boolean deleteSuccess = false;

    /**
     * Gives a uniform int from 0 to max-1 for a positive max, used as a random LIMIT offset; for
     * example, max 5 gives 0 to 4 and max 0 gives 0. A negative max gives a value from max+1 up to
     * 0.
     */
    public static int randomInt(int max) {
        return (int) (Math.random() * max);
    }

    /**
     * Builds the instance on the first call and returns that same instance on every later call.
     */
    public static WordDao getInstance() {
        if (sInstance == null) {
            sInstance = new WordDao();
        }
        return sInstance;
    }

    /**
     * Returns at most count collocations of the word in node_index order. The LIMIT takes count as
     * it is, and SQLite treats a negative LIMIT as no limit. Unlike getCollocation, these are
     * built without their example sentence.
     */
    public List<Collocation> getCollocations(int wordId, int count) {
        List<Collocation> items = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select * from colloc where index_word_id=" + wordId + " order by node_index asc limit " + count);
        while (cursor.moveToNext()) {
            Collocation collocation = new Collocation(cursor);
            items.add(collocation);
        }
        cursor.close();
        return items;
    }

    /**
     * Returns the single collocation at the 0-based position offset in node_index order, so offset
     * 2 gives the third one. It returns null when offset is past the last row. With LIMIT 1 the
     * loop runs at most once.
     */
    public Collocation getCollocation(int wordId, int offset) {
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select * from colloc where index_word_id=? order by node_index asc limit 1 offset ?", wordId + "", offset + "");
        Collocation collocation = null;
        while (cursor.moveToNext()) {
            // 第6列为例句id
            collocation = cursor.getInt(6) > 0 ? new Collocation(cursor, getExampleSentence(cursor.getInt(6))) : new Collocation(cursor);
        }
        cursor.close();
        return collocation;
    }

    /**
     * count(1) yields exactly one row, so the loop reads it once. The result stays 0 when the word
     * has no collocations.
     */
    public int countCollocations(int wordId) {
        int count = 0;
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select count(1) from colloc where index_word_id=?", wordId + "");
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Merges two outer joins into one HashSet. The first query takes words_log rows with
     * sense_degree_fm above 0, plus their sign columns. The second takes every word_sign row, plus
     * any log columns, so marked words that have no log are included too. A words_log row with
     * sense_degree_fm 0 and no word_sign row is in neither query. Rows that WordLog treats as
     * equal are kept once.
     */
    public List<WordLog> getWordLogs() {
        final Set<WordLog> logs = new HashSet<>();
        DbUtil.runInTransaction(getDatabaseManager().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                collectWordLogs(logs, "select * from words_log left join word_sign using(index_word_id) where (sense_degree_fm>0)");
                collectWordLogs(logs, "select * from word_sign left join words_log using(index_word_id)");
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        return new ArrayList<>(logs);
    }

    private void collectWordLogs(Set<WordLog> logs, String sql) {
        // Columns are read by name rather than position, so the same mapping serves both joins in
        // getWordLogs even though they put the two tables in opposite order.
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
        while (cursor.moveToNext()) {
            WordLog wordLog = new WordLog(cursor.getInt(cursor.getColumnIndex("index_word_id")), cursor.getInt(cursor.getColumnIndex("time_set")),
                    cursor.getInt(cursor.getColumnIndex("degree_fm")), cursor.getInt(cursor.getColumnIndex("voice_degree_fm")),
                    cursor.getInt(cursor.getColumnIndex("last_huanbo_time")), cursor.getInt(cursor.getColumnIndex("sense_degree_fm")),
                    cursor.getInt(cursor.getColumnIndex("last_test_time")), cursor.getInt(cursor.getColumnIndex("time_forget")),
                    cursor.getInt(cursor.getColumnIndex("time_lock")), cursor.getInt(cursor.getColumnIndex("next_test_time")),
                    cursor.getInt(cursor.getColumnIndex("test_count")), cursor.getInt(cursor.getColumnIndex("difficulty")),
                    cursor.getInt(cursor.getColumnIndex("search_sign")), cursor.getInt(cursor.getColumnIndex("diff_time")),
                    cursor.getInt(cursor.getColumnIndex("search_time")),
                    cursor.getLong(cursor.getColumnIndex("fm_change_time")), cursor.getInt(cursor.getColumnIndex("game")),
                    cursor.getInt(cursor.getColumnIndex("game_time")), cursor.getInt(cursor.getColumnIndex("old_fm")),
                    cursor.getInt(cursor.getColumnIndex("know_count")), cursor.getInt(cursor.getColumnIndex("unknow_count")),
                    cursor.getInt(cursor.getColumnIndex("too_easy_count")), cursor.getLong(cursor.getColumnIndex("last_know_time")),
                    cursor.getLong(cursor.getColumnIndex("last_unknow_time")), cursor.getLong(cursor.getColumnIndex("last_too_easy_time")));
            logs.add(wordLog);
        }
        cursor.close();
    }

    public String getBookName(int mainBookIndex) {
        // Translates the book index to a book_id before the lookup. It returns an empty string
        // when no word_book row matches, and the name from the last row when several match.
        String name = "";
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select name from word_book where book_id=" + getBookIdByIndex(mainBookIndex));
        while (cursor.moveToNext()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * Builds a Book from the word_book row whose ind equals bookIndex. With no matching row, the
     * name stays empty, the word count 0 and bookId -1. The learned count is read first through
     * countLearnedInBook. Level code and the custom-book flag come from LevelManager, not from the
     * table.
     */
    public Book getBookInfo(int bookIndex) {
        int learnedCount = countLearnedInBook(bookIndex);
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), "select * from word_book where ind=" + bookIndex);
        String name = "";
        int wordCount = 0;
        int bookId = -1;
        while (cursor.moveToNext()) {
            bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
            name = cursor.getString(cursor.getColumnIndex("name"));
            wordCount = cursor.getInt(cursor.getColumnIndex("word_count"));
        }
        cursor.close();
        return new Book(name, wordCount, "", null, null, bookIndex, bookId,
                new BookContent(0, LevelManager.INSTANCE.getLevelByBook(bookIndex).getCode(), ""),
                learnedCount, true, true, true, LevelManager.INSTANCE.isCustomBookIndex(bookIndex), 1);
    }

    public int getPrototypeWordId(String word) {
        // Matches the escaped word against word_prototype.lemma without regard to case. It returns
        // 0 when nothing matches or the query throws, and the id from the last row when several
        // match.
        Cursor cursor = null;
        int id = 0;
        try {
            cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase()
                    , "select prototype_word_id from word_prototype where lemma COLLATE NOCASE = '"
                            + getDatabaseManager().escapeSql(word) + "'");
            while (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex("prototype_word_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return id;
    }

    /**
     * 用于搜索
     */
    public List<SearchData> findWordsByPrefix(String prefix) {
        // Searches by a range instead of LIKE: lemma must be at least the prefix and below the
        // prefix with its last character raised. So "ab" covers "ab" up to but not including "ac".
        // At most 10 lemmas come back, in case-insensitive order. Both bounds are lowercased to
        // match the NOCASE comparison.
        List<SearchData> searchDatas = new ArrayList<>();
        long t0 = System.currentTimeMillis();
        Cursor cursor;
        // Doubles each single quote so the prefix can sit inside the quoted literals below; one
        // typed quote becomes the two characters ''.
        String prefix2 = prefix.replace("'", "''");
        String prefix3;
        // When the escaped prefix ends in '', both quote characters are replaced by "(", the
        // character right after the quote in ASCII. Raising only the last character would break
        // the doubled quote and end the literal early. For example, ab' becomes ab'' with upper
        // bound ab(.
        if (prefix2.length() >= 2 && prefix2.endsWith("''")) {
            prefix3 = prefix2.substring(0, prefix2.length() - 2) + "(";
        } else {
            prefix3 = StringUtils.incrementLastChar(prefix2);
        }
        // The fifth selected column is phonetic or phonetic_uk, chosen by the US/UK pronunciation
        // preference.
        cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select index_word_id,lemma_mark,lemma,senses_senior," + (UserPreferences.isUsPronounce() ? "phonetic" : "phonetic_uk") + " from words"
                        + " where lemma COLLATE NOCASE>='" + prefix2.toLowerCase() + "' and lemma COLLATE NOCASE<'" + prefix3.toLowerCase() + "'" + " order by lemma COLLATE NOCASE limit 10");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("index_word_id"));
            String lemma_mark = cursor.getString(cursor.getColumnIndex("lemma_mark"));
            String lemma = cursor.getString(cursor.getColumnIndex("lemma"));
            String sense = cursor.getString(cursor.getColumnIndex("senses_senior"));
            // senses_senior marks line breaks as #n or as a literal backslash-n. Both become two
            // spaces, so the sense shows on one line in the result.
            sense = sense.replace("#n", "  ").replace("\\n", "  ");
            // Read by position because the column name depends on which phonetic column was
            // selected above.
            String phonetic = cursor.getString(4);
            SearchData searchData = new SearchData(id, lemma_mark, lemma, sense, phonetic);
            searchDatas.add(searchData);
        }
        cursor.close();
        // Logs the escaped prefix and the query time in milliseconds at error level under the tag
        // "search".
        Log.e("search", prefix2 + ":" + (System.currentTimeMillis() - t0));
        return searchDatas;
    }

    //单词等级
    public int getBookLevel(int mainBookIndex) {
        // Resolves the book index to a book_id first, then reads that word_book row's level
        // column.
        return DbUtil.queryInt(getDatabaseManager().getDatabase()
                , "select level from word_book where book_id=" + getBookIdByIndex(mainBookIndex));
    }

    /**
     * Counts words with any sense progress (sense_degree_fm above 0), whatever their degree_fm.
     */
    public int countSensedWords() {
        String sql;
        sql = "select count(*) from words_log where sense_degree_fm>0";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countSensedSince(int time) {
        // time is in epoch seconds, the same unit saveWordLog and setWordFamiliar write into
        // fm_change_time.
        String sql = "select count(*) from words_log where fm_change_time>=" + time + " and sense_degree_fm>0";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    //今日感熟
    public int countSensedInToday() {
        // getEightAmDayRange gives milliseconds, divided by 1000 here to match fm_change_time in
        // seconds. The range includes its start and excludes its end.
        Pair<Long, Long> pair = DateUtil.getEightAmDayRange();
        String sql;
        sql = "select count(*) from words_log where sense_degree_fm>0 and fm_change_time>=" + pair.first / 1000
                + " and fm_change_time<" + pair.second / 1000;
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    //保存书籍信息
    public void saveCustomBooks(final List<CustomBook> books) {
        getDatabaseManager().saveCustomBooks(books);
    }

    public void updateCustomBooks(List<CustomBook> books) {
        // Goes to saveSpecialBooks, not to the saveCustomBooks that the method above uses.
        getDatabaseManager().saveSpecialBooks(books);
    }

    //保存打卡记录
    public void savePunchDates(final String[] dates) {
        // A null array returns without touching the table, and all dates go in one transaction.
        // The text before the first "T" of each date goes into the statement unquoted, so it has
        // to be a bare number such as the yyMMdd ints that getPunchOutDays reads back.
        if (dates == null)
            return;
        DbUtil.runInTransaction(getDatabaseManager().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                for (String date : dates) {
                    String sql = "replace into punch_out_log(date) values(" + date.split("T")[0] + ")";
                    getDatabaseManager().getDatabase().execSQL(sql);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    //插入订单
    public void insertOrder(Order order) {
        // A plain insert: unlike replaceOrder, a row that conflicts with an existing one is not
        // written.
        ContentValues values = orderToValues(order);
        getDatabaseManager().getDatabase().insert("order_log", null, values);
    }

    //替换订单
    public void replaceOrder(Order order) {
        ContentValues values = orderToValues(order);
        getDatabaseManager().getDatabase().replace("order_log", null, values);
    }

    private ContentValues orderToValues(Order order) {
        // Maps every Order field to the column of the same camel-case name. insertOrder,
        // replaceOrder and saveOrders all build their rows here, so a new column needs adding only
        // in this method.
        ContentValues values = new ContentValues();
        values.put("orderId", order.getOrderId());
        values.put("userId", order.getUserId());
        values.put("productId", order.getProductId());
        values.put("tradeStatus", order.getTradeStatus());
        values.put("orderAmount", order.getOrderAmount());
        values.put("orderTime", order.getOrderTime());
        values.put("gmtCreate", order.getGmtCreate());
        values.put("gmtModified", order.getGmtModified());
        values.put("platform", order.getPlatform());
        return values;
    }

    //保存订单
    public void saveOrders(final List<Order> orders) {
        // Sets tradeStatus to 1 on each incoming order before writing it, which changes the
        // caller's objects. The rows are replaced inside one transaction. isProductPurchased
        // counts only rows with tradeStatus 1, so every synced order counts as paid.
        if (orders == null) return;
        DbUtil.runInTransaction(getDatabaseManager().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                for (int i = 0; i < orders.size(); i++) {
                    Order order = orders.get(i);
                    order.setTradeStatus(1);
                    ContentValues values = orderToValues(order);
                    getDatabaseManager().getDatabase().replace("order_log", null, values);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    //删除订单
    public void deleteStaleOrders() {
        // Removes tradeStatus 0 rows only if their gmtCreate equals the newest gmtCreate in the
        // whole table. An unpaid order that is older than the newest row stays. Errors are printed
        // and swallowed.
        String sql = "delete from order_log where tradeStatus=0 and gmtCreate=(select max(gmtCreate) from order_log);";
        try {
            getDatabaseManager().getDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //是否支付成功
    public boolean isProductPurchased(int productId) {
        // Some product ids are first mapped onto another id: 20 and 21 become 18 and 19, 102
        // becomes 101, 107 becomes 106, 105 becomes 103, 109 becomes 108, and 111 becomes 110. Any
        // order_log row with the resulting id and tradeStatus 1 counts as a purchase.
        if (productId == 20 || productId == 21) {
            productId -= 2;
        } else if (productId == 102) {
            productId = 101;
        } else if (productId == 107) {
            productId = 106;
        } else if (productId == 105) {
            productId = 103;
        } else if (productId == 109) {
            productId = 108;
        } else if (productId == 111) {
            productId = 110;
        }
        String sql = "select count(1) from order_log where productId=" + productId + " and tradeStatus=1";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql) > 0;
    }

    //保存单词
    public void saveWordLogs(final List<WordLog> logs) {
        // Replaces all local progress with the given list. Both tables are emptied and every log
        // is written. Because replaceWordLogs writes a row into both tables for every log, empty
        // rows are then pruned: words_log rows with degree_fm 0, and word_sign rows whose six mark
        // columns are all 0. updateFmChangeTime finally fills zero change times. A null list
        // leaves the tables as they are; an empty list clears them.
        if (logs == null) return;
        DbUtil.runInTransaction(getDatabaseManager().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                getDatabaseManager().getDatabase().execSQL("delete from words_log");
                getDatabaseManager().getDatabase().execSQL("delete from word_sign");
                replaceWordLogs(logs);
                getDatabaseManager().getDatabase().execSQL("delete from words_log where degree_fm=0");
                getDatabaseManager().getDatabase().execSQL("delete from word_sign where difficulty=0 and search_sign=0 and diff_time=0 and search_time=0 and game=0 and game_time=0");
                updateFmChangeTime();
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void replaceWordLogs(List<WordLog> logs) {
        // Splits each WordLog over two tables keyed by index_word_id: progress goes to words_log
        // and marks to word_sign. Two names differ between bean and column: forget_time is stored
        // as time_forget and lock_time as time_lock.
        for (int i = 0; i < logs.size(); i++) {
            WordLog wordLog = logs.get(i);
            ContentValues values = new ContentValues();
            values.put("index_word_id", wordLog.index_word_id);
            values.put("time_set", wordLog.time_set);
            values.put("degree_fm", wordLog.degree_fm);
            values.put("voice_degree_fm", wordLog.voice_degree_fm);
            values.put("last_huanbo_time", wordLog.last_huanbo_time);
            values.put("sense_degree_fm", wordLog.sense_degree_fm);
            values.put("last_test_time", wordLog.last_test_time);
            values.put("next_test_time", wordLog.next_test_time);
            values.put("test_count", wordLog.test_count);
            values.put("time_forget", wordLog.forget_time);
            values.put("time_lock", wordLog.lock_time);
            values.put("fm_change_time", wordLog.fm_change_time);
            values.put("old_fm", wordLog.old_fm);
            values.put("know_count", wordLog.know_count);
            values.put("unknow_count", wordLog.unknow_count);
            values.put("too_easy_count", wordLog.too_easy_count);
            values.put("last_know_time", wordLog.last_know_time);
            values.put("last_unknow_time", wordLog.last_unknow_time);
            values.put("last_too_easy_time", wordLog.last_too_easy_time);
            getDatabaseManager().getDatabase().replace("words_log", null, values);

            ContentValues values2 = new ContentValues();
            values2.put("index_word_id", wordLog.index_word_id);
            values2.put("difficulty", wordLog.difficulty);
            values2.put("search_sign", wordLog.search_sign);
            values2.put("diff_time", wordLog.diff_time);
            values2.put("search_time", wordLog.search_time);
            values2.put("game", wordLog.game);
            values2.put("game_time", wordLog.game_time);
            getDatabaseManager().getDatabase().replace("word_sign", null, values2);
        }
    }

    //收藏单词
    public void saveSearchedIds(final List<Integer> ids, int searchSign) {
        getDatabaseManager().saveBookWordLevels(ids, searchSign);
    }

    //收藏单词
    public List<Integer> getSearchedWordIds() {
        // Lists marked words (search_sign 1) with the most recent search_time first. The left join
        // with words_log keeps words that have no progress, and the inner join with words drops
        // marks whose id is not in the dictionary.
        String sql = "select * from (word_sign left join words_log using (index_word_id)) inner join words using(index_word_id) "
                + " where search_sign=1 " + " order by search_time DESC ";

        return DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
    }

    //搜索单词
    public List<Integer> getSearchedWordIdsPage(int offset, int limit, boolean isShenyin) {
        // With isShenyin set, only words that have audio for the preferred accent are kept
        // (haveaudio_us or haveaudio_uk not 0). "limit offset,limit" pages with the newest search
        // first, so offset 20 and limit 10 give entries 21 to 30.
        String sql;
        if (isShenyin) {
            if (UserPreferences.isUsPronounce()) {
                sql = "select index_word_id from word_sign inner join words using(index_word_id) "
                        + " where search_sign=1 ";
                sql += " and haveaudio_us!=0 ";
            } else {
                sql = "select index_word_id from word_sign inner join words using(index_word_id) "
                        + " where search_sign=1 ";
                sql += " and haveaudio_uk!=0 ";
            }
        } else {
            sql = "select index_word_id from word_sign inner join words using(index_word_id) "
                    + " where search_sign=1 ";
        }
        sql += " order by search_time DESC limit " + offset + "," + limit;
        return DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
    }

    //搜索单词
    public List<WordBean> getSearchedWordsPage(int offset, int limit, boolean isShenyin) {
        // Uses the same filters and order as getSearchedWordIdsPage, so the id and bean pages line
        // up. It selects every column, with words_log left-joined so unlearned words still appear,
        // and maps rows through queryWordItems.
        String sql;
        if (isShenyin) {
            if (UserPreferences.isUsPronounce()) {
                sql = "select * from (word_sign left join words_log using (index_word_id)) inner join words using(index_word_id) "
                        + " where search_sign=1 ";
                sql += " and haveaudio_us!=0 ";
            } else {
                sql = "select * from (word_sign left join words_log using (index_word_id)) inner join words using(index_word_id) "
                        + " where search_sign=1 ";
                sql += " and haveaudio_uk!=0 ";
            }
        } else {
            sql = "select * from (word_sign left join words_log using (index_word_id)) inner join words using(index_word_id) "
                    + " where search_sign=1 ";
        }
        sql += " order by search_time DESC limit " + offset + "," + limit;
        return getDatabaseManager().queryWordItems(sql);
    }

    //保存单词笔记
    public void saveUserNote(int wordId, String note) {
        // Uses replace, so a row that conflicts with an existing one on a unique column is written
        // over instead of failing.
        ContentValues values = new ContentValues();
        values.put("index_word_id", wordId);
        values.put("note", note);
        getDatabaseManager().getDatabase().replace("user_word_note", null, values);
    }

    //拿单词笔记
    public String getUserNote(int indexWordId) {
        // Returns null when the word has no note; when several rows match, the last one wins.
        String note = null;
        Cursor cursor = getDatabaseManager().getDatabase().query("user_word_note", null
                , "index_word_id=?", new String[]{indexWordId + ""}, null, null, null);
        while (cursor.moveToNext()) {
            note = cursor.getString(cursor.getColumnIndex("note"));
        }
        cursor.close();
        return note;
    }

    //删除单词笔记
    public void deleteUserNote(int mIndexWordId) {
        getDatabaseManager().getDatabase().delete("user_word_note", "index_word_id=?", new String[]{mIndexWordId + ""});
    }

    //有笔记的单词
    public List<WordBean> getNoteWords() {
        // The inner join with words drops notes whose word id is not in the dictionary. The log
        // and sign left joins keep words that have no progress or marks.
        return getDatabaseManager().queryWordItems("select * from (user_word_note inner join words using (index_word_id))"
                + " left join words_log using (index_word_id) left join word_sign using (index_word_id)");
    }

    //保存助记
    public void saveMnemonics(final List<Mnemonic> mnemonics) {
        // Ids of 1000*1000 or more get user_type 1 and all others 0; getMnemonicIds later picks
        // only user_type 0 rows. The modification time goes into sort, which getUserMnemonic
        // orders by. A conflicting row is replaced.
        DbUtil.runInTransaction(getDatabaseManager().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                for (Mnemonic mne : mnemonics) {
                    ContentValues values = new ContentValues();
                    values.put("id", mne.getId());
                    values.put("user_type", mne.getId() >= 1000 * 1000 ? 1 : 0);
                    values.put("index_word_id", mne.getWordId());
                    values.put("mnemonic_type", mne.getType());
                    values.put("condition", mne.getHelpCondition());
                    values.put("context", mne.getContext());
                    values.put("sort", mne.getGmtModified());
                    values.put("default_tag", mne.getDefaultTag());
                    getDatabaseManager().getDatabase().insertWithOnConflict("word_mnemonic", null, values
                            , SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    //保存用户助记
    public void saveUserMnemonics(final List<UserMnemonic> userMnemonics) {
        // An empty list returns before anything is deleted, so an empty sync keeps the old
        // choices. The delete runs before runInTransaction, outside the callback that holds the
        // inserts.
        if (userMnemonics.isEmpty()) {
            return;
        }
        getDatabaseManager().getDatabase().delete("user_word_mnemonic", null, null);
        DbUtil.runInTransaction(getDatabaseManager().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                for (UserMnemonic userMnemonic : userMnemonics) {
                    ContentValues values = new ContentValues();
                    values.put("mnemonic_id", userMnemonic.getChooseHelpId());
                    values.put("index_word_id", userMnemonic.getWordId());
                    // sw is stored inverted: 1 only when getSw() is exactly false, and 0 for true
                    // or null. getUserMnemonic treats sw 0 as expanded.
                    values.put("sw", (userMnemonic.getSw() != null && userMnemonic.getSw() == false) ? 1 : 0);
                    getDatabaseManager().getDatabase().insertWithOnConflict("user_word_mnemonic", null, values
                            , SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Stamps time_lock with the current epoch seconds. getTimeLockCandidates takes the smallest
     * time_lock first, so a word stamped here moves to the back of its tier.
     */
    public void updateWordTimeLock(WordBean wordBean) {
        String sql;
        sql = "update words_log set time_lock=" + DateUtil.getCurrentEpochSeconds() + " where index_word_id=" + wordBean.getWordId();
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public WordBean queryWordWithLog(String condition) {
        // condition is pasted after "where" as raw SQL. The inner join with words_log means a word
        // with no progress row is never returned. Only the first row is used, and the result is
        // null when there is none.
        String sql = "select * from (words inner join words_log using (index_word_id)) left join word_sign using(index_word_id) "
                + " where " + condition;
        WordBean wordBean = null;
        Cursor cursor = null;
        try {
            cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
            if (cursor.moveToNext()) {
                wordBean = new WordBean(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return wordBean;
    }

    public List<WordBean> getTimeLockCandidates() {
        // Fills up to the preferred number of words in tiers. Each tier takes the oldest time_lock
        // first and only as many as are still missing: degree_fm 10 with sense above 0, then
        // degree_fm 20 with sense 60, then degree_fm 20 with sense 1000. Any remaining gap is
        // filled with a run of consecutive rows from words, starting at a random offset. For
        // example, size 10 with 4, 3 and 0 tier matches takes 3 random words.
        int size = UserPreferences.getLockScreenWordsNum();
        List<WordBean> wordBeanList = new ArrayList<>();
        String sql = "select index_word_id from words inner join words_log using (index_word_id) "
                + "where degree_fm=10 and sense_degree_fm>0 order by time_lock asc  limit " + size;
        wordBeanList.addAll(getDatabaseManager().queryWordsByIndexes(sql, " order by time_lock asc "));
        //从熟单词库中补全
        if (wordBeanList.size() < size) {
            sql = "select index_word_id from words inner join words_log using (index_word_id) "
                    + "where degree_fm=20 and sense_degree_fm=60 order by time_lock asc  limit " + (size - wordBeanList.size());
            wordBeanList.addAll(getDatabaseManager().queryWordsByIndexes(sql, " order by time_lock asc "));
        }
        //从超简单中拿
        if (wordBeanList.size() < size) {
            sql = "select index_word_id from words inner join words_log using (index_word_id) "
                    + "where degree_fm=20 and sense_degree_fm=1000 order by time_lock asc  limit " + (size - wordBeanList.size());
            wordBeanList.addAll(getDatabaseManager().queryWordsByIndexes(sql, " order by time_lock asc "));
        }
        //随机取词
        if (wordBeanList.size() < size) {
            // The random offset is drawn below countAllWords minus the number still missing, so a
            // window of that many rows fits in the table. These rows can repeat words already
            // taken by an earlier tier.
            sql = "select * from words limit " + randomInt(getDatabaseManager().countAllWords() - (size - wordBeanList.size())) + "," + (size - wordBeanList.size());
            wordBeanList.addAll(getDatabaseManager().queryWordItemsDetailed(sql, true));
        }
        return wordBeanList;
    }

    public WordBean getWordByIndex(int wordIndex) {
        // Qualified as words.index_word_id because the joined tables share the column. The left
        // joins in findWordByCondition keep words that have no log or sign rows.
        String condition = "words.index_word_id=" + wordIndex;
        WordBean wordBean = findWordByCondition(condition);
        return wordBean;
    }

    /**
     * 查找单词
     */
    public WordBean findWordByCondition(String condition) {
        // Unlike queryWordWithLog, this uses left joins, so words without progress are found.
        // condition is raw SQL; any exception is printed and gives null.
        String sql = "select * from (words left join words_log using (index_word_id)) left join word_sign using(index_word_id) "
                + " where " + condition;
        WordBean wordBean = null;
        Cursor cursor = null;
        try {
            cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
            if (cursor.moveToNext()) {
                wordBean = new WordBean(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return wordBean;
    }

    public boolean isDifficult(int indexWordId) {
        // Returns true only when difficulty is exactly 1, although saveDifficulty can store any
        // int. A word without a word_sign row gives whatever DbUtil.queryInt returns for an empty
        // result.
        String sql = "select difficulty from word_sign where index_word_id = " + indexWordId;
        int i = DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
        return i == 1;
    }

    public boolean isIgnored(int indexWordId) {
        String sql = "select count(*) from word_ignore where index_word_id=" + indexWordId;
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql) > 0;
    }

    /**
     * Ties on diff_time are broken by ascending word id, so the order is stable between calls.
     */
    public List<Integer> getDifficultWordIds() {
        String sql = "select * from (word_sign left join words_log using (index_word_id)) inner join words using(index_word_id) where difficulty=1"
                + " order by diff_time DESC, words.index_word_id ASC";
        return DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
    }

    public List<Integer> getDifficultWordIdsPage(int offset, int limit, boolean isShenyin) {
        // Same audio filter as getSearchedWordIdsPage; the order and LIMIT match
        // getDifficultWordsPage, so id pages and bean pages line up.
        String sql;
        if (isShenyin) {
            if (UserPreferences.isUsPronounce()) {
                sql = "select index_word_id from word_sign inner join words using(index_word_id) where difficulty=1";
                sql += " and haveaudio_us!=0 ";
            } else {
                sql = "select index_word_id from word_sign inner join words using(index_word_id) where difficulty=1";
                sql += " and haveaudio_uk!=0 ";
            }
        } else {
            sql = "select index_word_id from word_sign inner join words using(index_word_id) where difficulty=1";
        }
        sql += " order by diff_time DESC, words.index_word_id ASC limit " + offset + "," + limit;
        return DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
    }

    public List<WordBean> getDifficultWordsPage(int offset, int limit, boolean isShenyin) {
        // Returns full beans with progress for the same page of marked-difficult words that
        // getDifficultWordIdsPage gives as ids.
        String sql;
        if (isShenyin) {
            if (UserPreferences.isUsPronounce()) {
                sql = "select * from (word_sign left join words_log using (index_word_id)) inner join words using(index_word_id) where difficulty=1";
                sql += " and haveaudio_us!=0 ";
            } else {
                sql = "select * from (word_sign left join words_log using (index_word_id)) inner join words using(index_word_id) where difficulty=1";
                sql += " and haveaudio_uk!=0 ";
            }
        } else {
            sql = "select * from (word_sign left join words_log using (index_word_id)) inner join words using(index_word_id) where difficulty=1";
        }
        sql += " order by diff_time DESC, words.index_word_id ASC limit " + offset + "," + limit;
        return getDatabaseManager().queryWordItems(sql);
    }

    /**
     * Reads the word's sameshape row, whose second column holds "id,level" entries separated by
     * ";". Each listed id is loaded as a full word and the list is sorted by getLevelMin, highest
     * first. When wordCur is 1 and isNewBookLevelMin is set, entries whose level exceeds
     * bookLevelMin are skipped. bookLevelMin is the current book's level during first learning and
     * 0 otherwise. For example, with level 3, "12,2;15,5;18" keeps 12, drops 15 and skips 18,
     * which has no level part.
     */
    public List<WordBean> getSameShapeWords(int wordIndex, int wordCur
            , boolean isNewBookLevelMin) {
        //取得同形词
        String sql = "select * from sameshape where index_word_id=" + wordIndex;
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
        int bookLevelMin = 0;
        if (wordCur == 1 && StudyPlanUtil.INSTANCE.isFirstLearning()) {
            bookLevelMin = getBookLevel(UserPreferences.getWordBookIndex());
        }
        List<WordBean> sameShapeWords = new ArrayList<>();
        if (cursor.moveToFirst()) {
            // 格式: 单词id,等级;单词id,等级...
            String[] str = cursor.getString(1).split(";");

            for (String aStr : str) {
                // An entry without a comma is skipped; this includes the empty piece that a
                // trailing ";" leaves.
                if (aStr.split(",").length == 1) {
                    continue;
                }
                if (wordCur == 1 && isNewBookLevelMin && Integer.parseInt(aStr.split(",")[1]) > bookLevelMin) {
                    continue;
                }

                // Integer.parseInt throws on a non-numeric id. Ids that getWordByIndex cannot find
                // are left out.
                WordBean sameWord = getWordByIndex(Integer.parseInt(aStr.split(",")[0]));
                if (sameWord != null) {
                    sameShapeWords.add(sameWord);
                }
            }

            // Subtracting the two levels orders the list from the highest getLevelMin down.
            Collections.sort(sameShapeWords, new Comparator<WordBean>() {
                @Override
                public int compare(WordBean lhs, WordBean rhs) {
                    return rhs.getLevelMin() - lhs.getLevelMin();
                }
            });
        }
        cursor.close();
        return sameShapeWords;
    }

    public int countLowSenseWords() {
        return getDatabaseManager().countLowSenseWords();
    }

    public int countWordsBySenseLevel(int indexKey) {
        return getDatabaseManager().countWordsBySenseLevel(indexKey);
    }

    public int countLearnedInBook(int bookIndex) {
        // Goes through WordsDatabase.countKnownWordsInBook after turning the book index into its
        // book_id.
        return getDatabaseManager().countKnownWordsInBook(getDatabaseManager().getBookIdByIndex(bookIndex));
    }

    public int countBookWords(int bookIndex) {
        return getDatabaseManager().getBookWordCount(getDatabaseManager().getBookIdByIndex(bookIndex));
    }

    public int countWordsInLevels(int bookIndex) {
        // Counts the book's rows in words_levels; isBookDownloaded treats any row as meaning the
        // book is downloaded.
        String sql;
        sql = "select count(*) from words_levels where book_id=" + getDatabaseManager().getBookIdByIndex(bookIndex);
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int getWordCountByBook(int bookId) {
        return getDatabaseManager().getBookWordCount(bookId);
    }

    public int getWordCountByBookIndex(int bookIndex) {
        return getWordCountByBook(getBookIdByIndex(bookIndex));
    }

    public int getLearnedCount() {
        return getDatabaseManager().getLearnedCount();
    }

    /**
     * Words of the book with this id that have been learned (sense_degree_fm above 0).
     */
    public int getLearnedCount(int bookId) {
        return getDatabaseManager().countKnownWordsInBook(bookId);
    }

    public int countRemainingWords() {
        return getDatabaseManager().countRemainingWords();
    }

    public void insertPunchOutDate(int punchDate) {
        // A plain insert, unlike the replace in savePunchDates, so execSQL throws if the row
        // breaks a constraint on the table.
        String sql = "insert into punch_out_log(date) values(" + punchDate + ")";
        getDatabaseManager().getDatabase().execSQL(sql);
    }

    /**
     * Lists the distinct days (date(..., 'unixepoch') without 'localtime', so UTC) on which words
     * of the chosen status last changed, oldest first. A bookIndex below 0 means all words. The
     * accent audio filter is always applied. UNFAMILIAR adds degree 10 with sense above 0,
     * FAMILIAR adds degree 20 with sense below 1000, TOO_EASY adds degree 20 with sense 1000 or
     * more, and any other status adds no progress condition.
     */
    public List<String> getAudioDates(WordBean.WordStatus type, int bookIndex, boolean isUs) {
        List<String> dates;
        String sql;
        String condition = "";
        if (bookIndex >= 0) {
            sql = "select DISTINCT date(fm_change_time,'unixepoch') from words_log"
                    + " inner join words using(index_word_id) "
                    + " inner join words_levels using(index_word_id) where book_id=" + getBookIdByIndex(bookIndex) + " and ";
        } else {
            sql = "select DISTINCT date(fm_change_time,'unixepoch') from words_log inner join words using(index_word_id) ";
            sql = sql + " where ";
        }
        if (isUs) condition += " haveaudio_us!=0 ";
        else condition += " haveaudio_uk!=0 ";
        if (type == WordBean.WordStatus.TYPE_UNFAMILIAR) {
            condition += " and degree_fm=10 and sense_degree_fm>0 ";
        } else if (type == WordBean.WordStatus.TYPE_FAMILIAR) {
            condition += " and degree_fm=20 and sense_degree_fm<1000";
        } else if (type == WordBean.WordStatus.TYPE_TOO_EASY) {
            condition += " and degree_fm=20 and sense_degree_fm>=1000";
        }
        sql += condition;
        sql += " ORDER BY fm_change_time asc ";
        dates = DbUtil.queryStringList(getDatabaseManager().getDatabase(), sql);
        return dates;
    }

    /**
     * Returns ids of one status whose fm_change_time falls on date, a "YYYY-MM-DD" string like
     * those getAudioDates returns. The date condition starts with "and", so type must be one of
     * the three statuses. FAMILIAR here means sense exactly 60. Results run from the highest
     * voice_degree_fm down, then from the oldest last_huanbo_time.
     */
    public List<Integer> getWordIdsByAudio(WordBean.WordStatus type, String date, boolean isUs, int bookIndex) {
        String sql;
        List<Integer> wordIds;
        if (bookIndex >= 0) {
            sql = "select index_word_id from words inner join words_log using (index_word_id) "
                    + " inner join words_levels using(index_word_id) where book_id=" + getBookIdByIndex(bookIndex) + " and ";
        } else {
            sql = "select index_word_id from words inner join words_log using (index_word_id) ";
            sql += " where ";
        }
        if (type == WordBean.WordStatus.TYPE_UNFAMILIAR)
            sql += " degree_fm=10 and sense_degree_fm>0";
        else if (type == WordBean.WordStatus.TYPE_FAMILIAR)
            sql += " degree_fm=20 and sense_degree_fm=60";
        else if (type == WordBean.WordStatus.TYPE_TOO_EASY) {
            sql += " degree_fm=20 and sense_degree_fm>=1000";
        }
        sql += " and date(fm_change_time,'unixepoch')='" + date + "'";
        if (isUs) sql += " and haveaudio_us!=0 ";
        else sql += " and haveaudio_uk!=0 ";
        sql += " order by voice_degree_fm desc,last_huanbo_time asc ";
        wordIds = DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
        return wordIds;
    }

    public ArrayList<Integer> getPunchDates() {
        // Returns every stored punch date as an int, in the order the table gives them.
        ArrayList<Integer> dates = new ArrayList<>();
        String sql;
        sql = "select date from punch_out_log";
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
        while (cursor.moveToNext()) {
            dates.add(cursor.getInt(0));
        }
        cursor.close();
        return dates;
    }

    /**
     * The days of one month on which the user punched out. Dates are stored as yyMMdd ints, so
     * 2026-12-05 is 261205 and matches year 2026, month 12, giving day 5.
     */
    public List<Integer> getPunchOutDays(int year, int month) {
        List<Integer> days = new ArrayList<>();
        // The month key is (year % 100) * 100 + month, so 2026 and 12 give 2612. SQLite's integer
        // division of 261205 by 100 also gives 2612. The cast turns the text bind argument into a
        // number for that comparison.
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select date % 100 from punch_out_log where date / 100 = cast(? as integer) order by date",
                String.valueOf((year % 100) * 100 + month));
        while (cursor.moveToNext()) {
            days.add(cursor.getInt(0));
        }
        cursor.close();
        return days;
    }

    public List<DYWordLog> getDyWordLogs() {
        // Only phrases with degree_fm above 0 are read, so logs left at 0 by
        // insertRandomDyWordLogs are not returned.
        List<DYWordLog> logs = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select * from dyword_log where degree_fm>0");
        while (cursor.moveToNext()) {
            logs.add(new DYWordLog(cursor.getInt(cursor.getColumnIndex("dyword_id")),
                    cursor.getInt(cursor.getColumnIndex("time_set")),
                    cursor.getInt(cursor.getColumnIndex("degree_fm")),
                    cursor.getInt(cursor.getColumnIndex("last_test_time"))));
        }
        cursor.close();
        return logs;
    }

    public List<WordBook> getDyBookList() {
        String sql;
        // Returns only the first 8 phrase books by id; getDyBookLogs inherits that limit.
        sql = "select * from dybook order by dybook_id asc limit 8";
        return queryDyBooks(sql);
    }

    public ArrayList<WordBook> queryDyBooks(String sql) {
        ArrayList<WordBook> books = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
        while (cursor.moveToNext()) {
            books.add(new WordBook(cursor));
        }
        cursor.close();
        return books;
    }

    /**
     * The words database gives a phrase book no category, so its category is worked out from its
     * keywords: the BookLevel2 level of the hardest one (the highest level_min), or OTHER for a
     * book without keywords.
     */
    private static final String DY_BOOK_LEVELS = "select dybook.*, ifnull((select max(level_min) from dybook_keyword_rel"
            + " inner join words using(index_word_id) where dybook_keyword_rel.dybook_id=dybook.dybook_id), "
            + BookLevel2.OTHER.getCode() + ") as level from dybook";

    /**
     * Returns one category per distinct derived level, in ascending level order. A code that
     * BookLevel2 does not know still gets a category with its raw code, but with OTHER's label.
     */
    public List<BookCategory> getDyBookCategories() {
        List<BookCategory> categories = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select distinct level from (" + DY_BOOK_LEVELS + ") order by level");
        while (cursor.moveToNext()) {
            BookLevel2 level = BookLevel2.Companion.fromCode(cursor.getInt(0));
            categories.add(new BookCategory(cursor.getInt(0), (level == null ? BookLevel2.OTHER : level).getLabel()));
        }
        cursor.close();
        return categories;
    }

    public int countDyBooksInCategory(int level) {
        // Counts by loading the full book list from getDyBooksInCategory.
        return getDyBooksInCategory(level).size();
    }

    public List<WordBook> getDyBooksInCategory(int level) {
        ArrayList<WordBook> books = new ArrayList<>();
        // Filters the same derived-level subquery; the cast makes the text bind argument compare
        // with the integer level.
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select * from (" + DY_BOOK_LEVELS + ") where level = cast(? as integer) order by dybook_id", String.valueOf(level));
        while (cursor.moveToNext()) {
            books.add(new WordBook(cursor));
        }
        cursor.close();
        return books;
    }

    public DyWordBean getDyWordById(int mDyWordId) {
        // Uses hasLog false, so the left join finds a phrase even if it has no dyword_log row.
        return queryDyWord("dyword_id=" + mDyWordId, false);
    }

    public ExampleSentence getDyWordExample(int dyWordId) {
        // Returns the first example row for the phrase, or null when it has none.
        String sql = "select * from dyword_example where dyword_id=" + dyWordId;
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
        ExampleSentence example = cursor.moveToNext() ? new ExampleSentence(cursor) : null;
        cursor.close();
        return example;
    }

    //拿单个词详情
    public DyWordBean queryDyWord(String condition, boolean hasLog) {
        // hasLog true uses an inner join, so a phrase without a log row gives null; false uses a
        // left join and returns it with empty log columns. condition is raw SQL.
        String sql;
        if (hasLog) {
            sql = "select * from dyword inner join dyword_log using (dyword_id) where " + condition;
        } else {
            sql = "select * from dyword left join dyword_log using (dyword_id) where " + condition;
        }
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
        DyWordBean dyWordBean = cursor.moveToNext() ? new DyWordBean(cursor) : null;
        cursor.close();
        return dyWordBean;
    }

    /**
     * A phrase's stage is degree_fm/10. It is due when its last test day, last_test_time in epoch
     * seconds divided by 86400, is at least 1, 2, 4 or 15 days back for stages 1, 2, 3 and 6. For
     * example, degree 25 is stage 2 and is due when last tested two days ago. count is capped at
     * 5, giving the first five by lowest degree, then oldest test.
     */
    public List<DyWordBean> getDueDyWordsLimited(int count) {
        if (count >= 5) count = 5;
        String sql;
        sql = "select * from dyword inner join dyword_log using (dyword_id) where ((degree_fm/10=1 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 1)
                + ") or (degree_fm/10=2 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 2)
                + ") or (degree_fm/10=3 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 4)
                + ") or (degree_fm/10=6 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 15) + ")) order by degree_fm asc,last_test_time asc";
        sql += " limit " + count;
        return queryDyWordList(sql);
    }

    public List<DyWordBean> getDueDyWords(int count) {
        String sql;
        sql = "select * from dyword inner join dyword_log using (dyword_id) where ((degree_fm/10=1 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 1)
                + ") or (degree_fm/10=2 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 2)
                + ") or (degree_fm/10=3 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 4)
                + ") or (degree_fm/10=6 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 15) + ")) order by degree_fm asc,last_test_time asc";
        // Uses the same query as getDueDyWordsLimited but skips its first five rows, so this
        // continues where that method stops.
        sql += " limit 5," + count;
        return queryDyWordList(sql);
    }

    public int countDueDyWordsCapped() {
        // Counts phrases that are due under the getDueDyWordsLimited rule and caps the number at
        // calcReviewAmount. The ORDER BY does not change the single count row.
        String sql = "select count(1) from dyword inner join dyword_log using (dyword_id) where ((degree_fm/10=1 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 1)
                + ") or (degree_fm/10=2 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 2)
                + ") or (degree_fm/10=3 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 4)
                + ") or (degree_fm/10=6 and last_test_time/86400<=" + (DateUtil.getEpochDay() - 15) + ")) order by degree_fm asc,last_test_time asc";
        int count = DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
        int limit = getDatabaseManager().calcReviewAmount();
        return count > limit ? limit : count;
    }

    //获取单词列表
    public ArrayList<DyWordBean> queryDyWordList(String sql) {
        ArrayList<DyWordBean> dyWordBeanList = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
        while (cursor.moveToNext()) {
            dyWordBeanList.add(new DyWordBean(cursor));
        }
        cursor.close();
        return dyWordBeanList;
    }

    public void updateDyWordTime(int index_word_id) {
        String sql;
        // The parameter is matched against dyword_id; time_set is written in epoch seconds.
        sql = "update dyword_log set time_set=" + DateUtil.getCurrentEpochSeconds() + " where dyword_id=" + index_word_id;
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public void insertRandomDyWordLogs(int num) {
        // Picks up to num random phrases of the current phrase book (UserPreferences.getDybookId)
        // that have no log yet. The select produces the rows and replace into is prefixed to it,
        // so each picked phrase gets degree_fm 0 and time_set now. Fewer are added when fewer
        // phrases remain.
        String sql = "select  dyword_id,0," + DateUtil.getCurrentEpochSeconds() + " from dybook_word_rel where dybook_id=" + UserPreferences.getDybookId()
                + " and dyword_id not in (select dyword_id from dyword_log) order by RANDOM()" + " limit " + num;
        sql = "replace into dyword_log (dyword_id,degree_fm,time_set) " + sql;
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public List<Integer> getUnfamiliarIds() {
        // Returns degree 20 words with sense below 1000, the most recently changed first, with
        // ties broken by ascending id.
        String sql = "select index_word_id from words_log inner join words using(index_word_id) "
                + "where degree_fm=20 and sense_degree_fm<1000"
                + " order by fm_change_time DESC , words.index_word_id ASC";
        return DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
    }

    public List<Integer> getFamiliarIds() {
        // Returns degree 20 words with sense 1000 or more, in the same order as getUnfamiliarIds.
        String sql = "select index_word_id from words_log inner join words using (index_word_id) "
                + "where degree_fm=20 and sense_degree_fm>=1000"
                + " order by fm_change_time DESC , words.index_word_id ASC";
        return DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
    }

    public List<Integer> getReviewWordIds() {
        String sql = "select index_word_id from words_log inner join words using(index_word_id) "
                + "where degree_fm=10 and sense_degree_fm>0 "
                + " order by fm_change_time DESC , words.index_word_id ASC";
        return DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
    }

    public List<WordBean> getPagedReviewWords(int offset, int limit) {
        // The order is given twice: inside the id subquery, so LIMIT takes the right page, and as
        // the second argument to queryWordsByIndexes for the rows it returns.
        String where = "select index_word_id from words_log inner join words using(index_word_id) "
                + "where degree_fm=10 and sense_degree_fm>0 "
                + " order by fm_change_time DESC , words.index_word_id ASC limit " + offset + "," + limit;
        List<WordBean> wordBeanList = getDatabaseManager().queryWordsByIndexes(where,
                " order by fm_change_time DESC , words.index_word_id ASC");
        return wordBeanList;
    }

    public List<WordBean> getPagedUnfamiliarWords(int offset, int limit) {
        // Selects the same rows as getFamiliarIds (degree 20, sense 1000 or more), page by page.
        String where = "select index_word_id from words_log inner join words using (index_word_id) "
                + "where degree_fm=20 and sense_degree_fm>=1000 "
                + "order by fm_change_time DESC , words.index_word_id ASC limit " + offset + "," + limit;
        List<WordBean> wordBeanList = getDatabaseManager().queryWordsByIndexes(where,
                " order by fm_change_time DESC , words.index_word_id ASC");
        return wordBeanList;
    }

    public List<WordBean> getPagedFamiliarWords(int offset, int limit) {
        // Selects the same rows as getUnfamiliarIds (degree 20, sense below 1000), page by page.
        String where = "select index_word_id from words_log inner join words using(index_word_id) "
                + "where degree_fm=20 and sense_degree_fm<1000 "
                + "order by fm_change_time DESC , words.index_word_id ASC limit " + offset + "," + limit;
        List<WordBean> wordBeanList = getDatabaseManager().queryWordsByIndexes(where,
                " order by fm_change_time DESC , words.index_word_id ASC");
        return wordBeanList;
    }

    public List<DyWordBean> getPagedDyWordsLearning(int page, int size) {
        String sql;
        // page is used directly as the row offset, not as a page number: page 20 and size 10 give
        // rows 21 to 30, most recently set first.
        sql = "select * from dyword inner join dyword_log using(dyword_id) where degree_fm>0 and degree_fm<60 order by time_set DESC limit " + page + "," + size;
        return queryDyWordList(sql);
    }

    public List<DyWordBean> getDegreeLowDyWords() {
        String sql;
        // degree_fm 5 or less includes 0, the degree insertRandomDyWordLogs gives new phrases.
        sql = "select * from dyword inner join dyword_log using (dyword_id) where degree_fm<=5";
        return queryDyWordList(sql);
    }

    public int countDegreeLowDyWords() {
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), "select count(1) from dyword inner join dyword_log using(dyword_id) where degree_fm<=5");
    }

    public int getDyWordTaskCount() {
        // Adds the study plan's remaining count to the phrases with degree 5 or less.
        return StudyPlanManager.getInstance().getRemainingCount() + countDegreeLowDyWords();
    }

    public List<DyWordBean> getLearnedDyWords(int page, int size) {
        String sql;
        // Covers degrees 60 to 98; getMasteredDyWords takes 99 and up.
        sql = "select * from dyword inner join dyword_log using(dyword_id) where degree_fm>=60 and degree_fm<99 order by time_set DESC limit " + page + "," + size;
        return queryDyWordList(sql);
    }

    public int countDyWordsByDegree(int degreeType) {
        String sql = "select count(1) from dyword inner join dyword_log using (dyword_id) where ";
        // The buckets use integer division. Type 1 covers degree 5 to 14 through (d+5)/10, 2
        // covers 20 to 29, 3 covers 30 to 39, 4 covers 60 to 69, and 5 covers 99 to 108 through
        // (d+1)/10. degreeType has to be 1 to 5, because no other value adds a condition after
        // "where".
        switch (degreeType) {
            case 1: {
                sql += "(degree_fm+5)/10==1";
                break;
            }
            case 2: {
                sql += "degree_fm/10==2";
                break;
            }
            case 3: {
                sql += "degree_fm/10==3";
                break;
            }
            case 4: {
                sql += "degree_fm/10==6";
                break;
            }
            case 5: {
                sql += "(degree_fm+1)/10==10";
                break;
            }
        }
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public List<DyWordBean> getMasteredDyWords(int page, int size) {
        String sql;
        sql = "select * from dyword inner join dyword_log using(dyword_id) where degree_fm>=99 order by time_set DESC limit " + page + "," + size;
        return queryDyWordList(sql);
    }

    public void saveUserAdAction(long adId, long time, int action) {
        ContentValues values = new ContentValues();
        values.put("id", adId);
        values.put("update_time", time);
        values.put("action", action);
        getDatabaseManager().getDatabase().replace("user_ad_action", null, values);
    }

    public int getUserAdAction(long adId, long updateTime) {
        // Returns the action stored for this ad id and update_time; a row saved under a different
        // update_time does not match.
        int action;
        String sql;
        sql = "select action from user_ad_action where id=" + adId + " and update_time=" + updateTime;
        action = DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
        return action;
    }

    public void saveWordLog(WordBean wordBean) {
        // Replaces the whole words_log row, so columns not set here, such as voice degree,
        // counters and lock time, return to their defaults. time_set is a date int, last_test_time
        // is in epoch minutes and fm_change_time in epoch seconds.
        ContentValues values = new ContentValues();
        values.put("index_word_id", wordBean.getWordId());
        values.put("sense_degree_fm", wordBean.getStats().getSenseDegreeFm());
        values.put("degree_fm", wordBean.getStats().getDegreeFm());
        values.put("time_set", DateUtil.getTodayDateInt());
        values.put("fm_change_time", DateUtil.getCurrentEpochSeconds());
        values.put("old_fm", 0);
        values.put("last_test_time", DateUtil.getCurrentMinuteOfEpoch());
        getDatabaseManager().getDatabase().replace("words_log", null, values);
    }

    public void setWordFamiliar(WordBean wordBean, int days) {
        // next_test_time is the current epoch minute plus days times 1440, so days 3 puts the next
        // test 4320 minutes ahead. The update only touches an existing words_log row.
        String sql = "update words_log set degree_fm=20,sense_degree_fm=60,old_fm=" + wordBean.getStats().getOldFm()
                + ",time_set=" + DateUtil.getTodayDateInt()
                + ",last_test_time=" + DateUtil.getCurrentMinuteOfEpoch()
                + ",next_test_time=" + (DateUtil.getCurrentMinuteOfEpoch() + days * 1440)
                + ",fm_change_time=" + DateUtil.getCurrentEpochSeconds()
                + " where index_word_id=" + wordBean.getWordId();
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public void setDbValue(int value, int key) {
        getDatabaseManager().fillWordsLog(value, key);
    }

    public int countUnfamiliarWords(int countN) {
        // countN is matched against degree_fm; getReviewQuota, getStudyWordSets and getDbCountN
        // pass 10.
        String sql;
        sql = "select count(1) from words_log inner join words"
                + " using (index_word_id) where degree_fm=" + countN + " and sense_degree_fm<20";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countLearningWords() {
        // Counts degree 10 words with sense from 1 to 59.
        return DbUtil.queryInt(getDatabaseManager().getDatabase(),
                "select count(1) from words_log inner join words using (index_word_id) where sense_degree_fm>0 and sense_degree_fm<60 and degree_fm=10");
    }

    public int countDueReviewWords() {
        // Counts degree 10 words that are due under buildReviewDueCondition, which is wrapped in
        // parentheses here because it is a chain of ORs.
        String sql = "select count(1) from words inner join words_log using (index_word_id) where degree_fm=10 and ("
                + buildReviewDueCondition() + ")";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int getTodayWordQuota() {
        int reviewCount, studyCount;
        //今日复习单词的数量=今日需要复习单词数量-今日实际复习单词数量
        reviewCount = UserPreferences.getTodayShouldReviewWordCount() - UserPreferences.getTodayReviewWordCount();
        if (reviewCount < 0) reviewCount = 0;
        studyCount = getReviewQuota() + reviewCount;
        return studyCount;
    }

    private int getReviewQuota() {
        // Gives the new words still to learn today: the plan's remaining new count floored at 0,
        // capped by the number of degree 10 words with sense below 20.
        return Math.min(countUnfamiliarWords(10),
                Math.max(UserPreferences.getTodayShouldNewWordCount() - UserPreferences.getTodayStudyNewWordCount(), 0));
    }

    private void insertDyWordLogs(List<DYWordLog> logs) {
        // Called only from saveDyWordLogs, inside its transaction callback, so the table is
        // cleared and refilled within that one callback.
        getDatabaseManager().getDatabase().execSQL("delete from dyword_log");
        for (int i = 0; i < logs.size(); i++) {
            DYWordLog log = logs.get(i);
            String sql = "insert into dyword_log (dyword_id,degree_fm,time_set,last_test_time) values ("
                    + log.getDyword_id() + "," + log.getDegree_fm() + "," + log.getTime_set() + "," + log.getLast_test_time() + ")";
            getDatabaseManager().getDatabase().execSQL(sql);
        }
    }

    public void saveDyWordLogs(final List<DYWordLog> dywordLogs) {
        // A null list keeps the table; an empty list clears it.
        if (dywordLogs == null) return;
        DbUtil.runInTransaction(getDatabaseManager().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                insertDyWordLogs(dywordLogs);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void updateDyWordTestTime(DyWordBean dyWordBean) {
        // Writes epoch seconds, the unit that the due queries divide by 86400.
        String sql = "update dyword_log set last_test_time=" + DateUtil.getCurrentEpochSeconds() + " where dyword_id=" + dyWordBean.getDywordId();
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public void updateDyWordDegree(DyWordBean dyWordBean) {
        String sql = "update dyword_log set degree_fm=" + dyWordBean.getDegreeFm() + " where dyword_id=" + dyWordBean.getDywordId();
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public List<String> filterExistingLemmas(String selectLemmas) {
        // Splits the comma list, strips tabs, CR, LF and double quotes from each item, trims it
        // and wraps it in double quotes for an IN list. For example, " Apple,\tbook" ends up as
        // "apple","book" after lowercasing. It returns the lemmas as stored in words, in table
        // order.
        Pattern p = Pattern.compile("\\t|\\r|\\n");
        String[] arr = selectLemmas.split(",");
        for (int i = 0; i < arr.length; i++) {
            arr[i] = "\"" + p.matcher(arr[i]).replaceAll("").replaceAll("\"", "").trim() + "\"";
        }
        String lemmaStr = org.apache.commons.lang3.StringUtils.join(arr, ",");
        List<String> results = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase()
                , "select lemma from words where lemma COLLATE NOCASE in (" + lemmaStr.toLowerCase() + ")");
        while (cursor.moveToNext()) {
            results.add(cursor.getString(cursor.getColumnIndex("lemma")));
        }
        cursor.close();
        return results;
    }

    public List<Long> getOrphanMnemonicIds() {
        // Returns the user's chosen mnemonic ids that no longer have a matching row in
        // word_mnemonic.
        return DbUtil.queryLongList(getDatabaseManager().getDatabase(),
                "select mnemonic_id from user_word_mnemonic where mnemonic_id not in (select id from word_mnemonic)");
    }

    public List<Long> getMnemonicIds(List<Integer> types, int count) {
        // Starts at a random offset from 0 to 99 among the built-in mnemonics (user_type 0) of the
        // given types and takes up to count ids. There is no ORDER BY, and an offset past the
        // matching rows gives an empty list.
        Random random = new Random();
        int offset = random.nextInt(100);
        String sql = "select id from word_mnemonic where mnemonic_type in (" + org.apache.commons.lang3.StringUtils.join(types, ",") + ") and user_type=0 limit " + count + " offset " + offset;
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
        List<Long> results = new ArrayList<>();
        while (cursor.moveToNext()) {
            results.add(cursor.getLong(0));
        }
        cursor.close();
        return results;
    }

    public void markSimplified(int indexWordId) {
        // markSimplified writes simplify 1; isSimplified counts only rows with simplify 1, and
        // deleteSimplified removes the row.
        String sql = "replace into user_word_log_simplify(index_word_id,simplify) values(" + indexWordId + ",1)";
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public void deleteSimplified(int indexWordId) {
        String sql = "delete from user_word_log_simplify where index_word_id=" + indexWordId;
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public boolean isSimplified(int indexWordId) {
        String sql = "select count(*) from user_word_log_simplify where index_word_id=" + indexWordId + " and simplify=1";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql) > 0;
    }

    public void saveWealth(int wealth) {
        // Keeps wealth as one row: it inserts when the table is empty and otherwise updates zmd on
        // every row.
        String sql = DbUtil.queryInt(getDatabaseManager().getDatabase(), "select count(*) from wealth") == 0 ?
                "replace into wealth (zmd) values (" + wealth + ")"
                : "update wealth set zmd=" + wealth;
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public int getWealthZmd() {
        String sql;
        sql = "select zmd from wealth";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countUnlearnedInDyBook(int dyBookId) {
        // A phrase whose log has degree 0 still counts as unlearned, because only logs with a
        // degree above 0 are subtracted.
        return countDyBookWords(dyBookId) - countPositiveDyWords(dyBookId);
    }

    public int countDyBookWords(int bookIndex) {
        // The parameter is matched against dybook_id.
        String sql;
        sql = "select count(1) from dybook_word_rel where dybook_id=" + bookIndex;
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countPositiveDyWords(int bookIndex) {
        String sql;
        sql = "select count(1) from dyword_log inner join dybook_word_rel using(dyword_id) where dybook_word_rel.dybook_id=" + bookIndex + " and dyword_log.degree_fm>0";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countMasteredInDyBook(int dybook_id) {
        // The three book counts below split logged phrases by degree: 60 to 98 here, 99 and up in
        // countFullyMasteredInDyBook, and 1 to 59 in countInProgressInDyBook.
        String sql;
        sql = "select count(1) from dyword_log inner join dybook_word_rel using(dyword_id) where dybook_word_rel.dybook_id="
                + dybook_id + " and (dyword_log.degree_fm>=60 and dyword_log.degree_fm<99)";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countFullyMasteredInDyBook(int dybook_id) {
        String sql;
        sql = "select count(1) from dyword_log inner join dybook_word_rel using(dyword_id) where dybook_word_rel.dybook_id="
                + dybook_id + " and dyword_log.degree_fm>=99";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countInProgressInDyBook(int dybook_id) {
        String sql;
        sql = "select count(1) from dyword_log inner join dybook_word_rel using(dyword_id) where dybook_word_rel.dybook_id="
                + dybook_id + " and (dyword_log.degree_fm>0 and dyword_log.degree_fm<60)";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public boolean isBookDownloaded(int bookIndex) {
        // Any words_levels row for the book counts as downloaded.
        return getInstance().countWordsInLevels(bookIndex) > 0;
    }

    public boolean hasPunchedToday() {
        // DateUtil.getCurrentShortDateInt has to produce the same int format that punch_out_log
        // stores.
        return hasPunchOutOn(DateUtil.getCurrentShortDateInt());
    }

    public boolean hasPunchOutOn(int date) {
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), "select count(*) from punch_out_log where date=" + date) != 0;
    }

    public int getLastPunchDate() {
        // The highest stored date int, which for yyMMdd values is also the latest day.
        return DbUtil.queryInt(getDatabaseManager().getDatabase()
                , "select max(date) from punch_out_log");
    }

    public int countPunchOutDays() {
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), "select count(*) from punch_out_log");
    }

    public void resetNextTestTimes(int sccMaster) {
        // For degree 20 words with sense 60 and no next_test_time yet, last_test_time is set four
        // days back and next_test_time sccMaster minus 4 days ahead, so the two are sccMaster days
        // apart. For example, sccMaster 7 schedules the next test three days from now; an
        // sccMaster below 4 puts it in the past.
        String sql;
        sql = "update words_log set time_set=" + DateUtil.getTodayDateInt() + ",last_test_time="
                + (DateUtil.getCurrentMinuteOfEpoch() - 4 * 1440) + ",next_test_time=" +
                (DateUtil.getCurrentMinuteOfEpoch() + (sccMaster - 4) * 1440)
                + " where next_test_time=0 and degree_fm=20 and sense_degree_fm=60";
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public int countMasteredOverdueLong() {
        // last_test_time/1440 is the test day in epoch minutes; the condition "below today minus
        // 3" selects words last tested four or more days ago.
        String sql;
        sql = "select count(1) from words_log where degree_fm=20 and sense_degree_fm=60 and " +
                "last_test_time/1440<" + (DateUtil.getEpochDay() - 3);
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countMasteredOverdue() {
        // Of those words, the ones whose next test day is today or earlier. With the three methods
        // below, this splits countMasteredOverdueLong's words by next test day: up to today, 1 to
        // 3, 4 to 7 and more than 7 days ahead.
        String sql;
        sql = "select count(1) from words_log where degree_fm=20 and sense_degree_fm=60 and " +
                "last_test_time/1440<" + (DateUtil.getEpochDay() - 3) +
                " and next_test_time/1440<=" + DateUtil.getEpochDay();
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countMasteredDueSoon() {
        // Counts next test days more than 7 days ahead.
        String sql;
        sql = "select count(1) from words_log where degree_fm=20 and sense_degree_fm=60 and " +
                "last_test_time/1440<" + (DateUtil.getEpochDay() - 3) +
                " and next_test_time/1440>" + (DateUtil.getEpochDay() + 7);
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countMasteredNextWeek() {
        // Counts next test days 1 to 3 days ahead.
        String sql;
        sql = "select count(1) from words_log where degree_fm=20 and sense_degree_fm=60 and " +
                "last_test_time/1440<" + (DateUtil.getEpochDay() - 3) +
                " and next_test_time/1440>=" + (DateUtil.getEpochDay() + 1) + " and next_test_time/1440<=" + (DateUtil.getEpochDay() + 3);
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public int countMasteredNextTwoWeeks() {
        // Counts next test days 4 to 7 days ahead.
        String sql;
        sql = "select count(1) from words_log where degree_fm=20 and sense_degree_fm=60 and " +
                "last_test_time/1440<" + (DateUtil.getEpochDay() - 3) +
                " and next_test_time/1440>" + (DateUtil.getEpochDay() + 3) + " and next_test_time/1440<=" + (DateUtil.getEpochDay() + 7);
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public void updateFmChangeTime() {
        // Fills in zero change times in two passes. The first copies last_test_time minutes times
        // 60, so 29000000 becomes 1740000000. Rows still at 0, because their last_test_time was 0
        // too, get the current time. Swapping the passes would stamp every row with the current
        // time.
        if (!hasMissingFmChangeTime())
            return;
        String sql;
        sql = "update words_log set fm_change_time=last_test_time*60 where fm_change_time=0";
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
        sql = "update words_log set fm_change_time=" + DateUtil.getCurrentEpochSeconds()
                + " where fm_change_time=0";
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    private boolean hasMissingFmChangeTime() {
        String sql;
        sql = "select count(*) from words_log where fm_change_time=0";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql) > 0;
    }

    public List<Integer> getRecentUnknownIds() {
        // last_unknow_time is compared with getTodayRange's values as they are, without the /1000
        // used for fm_change_time, so the column has to share getTodayRange's unit.
        Pair<Long, Long> pair = DateUtil.getTodayRange();
        String sql;
        sql = "select index_word_id from words_log inner join words using(index_word_id) where last_unknow_time>="
                + pair.first + " and last_unknow_time<" + pair.second + " order by fm_change_time desc ";
        return DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
    }

    public int countSearchedNotLearned() {
        // Counts marked words (search_sign 1) that have no words_log row.
        String sql;
        sql = "select count(*) from word_sign inner join words using(index_word_id) where search_sign=1 and word_sign.index_word_id " +
                "not in (select index_word_id from words_log)";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public List<WordBean> getSearchedNotLearnedWords(int offset, int limit) {
        // Returns one page of the words counted by countSearchedNotLearned, newest search first.
        String sql;
        sql = "select * from word_sign inner join words using(index_word_id)"
                + " where search_sign=1 and word_sign.index_word_id not in (select index_word_id from words_log"
                + ") order by search_time DESC limit " + offset + "," + limit;
        return getDatabaseManager().queryWordItemsDetailed(sql, true);
    }

    public void deleteDyWordLogs() {
        getDatabaseManager().getDatabase().execSQL("delete from dyword_log");
    }

    public void deleteUnlearnedWordLogs() {
        // Removes only degree 10 rows with sense 0.
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), "delete from words_log where sense_degree_fm=0 and degree_fm=10");
    }

    public void deleteUserFactor(int wordIndex) {
        String sql = "delete from user_review_word_factor where index_word_id=" + wordIndex;
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public int getPendingDyWordCount() {
        // Gives countSensedWords minus 1, so no sensed words gives -1.
        return countSensedWords() - 1;
    }

    /**
     * Picks the mnemonic in this order: the user's choice from user_word_mnemonic, where the last
     * row wins; if none exists or its id is gone from word_mnemonic, the first by sort whose
     * default_tag contains the current level code; failing that, the first by sort for the word.
     * sw 0, or no choice, makes the detail expanded. Visibility follows TypeFilter for the
     * mnemonic type.
     */
    public WordDetail getUserMnemonic(int wordIndex) {
        String sql = "select * from user_word_mnemonic where index_word_id=" + wordIndex;
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
        long mneId = -1;
        boolean isTitle = true;
        // 以最后一行为准
        while (cursor.moveToNext()) {
            mneId = cursor.getLong(cursor.getColumnIndex("mnemonic_id"));
            isTitle = cursor.getInt(cursor.getColumnIndex("sw")) == 0;
        }
        cursor.close();
        WordDetail detail = null;
        if (mneId > 0) {
            cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase()
                    , "select * from word_mnemonic where id=?", "" + mneId);
            while (cursor.moveToNext()) {
                detail = new WordDetail(cursor);
            }
            cursor.close();
        }
        if (detail == null) {
            // default_tag is tested as a substring, so level code 3 also matches a tag that holds
            // 13.
            sql = "select * from word_mnemonic where index_word_id=" + wordIndex
                    + " and default_tag like '%" + LevelManager.INSTANCE.getLevel().getCode() + "%' "
                    + " order by sort limit 1";
            cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql);
            // A cursor that has not moved reports isAfterLast only when the result is empty, so
            // this is the "no tag match" test.
            if (cursor.isAfterLast()) {
                cursor.close();
                cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase()
                        , "select * from word_mnemonic where index_word_id=? order by sort limit 1", "" + wordIndex);
            }
            while (cursor.moveToNext()) {
                detail = new WordDetail(cursor);
            }
            cursor.close();
        }
        if (detail != null) {
            detail.setExpanded(isTitle);
            detail.setVisible(TypeFilter.INSTANCE.isTypeEnabled(detail.getMnemonicType()));
        }
        return detail;
    }

    /**
     * Returns the ids still to study in this mode and whether the range held any words at all.
     * ALL_UNKNOWN takes sense 20 to 59, lowest sense first. TODAY_ALL takes sense 20 or more
     * changed today, and TODAY_UNKNOWN takes words marked unknown today. Any other range takes
     * words marked difficult today, read from word_sign. A result of (empty, true) means every
     * word in the range is already done.
     */
    public kotlin.Pair<List<Integer>, Boolean> getWordIdsForStudy(ReviewRange reviewRange, ReviewMode reviewMode) {
        String whereCondition;
        String ordreCondition = "";
        // distinct is needed because the colloc join below can give a word one row per
        // collocation.
        String sql = "select distinct index_word_id from words_log inner join words using(index_word_id) ";
        if (reviewRange == ReviewRange.ALL_UNKNOWN) {
            whereCondition = " where sense_degree_fm>=20 and sense_degree_fm<60 ";
            ordreCondition = " order by sense_degree_fm asc,fm_change_time asc";
        } else if (reviewRange == ReviewRange.TODAY_ALL) {
            Pair<Long, Long> pair = DateUtil.getEightAmDayRange();
            whereCondition = " where sense_degree_fm>=20 and fm_change_time>=" + pair.first / 1000 + " and fm_change_time<" + pair.second / 1000;
        } else if (reviewRange == ReviewRange.TODAY_UNKNOWN) {
            Pair<Long, Long> pair = DateUtil.getTodayRange();
            whereCondition = " where last_unknow_time>=" + pair.first + " and last_unknow_time<" + pair.second;
        } else {
            Pair<Long, Long> pair = DateUtil.getEightAmDayRange();
            whereCondition = " where difficulty=1 and diff_time>=" + pair.first / 1000 + " and diff_time<" + pair.second / 1000;
            sql = "select distinct index_word_id from word_sign inner join words using(index_word_id) ";
        }
        // SPELL and CHOICE_WORD_TO_FILL keep only words that have a collocation row and lemma_type
        // 1.
        if (reviewMode == ReviewMode.SPELL || reviewMode == ReviewMode.CHOICE_WORD_TO_FILL) {
            //需要拼写的在词语表中选择词
            sql += " inner join colloc using(index_word_id) ";
        }
        sql += whereCondition;
        if (reviewMode == ReviewMode.SPELL || reviewMode == ReviewMode.CHOICE_WORD_TO_FILL) {
            sql += " and lemma_type=1 ";
        }
        if (reviewMode == ReviewMode.HUANBO) {//模式过滤
            if (UserPreferences.isUsPronounce()) sql += " and haveaudio_us!=0";
            else sql += " and haveaudio_uk!=0";
        }
        // The first query only tells whether the range is empty; its ids are replaced below.
        List<Integer> ids = DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
        //判断有没有要复习的单词
        boolean hasReviewWords = ids.size() > 0;
        if (!hasReviewWords) {
            return new kotlin.Pair<>(Collections.emptyList(), false);
        } else {
            // Words already reviewed in this mode are removed: at any time for ALL_UNKNOWN, and
            // only today by local date for the other ranges. Only ALL_UNKNOWN sets an order.
            if (reviewRange == ReviewRange.ALL_UNKNOWN) {
                sql += " and index_word_id not in (select index_word_id from user_word_review where model=" + reviewMode.getValue() + ")";
            } else {
                sql += " and index_word_id not in (select index_word_id from user_word_review where model="
                        + reviewMode.getValue() + " and date(time,'unixepoch','localtime')=date('now'))";
            }
            sql += ordreCondition;
            ids = DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql);
        }
        return new kotlin.Pair<>(ids, true);
    }

    public List<WordBean> getTopReviewWords() {
        // Returns the first 10 of countMasteredOverdueLong's words, earliest next test first.
        String sql;
        sql = "select index_word_id from words inner join words_log using (index_word_id) "
                + "where degree_fm=20 and sense_degree_fm=60 and last_test_time/1440<" + (DateUtil.getEpochDay() - 3)
                + " order by next_test_time ASC  limit 10";
        return getDatabaseManager().queryWordsByIndexes(sql, " order by next_test_time ASC ");
    }

    public List<WordBean> getWordsToReview(int offset, int limit) {
        // Returns one page of the words in getTopReviewWords, with the same order.
        String sql;
        sql = "select index_word_id from words inner join words_log using (index_word_id) "
                + "where degree_fm=20 and sense_degree_fm=60 and last_test_time/1440<" + (DateUtil.getEpochDay() - 3)
                + " order by next_test_time ASC  limit " + offset + "," + limit;
        return getDatabaseManager().queryWordsByIndexes(sql, " order by next_test_time ASC ");
    }

    public int countRemainingInBook(int bookIndex) {
        // An index of -1 means no book and gives 0. The count covers the book's degree 10 words
        // with sense 1 to 19; the inner id list comes from getIndexWordIds and is placed into the
        // IN clause.
        if (bookIndex == -1) {
            return 0;
        }
        String sql;
        sql = "select count(1) from words_levels where book_id=" + getBookIdByIndex(bookIndex) + " and index_word_id in ("
                + getDatabaseManager().getIndexWordIds("select index_word_id from words_log inner join words"
                + " using(index_word_id) where sense_degree_fm>0 and sense_degree_fm<20 and degree_fm=10")
                + ")";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    public kotlin.Pair<List<Integer>, Boolean> getTodayWordIds(KaoyanExpandRange range) {
        // Returns words changed today that have at least one row in ky_paraphrase, ky_point or
        // ky_dyword; the left joins and the "is not null" test do that, and distinct removes join
        // duplicates. TODAY_ONLY_NEW keeps old_fm below 20 and TODAY_ONLY_REVIEW 20 or more. The
        // two-step result works like getWordIdsForStudy, with today's KAOYAN_EXPAND reviews
        // removed.
        String wordSql;
        wordSql = "select distinct(index_word_id) from words_log inner join words using(index_word_id) "
                + " left join ky_paraphrase using(index_word_id) "
                + " left join ky_point using(index_word_id) "
                + " left join ky_dyword using(index_word_id)"
                + " where " + buildTodayChangeCondition();

        if (range == KaoyanExpandRange.TODAY_ONLY_NEW) {
            wordSql += " and old_fm<20 ";
        } else if (range == KaoyanExpandRange.TODAY_ONLY_REVIEW) {
            wordSql += " and old_fm>=20 ";
        }
        wordSql += " and (ky_paraphrase.id is not null or ky_point.id is not null or ky_dyword.id is not null)";
        List<Integer> ids = DbUtil.queryIntList(getDatabaseManager().getDatabase(), wordSql);
        boolean hasReviewWords = ids.size() > 0;
        if (!hasReviewWords) {
            return new kotlin.Pair<>(Collections.emptyList(), false);
        } else {
            wordSql += " and index_word_id not in (select index_word_id from user_word_review where model=" + ReviewMode.KAOYAN_EXPAND.getValue()
                    + " and date(time,'unixepoch','localtime')=date('now'))";
            ids = DbUtil.queryIntList(getDatabaseManager().getDatabase(), wordSql);
        }
        return new kotlin.Pair<>(ids, true);
    }

    /**
     * 今日单词查询条件sql where子句
     */
    private String buildTodayChangeCondition() {
        Pair<Long, Long> todayRange = DateUtil.getEightAmDayRange();
        // The millisecond range is divided by 1000 for fm_change_time seconds; the leading space
        // lets callers append it directly after "where".
        return " fm_change_time>=" + todayRange.first / 1000 + " and fm_change_time<" + todayRange.second / 1000;
    }

    public List<WordBean> getDyBookKeywords(int dyBookId) {
        // Loads the phrase book's keyword words; the inner join drops keyword ids that are not in
        // words.
        String sql = "select * from dybook_keyword_rel inner join words"
                + " using(index_word_id) where dybook_keyword_rel.dybook_id=" + dyBookId;
        return getDatabaseManager().queryWordItemsDetailed(sql, true);
    }

    public void deleteUserReview(int indexWordId, ReviewMode review_model) {
        getDatabaseManager().getDatabase().delete("user_word_review", "model=? and index_word_id=?", new String[]{review_model.getValue() + "", indexWordId + ""});
    }

    public void deleteUserReviews(ReviewMode review_model) {
        getDatabaseManager().getDatabase().delete("user_word_review", "model=?", new String[]{review_model.getValue() + ""});
    }

    public void insertUserReview(int wordId, ReviewMode review_model) {
        ContentValues values = new ContentValues();
        values.put("index_word_id", wordId);
        values.put("model", review_model.getValue());
        // Stored in epoch seconds, which the exclusion queries read through date(time,
        // 'unixepoch', 'localtime').
        values.put("time", System.currentTimeMillis() / 1000);
        getDatabaseManager().getDatabase().replace("user_word_review", null, values);
    }

    public WordsDatabase getDatabaseManager() {
        // Fetched on every call rather than cached in this class.
        return WordsDatabase.getInstance();
    }

    public boolean hasWordLog(int wordId) {
        String sql;
        sql = "select count(*) from words_log where index_word_id=" + wordId;
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql) > 0;
    }

    /**
     * Builds the bean from three ky tables by word id. For each paraphrase a nested cursor loads
     * its ky_colloc rows and is closed before the next paraphrase is read.
     */
    public KaoyanBean getWordDetail(int wordId) {
        String sql;
        List<KaoyanBean.Paraphrase> paraphraseList = new ArrayList<>();
        List<KaoyanBean.Point> pointList = new ArrayList<>();
        List<KaoyanBean.DyWord> dywordList = new ArrayList<>();

        // paraphrase
        sql = "select * from ky_paraphrase where index_word_id=" + wordId;
        Cursor cursor = getDatabaseManager().getDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int paraphraseId = cursor.getInt(cursor.getColumnIndex("id"));
            String collocSql = "select * from ky_colloc where paraphrase_id=" + paraphraseId;
            List<KaoyanBean.Colloc> collocList = new ArrayList<>();
            Cursor collocCursor = getDatabaseManager().getDatabase().rawQuery(collocSql, null);
            while (collocCursor.moveToNext()) {
                collocList.add(new KaoyanBean.Colloc(
                        collocCursor.getInt(collocCursor.getColumnIndex("id")),
                        collocCursor.getInt(collocCursor.getColumnIndex("paraphrase_id")),
                        collocCursor.getString(collocCursor.getColumnIndex("colloc_eng")),
                        collocCursor.getString(collocCursor.getColumnIndex("colloc_cn"))));
            }
            collocCursor.close();
            paraphraseList.add(new KaoyanBean.Paraphrase(paraphraseId, wordId,
                    cursor.getString(cursor.getColumnIndex("paraphrase")), collocList));
        }
        cursor.close();

        // point
        sql = "select * from ky_point where index_word_id=" + wordId;
        cursor = getDatabaseManager().getDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            KaoyanBean.Point point = new KaoyanBean.Point(
                    cursor.getInt(cursor.getColumnIndex("id")),
                    wordId,
                    cursor.getString(cursor.getColumnIndex("point_eng")),
                    cursor.getString(cursor.getColumnIndex("point_cn")));
            pointList.add(point);
        }
        cursor.close();

        // dyword
        sql = "select * from ky_dyword where index_word_id=" + wordId;
        cursor = getDatabaseManager().getDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            KaoyanBean.DyWord dyword = new KaoyanBean.DyWord(
                    cursor.getInt(cursor.getColumnIndex("id")),
                    wordId,
                    cursor.getString(cursor.getColumnIndex("dyword_eng")),
                    cursor.getString(cursor.getColumnIndex("dyword_cn")));
            dywordList.add(dyword);
        }
        cursor.close();
        return new KaoyanBean(paraphraseList, pointList, dywordList);
    }

    public WordSpelling getExampleSentence(int id) {
        // Reads columns 0 to 2 by position and returns null when no exasentence row has this
        // exa_id.
        Cursor cursor;
        cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select * from exasentence where exa_id=" + id);
        WordSpelling sentence = cursor.moveToFirst()
                ? new WordSpelling(cursor.getInt(0), cursor.getString(1), cursor.getString(2))
                : null;
        cursor.close();
        return sentence;
    }

    /**
     * Builds today's study queue. It returns the queue with (new count, new words already sensed)
     * and (review count, review words whose sense_degree_fm is not a multiple of 10). countType 0
     * takes both quotas from the daily plan in UserPreferences. Any other countType, or
     * isRateWord, takes no new words, and a countType other than 0 takes every due review.
     */
    public Triple<List<Integer>, kotlin.Pair<Integer, Integer>, kotlin.Pair<Integer, Integer>>
    getStudyWordSets(int countType, boolean isRateWord) {
        int newQuota = countUnfamiliarWords(10);
        int reviewQuota;
        if (countType == 0) {
            reviewQuota = UserPreferences.getTodayShouldReviewWordCount() - UserPreferences.getTodayReviewWordCount();
        } else {
            reviewQuota = countDueReviewWords();
        }
        if (reviewQuota < 0) reviewQuota = 0;
        if (countType == 0) {
            newQuota = Math.min(newQuota, Math.max(UserPreferences.getTodayShouldNewWordCount() - UserPreferences.getTodayStudyNewWordCount(), 0));
        }
        List<Integer> newIds = new ArrayList<>();
        int newCount;
        int newSensedCount;
        if (countType == 0 && !isRateWord) {
            // New words have sense below 20 and are ordered by sense, then last test, then their
            // ind in the studying book. Words outside that book get NULL from the left join, which
            // SQLite sorts before any number in ascending order.
            String sql1 = "select words_log.index_word_id from words_log inner join words using(index_word_id) left join words_levels on words_log.index_word_id=words_levels.index_word_id and book_id="
                    + getStudyingBookId() + " where sense_degree_fm<20 order by sense_degree_fm asc,last_test_time asc,ind asc  limit " + newQuota;
            newIds.addAll(DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql1));
            newCount = newIds.size();
            sql1 = "select count(*) from words_log where index_word_id in (" + DbUtil.joinStrings(newIds) + ") and sense_degree_fm>0";
            newSensedCount = DbUtil.queryInt(getDatabaseManager().getDatabase(), sql1);
        } else {
            newCount = 0;
            newSensedCount = 0;
        }
        // Reviews are degree 10 words due under buildReviewDueCondition, lowest sense first,
        // limited to reviewQuota.
        String sql1 = "select index_word_id from words_log inner join words using(index_word_id) where degree_fm=10 and ("
                + buildReviewDueCondition() + ") order by sense_degree_fm asc,last_test_time asc  limit " + reviewQuota;
        List<Integer> reviewIds = DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql1);
        int reviewCount = reviewIds.size();
        sql1 = "select count(*) from words_log where index_word_id in (" + DbUtil.joinStrings(reviewIds) + ") and sense_degree_fm % 10!=0";
        int reviewSensedCount = DbUtil.queryInt(getDatabaseManager().getDatabase(), sql1);
        // 按比例随机混合新词与复习词
        Collections.shuffle(reviewIds);
        List<Integer> possibleIds = new ArrayList<>();
        // Reviews are shuffled first, while new words keep their query order. Each step takes a
        // new word with chance newCount/(newCount+reviewCount+1); the +1 keeps the divisor from
        // being zero. For example, 10 new and 30 reviews give 10/41, about 0.24.
        double rate = newCount * 1f / (newCount + reviewCount + 1);
        int i = 0, j = 0;
        while (i < newCount && j < reviewCount) {
            if (Math.random() < rate) {
                possibleIds.add(newIds.get(i));
                i++;
            } else {
                possibleIds.add(reviewIds.get(j));
                j++;
            }
        }
        // Once one list runs out, the rest of the other is appended, reviews checked first.
        if (j < reviewCount) {
            possibleIds.addAll(reviewIds.subList(j, reviewCount));
        }
        if (i < newCount) {
            possibleIds.addAll(newIds.subList(i, newCount));
        }
        return new Triple<>(possibleIds, new kotlin.Pair<>(newCount, newSensedCount), new kotlin.Pair<>(reviewCount, reviewSensedCount));
    }

    /**
     * 构建复习查询的条件sql where子句
     */
    public String buildReviewDueCondition() {
        // The stage is sense_degree_fm/10. Stages 2, 3, 4 and 5 are due when their last test day
        // (epoch minutes divided by 1440) is at least 1, 2, 4 and 7 days back. For example, sense
        // 34 is stage 3 and due when last tested two days ago. The clause has no outer
        // parentheses, so callers add them.
        return "(sense_degree_fm/10=2 and " + "last_test_time/1440<=" + (DateUtil.getEpochDay() - 1)
                + ") or (sense_degree_fm/10=3 and " + "last_test_time/1440<=" + (DateUtil.getEpochDay() - 2)
                + ") or (sense_degree_fm/10=4 and " + "last_test_time/1440<=" + (DateUtil.getEpochDay() - 4)
                + ") or (sense_degree_fm/10=5 and " + "last_test_time/1440<=" + (DateUtil.getEpochDay() - 7) + ")";
    }

    public void updateVoiceDegree(int wordId, int degree, int lastHuanboTime) {
        String sql;
        // Adds degree to the stored voice_degree_fm instead of setting it, so a negative degree
        // lowers it.
        sql = "update words_log set voice_degree_fm=voice_degree_fm+" + degree + ",last_huanbo_time=" + lastHuanboTime + " where index_word_id=" + wordId;
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    private int getStudyingBookId() {
        int courseId = UserPreferences.getWordBookIndex();
        // The phrase book index is used only when no word book is being learned and a phrase book
        // is.
        return getBookIdByIndex(!UserPreferences.isLearningWordBook() && UserPreferences.isLearningPhraseBook()
                ? UserPreferences.getPhraseBookIndex() : courseId);
    }

    public int getBookIdByIndex(int index) {
        return getDatabaseManager().getBookIdByIndex(index);
    }

    public void insertWordClickEvent(WordClickEvent event) {
        // A plain insert, so events pile up until deleteClickEvents clears them.
        ContentValues values = new ContentValues();
        values.put("index_word_id", event.getWordId());
        values.put("time", event.getTime());
        values.put("stage", event.getStage());
        values.put("mode", event.getMode());
        values.put("btn_type", event.getBtnType());
        values.put("mne_type", event.getMneType());
        getDatabaseManager().getDatabase().insert("user_word_click_event", null, values);
    }

    public List<WordClickEvent> getClickEvents() {
        // Returns every stored event, in table order.
        Cursor cursor = getDatabaseManager().getDatabase().query("user_word_click_event", null, null, null, null, null, null);
        List<WordClickEvent> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            WordClickEvent clickEvent = new WordClickEvent();
            clickEvent.setWordId(cursor.getInt(cursor.getColumnIndex("index_word_id")));
            clickEvent.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            clickEvent.setStage(cursor.getString(cursor.getColumnIndex("stage")));
            clickEvent.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
            clickEvent.setBtnType(cursor.getInt(cursor.getColumnIndex("btn_type")));
            clickEvent.setMneType(cursor.getInt(cursor.getColumnIndex("mne_type")));
            events.add(clickEvent);
        }
        cursor.close();
        return events;
    }

    public void deleteClickEvents() {
        getDatabaseManager().getDatabase().delete("user_word_click_event", null, null);
    }

    public void updateWordLog(UserWordLog log) {
        // Updates the row in place instead of replacing it, so word_sign and the words_log columns
        // not listed keep their values. A word without a words_log row is not created.
        ContentValues values = new ContentValues();
        values.put("time_set", log.getTimeSet());
        values.put("degree_fm", log.getDegreeFm());
        values.put("voice_degree_fm", log.getVoiceDegreeFm());
        values.put("last_huanbo_time", log.getLastHuanboTime());
        values.put("sense_degree_fm", log.getSenseDegreeFm());
        values.put("last_test_time", log.getLastTestTime());
        values.put("next_test_time", log.getConsolidateNextTime());
        values.put("test_count", log.getConsolidateTestCount());
        values.put("time_forget", log.getTimeForget());
        values.put("time_lock", log.getTimeLock());
        values.put("fm_change_time", log.getFmChangeTime());
        values.put("old_fm", log.getOldFm());
        values.put("know_count", log.getKnowCount());
        values.put("unknow_count", log.getUnknowCount());
        values.put("too_easy_count", log.getTooEasyCount());
        values.put("last_know_time", log.getLastKnowTime());
        values.put("last_unknow_time", log.getLastUnknowTime());
        values.put("last_too_easy_time", log.getLastTooEasyTime());
        getDatabaseManager().getDatabase().update("words_log"
                , values, "index_word_id=" + log.getWordId(), null);
    }

    public int getDbVersion() {
        // Once runDbPatches has created db_patch_log, the highest db_version in it is used in
        // place of SQLiteDatabase.getVersion.
        WordsDatabase databaseManager = getDatabaseManager();
        String tableNames = "db_patch_log";
        int version = databaseManager.getDatabase().getVersion();
        if (DbUtil.tableExists(databaseManager.getDatabase(), tableNames)) {
            version = DbUtil.queryInt(databaseManager.getDatabase(), "select max(db_version) from " + tableNames);
        }
        return version;
    }

    public void runDbPatches(final List<String> patchSqls, final int version) {
        // Runs every patch statement, then creates db_patch_log if it is missing and records
        // version with the current time in milliseconds. All of this happens inside the one
        // transaction callback, so the getDbVersion call in the log line already sees the new
        // version. replace into means running a version again only updates its time.
        final SQLiteDatabase db = getDatabaseManager().getDatabase();
        DbUtil.runInTransaction(db, new ResultCallback() {
            @Override
            public void onSuccess() {
                for (String sql : patchSqls) {
                    DbUtil.execSql(db, sql);
                }
                String tableNames = "db_patch_log";
                String createTableSql = "create table if not exists " + tableNames
                        + "(db_version integer primary key,time integer)";
                DbUtil.execSql(db, createTableSql);
                String updateDbVersionSql = "replace into " + tableNames + " values " +
                        "(" + version + "," + System.currentTimeMillis() + ")";
                DbUtil.execSql(db, updateDbVersionSql);
                Logger.logUpgrade("补丁包执行完，当前数据库版本:" + getDbVersion());
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    public List<DYBookLog> getDyBookLogs() {
        // Built from getDyBookList, so it covers only the first 8 phrase books.
        List<DYBookLog> logs = new ArrayList<>();
        List<WordBook> books = getDyBookList();
        for (WordBook book : books) {
            DYBookLog log = new DYBookLog(book.getDybookId(), book.getStatus());
            logs.add(log);
        }
        return logs;
    }

    public void updateDyBookStatus(final List<DYBookLog> bookLogs) {
        // A null list returns at once; each status is written to the dybook row with the matching
        // id.
        if (bookLogs == null) return;
        DbUtil.runInTransaction(getDatabaseManager().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                for (int i = 0; i < bookLogs.size(); i++) {
                    DYBookLog log = bookLogs.get(i);
                    String sql = "update  dybook set status=" + log.getStatus() + " where dybook_id=" + log.getDybook_id();
                    getDatabaseManager().getDatabase().execSQL(sql);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void deleteAllTables() {
        // Empties only the tables named by DatabaseRepairHelper.getUserTableNames, all within one
        // transaction callback.
        DbUtil.runInTransaction(getDatabaseManager().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                String[] userTables = DatabaseRepairHelper.INSTANCE.getUserTableNames();
                for (String table : userTables) {
                    String sql = "delete from " + table;
                    getDatabaseManager().getDatabase().execSQL(sql);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void deleteZeroDegreeDyWordLogs() {
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), "delete from dyword_log where degree_fm=0");
    }

    public boolean deleteBookWordLogs(final int bookIndex) {
        // bookIndex is matched against words_levels.book_id as it is, with no getBookIdByIndex
        // translation. It returns true when DbUtil.execSqlSafely returns more than 0 inside the
        // callback.
        DbUtil.runInTransaction(getDatabaseManager().getDatabase(), new ResultCallback() {
            @Override
            public void onSuccess() {
                String sql = "delete from words_log where index_word_id in(select index_word_id from words_levels where book_id=" + bookIndex + ")";
                deleteSuccess = DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql) > 0;
            }

            @Override
            public void onError(Exception e) {
                deleteSuccess = false;
                e.printStackTrace();
            }
        });
        return deleteSuccess;
    }

    public void saveSearchSign(int index_word_id, boolean isSearched) {
        // Inserts a word_sign row when none exists and updates it otherwise. search_time is reset
        // even when the mark is being cleared.
        String sql;
        String sql2 = "select count(*) from word_sign where index_word_id=" + index_word_id;
        if (DbUtil.queryInt(getDatabaseManager().getDatabase(), sql2) == 0) {
            sql = "insert into word_sign(index_word_id,search_sign,search_time) values(" + index_word_id + "," + (isSearched ? 1 : 0) + "," + DateUtil.getCurrentEpochSeconds() + ")";
        } else {
            sql = "update word_sign set search_sign=" + (isSearched ? 1 : 0) + ",search_time=" + DateUtil.getCurrentEpochSeconds() + " where index_word_id=" + index_word_id;
        }
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public boolean isSearched(int indexWordId) {
        // Returns true only when search_sign is exactly 1.
        String sql = "select search_sign from word_sign where index_word_id = " + indexWordId;
        int i = DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
        return i == 1;
    }

    public void saveDifficulty(int difficulty, int index_word_id) {
        // Same insert-or-update as saveSearchSign, stamping diff_time with the current epoch
        // seconds.
        String sql;
        String sql2 = "select count(*) from word_sign where index_word_id=" + index_word_id;
        if (DbUtil.queryInt(getDatabaseManager().getDatabase(), sql2) == 0) {
            sql = "insert into word_sign(index_word_id,difficulty,diff_time) values(" + index_word_id + "," + difficulty + "," + DateUtil.getCurrentEpochSeconds() + ")";
        } else {
            sql = "update word_sign set difficulty=" + difficulty + ",diff_time=" + DateUtil.getCurrentEpochSeconds()
                    + " where index_word_id=" + index_word_id;
        }
        DbUtil.execSqlSafely(getDatabaseManager().getDatabase(), sql);
    }

    public WordBean findWordByLemma(String word) {
        // Looks the lemma up as given, then lowercased when the first lookup gives 0; the id found
        // then drives a full load with log and sign columns.
        String sql = "select index_word_id from words where lemma='" + getDatabaseManager().escapeSql(word) + "'";
        if (DbUtil.queryInt(getDatabaseManager().getDatabase(), sql) == 0) {
            sql = "select index_word_id from words where lemma='" + getDatabaseManager().escapeSql(word).toLowerCase() + "'";
        }
        String wordSql = "select * from (words left join words_log using (index_word_id)) left join word_sign using(index_word_id)  where index_word_id="
                + DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), wordSql);
        WordBean wordBean;
        if (cursor.moveToFirst()) {
            Cursor levelCursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                    "select book_id from words_levels where index_word_id=" + cursor.getInt(0));
            int bookLevel = 0;
            while (levelCursor.moveToNext()) {
                int bookId = levelCursor.getInt(levelCursor.getColumnIndex("book_id"));
                // wordType is the sum of the book_ids of the books at indexes 6, 0, 1 and 2 that
                // list this word. For example, if indexes 0 and 1 map to ids 2 and 4 and the word
                // is in both, the sum is 6.
                if (bookId == getBookIdByIndex(6)
                        || bookId == getBookIdByIndex(0)
                        || bookId == getBookIdByIndex(1)
                        || bookId == getBookIdByIndex(2)) {
                    bookLevel += bookId;
                }
                // Reading stops as soon as the running sum equals the book_id at index 6.
                if (bookLevel == getBookIdByIndex(6)) {
                    break;
                }
            }
            wordBean = new WordBean(cursor, bookLevel);
            levelCursor.close();
        } else {
            wordBean = null;
        }
        cursor.close();
        return wordBean;
    }

    public WordBean findWordByLemmaExact(String word) {
        // An exact, case-sensitive match on lemma; the last matching id wins, and the result is
        // null when none matches or the query throws.
        WordBean bean = null;
        Cursor cursor = null;
        try {
            cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), "select index_word_id from words"
                    + " where lemma = '"
                    + getDatabaseManager().escapeSql(word)
                    + "'");

            while (cursor.moveToNext()) {
                bean = getWordByIndex(cursor.getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return bean;
    }

    public WordBean findWordByLemmaLike(String word) {
        // The word is used as a LIKE pattern, so SQLite matches ASCII letters regardless of case,
        // and any % or _ left in the pattern acts as a wildcard. The last match wins.
        WordBean bean = null;
        Cursor cursor = null;
        try {
            cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), "select index_word_id from words where lemma like '"
                    + getDatabaseManager().escapeSql(word) + "'");
            while (cursor.moveToNext()) {
                bean = getWordByIndex(cursor.getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return bean;
    }

    public WordBean fillWordLevelAndLog(WordBean wordBean) {
        // Sets wordType with the same book-id sum as findWordByLemma, then loads progress and sign
        // columns into the bean. A word without a words_log row keeps its stats as they were,
        // because the join starts from words_log.
        int bookLevel = 0;
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), "select book_id from words_levels where index_word_id=" + wordBean.getWordId());
        while (cursor.moveToNext()) {
            int bookId = cursor.getInt(0);
            if (bookId == getBookIdByIndex(6)
                    || bookId == getBookIdByIndex(0)
                    || bookId == getBookIdByIndex(1)
                    || bookId == getBookIdByIndex(2)) {
                bookLevel += bookId;
            }
            if (bookLevel == getBookIdByIndex(6)) {
                break;
            }
        }
        cursor.close();
        wordBean.setWordType(bookLevel);
        cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select * from words_log left join word_sign using(index_word_id) "
                        + " where index_word_id=" + wordBean.getWordId());
        while (cursor.moveToNext()) {
            wordBean.loadStats(cursor);
        }
        cursor.close();
        return wordBean;
    }

    /**
     * Picks one lemma_type 1 id outside notIndexes, a comma list placed in NOT IN. With wordCount
     * 4 or less, it picks from a random position among the first 5000 words. With learnedCount
     * above 4, it picks among logged words with sense 20 to 59. Otherwise it picks among logged
     * words, newest change first, at an offset below wordCount.
     */
    public int getRandomWordId(int wordCount, int learnedCount, String notIndexes) {
        String sql = "";
        if (wordCount <= 4) {
            sql = "select index_word_id from words where index_word_id not in (" + notIndexes + ")" +
                    " and lemma_type=1 limit " + randomInt(5000) + ",1";
        } else if (learnedCount > 4) {
            sql = "select index_word_id from words_log inner join words"
                    + " using(index_word_id) where index_word_id not in (" + notIndexes + ")"
                    + " and sense_degree_fm>=20 and sense_degree_fm<60"
                    + " and lemma_type=1 limit " + randomInt(learnedCount) + ",1";
        } else {
            sql = "select index_word_id from words_log inner join words"
                    + " using(index_word_id) where index_word_id not in (" + notIndexes + ")"
                    + " and lemma_type=1 order by fm_change_time desc limit " + randomInt(wordCount) + ",1";
        }
        int wordId = DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
        // An offset past the matching rows returns nothing; any result of 0 or less falls back to
        // a word anywhere in the table.
        if (wordId <= 0) {
            wordId = getRandomWordIdFallback();
        }
        return wordId;
    }

    public int getRandomWordIdFallback() {
        // The offset reaches up to 19999; if there are fewer lemma_type 1 words than that, no row
        // comes back.
        String sql = "select index_word_id from words where lemma_type=1 limit " + randomInt(20000) + ",1";
        return DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
    }

    /**
     * Collects at least three other word ids and returns their senses with "#n" turned into two
     * spaces, in table order rather than draw order. The loops end only after three distinct ids
     * above 0 have been found.
     */
    public List<String> getRandomSenses(int learnedCount, int wordIndex) {
        List<Integer> wordIndexes = new ArrayList<Integer>();
        int wordCount = getDatabaseManager().countAllWords();
        String sql;
        // With learnedCount 3 or less, every logged word except wordIndex is taken, possibly more
        // than three, and random dictionary words top the list up to three.
        if (learnedCount <= 3) {
            sql = "select index_word_id from words_log inner join words using(index_word_id) where index_word_id!=" + wordIndex;
            wordIndexes.addAll(DbUtil.queryIntList(getDatabaseManager().getDatabase(), sql));
            while (wordIndexes.size() < 3) {
                sql = "select index_word_id from words where index_word_id!=" + wordIndex
                        + " limit " + randomInt(wordCount - 1) + ",1";
                int docId = DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
                if (docId > 0 && !wordIndexes.contains(docId)) {
                    wordIndexes.add(docId);
                }
            }
        } else {
            // Otherwise random logged words are drawn by an offset below learnedCount, and repeats
            // are skipped.
            while (wordIndexes.size() < 3) {
                sql = "select index_word_id from words_log inner join words using(index_word_id) where index_word_id!=" + wordIndex
                        + " order by fm_change_time desc limit " + randomInt(learnedCount) + ",1";
                int docId = DbUtil.queryInt(getDatabaseManager().getDatabase(), sql);
                if (docId > 0 && !wordIndexes.contains(docId)) {
                    wordIndexes.add(docId);
                }
            }
        }
        sql = "select replace(senses_senior,'#n','  ') from words where index_word_id in (" + DbUtil.joinStrings(wordIndexes) + ")";
        return DbUtil.queryStringList(getDatabaseManager().getDatabase(), sql);
    }

    public WordRootInfo getWordRoot(int rootId) {
        // Returns null when the root is missing; with several rows the last one wins.
        String sql = "select * from word_root_info where root_id=" + rootId;
        WordRootInfo wordRootInfo = null;
        Cursor cursor = getDatabaseManager().getDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            wordRootInfo = new WordRootInfo(cursor.getInt(cursor.getColumnIndex("root_id")),
                    cursor.getString(cursor.getColumnIndex("root")),
                    cursor.getString(cursor.getColumnIndex("full_sense")),
                    cursor.getString(cursor.getColumnIndex("memory"))
            );
        }
        cursor.close();
        return wordRootInfo;
    }

    /**
     * 词根
     */
    public WordRoot getWordRootRelation(final int indexWordId) {
        // Prefers relation rows at the current level, then any rows for the word, and returns null
        // when there are none. rootId comes from the last row read, while select_same_root, a
        // comma list of ids, is taken only from a row at the current level.
        int sqlLevel = LevelManager.INSTANCE.getLevel().getCode();

        String sql = "select * from word_root_relation where index_word_id=" + indexWordId
                + " and book_level=" + sqlLevel;
        Cursor cursor = getDatabaseManager().getDatabase().rawQuery(sql, null);
        if (cursor.isAfterLast()) {
            cursor.close();
            sql = "select * from word_root_relation where index_word_id=" + indexWordId;
            cursor = getDatabaseManager().getDatabase().rawQuery(sql, null);
            if (cursor.isAfterLast()) {
                cursor.close();
                return null;
            }
        }

        int rootId = -1;
        String selectSameRoot = null;
        while (cursor.moveToNext()) {
            if (sqlLevel == cursor.getInt(cursor.getColumnIndex("book_level"))) {
                selectSameRoot = cursor.getString(cursor.getColumnIndex("select_same_root"));
            }
            rootId = cursor.getInt(cursor.getColumnIndex("root_id"));
        }
        cursor.close();

        WordRootInfo rootInfo = getWordRoot(rootId);
        List<SameRootWord> sameWordList = new ArrayList<>();
        // The listed same-root words are loaded with their root-type mnemonic and put back into
        // the list's order.
        if (!TextUtils.isEmpty(selectSameRoot)) {
            sql = "select * from words left join word_mnemonic"
                    + " on words.index_word_id=word_mnemonic.index_word_id"
                    + " and " + "mnemonic_type=" + MnemonicType.TYPE_ROOT.getCode()
                    + " where words.index_word_id in "
                    + " (" + selectSameRoot + ")";
            cursor = getDatabaseManager().getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                sameWordList.add(new SameRootWord(new WordBean(cursor, true)
                        , new WordDetail(cursor)));
            }
            cursor.close();

            if (!sameWordList.isEmpty()) {
                List<String> selectSameRootArr = Arrays.asList(selectSameRoot.split(","));
                // Sorted by each id's position in the split list, compared as strings, so an id
                // written with spaces would give -1 and sort first.
                Collections.sort(sameWordList, (o1, o2) -> selectSameRootArr.indexOf(o1.getWord().getWordId() + "") - selectSameRootArr.indexOf(o2.getWord().getWordId() + ""));
            }
        }

        List<SameRootWord> wordList = new ArrayList<>();

        String levelCondition = "";
        // No level filter for TOEFL, OTHER, IELTS, NEWS and BOOKS. Advanced levels allow book
        // levels 3, 4, 5 and 7, CET6 allows 3 to 6, and every other level allows levels up to its
        // own code.
        if (sqlLevel == BookLevel2.TOEFL.getCode() || sqlLevel == BookLevel2.OTHER.getCode()
                || sqlLevel == BookLevel2.IELTS.getCode() || sqlLevel == BookLevel2.NEWS.getCode()
                || sqlLevel == BookLevel2.BOOKS.getCode()) {//这几个方面不过滤难度
        } else if (LevelManager.INSTANCE.isAdvancedLevel()) {
            levelCondition = " and book_level in (3,4,5,7)";
        } else if (sqlLevel == BookLevel2.CET6.getCode()) {
            levelCondition = " and book_level in (3,4,5,6)";
        } else {
            levelCondition = " and book_level<=" + sqlLevel;
        }

        //取同词根单词
        sql = "select distinct words.* , word_mnemonic.* from "
                + "word_root_relation inner join words"
                + " using(index_word_id)" + " left join word_mnemonic"
                + " on words.index_word_id=word_mnemonic.index_word_id"
                + " and " + "mnemonic_type=" + MnemonicType.TYPE_ROOT.getCode()
                + " where word_root_relation.index_word_id!=" + indexWordId
                + " and word_root_relation.root_id=" + rootId
                + (TextUtils.isEmpty(selectSameRoot) ? "" : " and word_root_relation.index_word_id not in (" + selectSameRoot + ")")
                + levelCondition
                + " order by word_root_relation.sort asc";
        // Other words sharing root_id are loaded in their sort order. The ids from
        // select_same_root are left out, so a word does not appear in both lists.
        cursor = getDatabaseManager().getDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            wordList.add(new SameRootWord(new WordBean(cursor, true), new WordDetail(cursor)));
        }
        cursor.close();

        return new WordRoot(rootInfo, sameWordList, wordList);
    }

    // Names the screens use for queries that exist above under other names ------------------

    public int countDueDyWords() {
        // Same value as countDueDyWordsCapped: due phrases capped at calcReviewAmount.
        return countDueDyWordsCapped();
    }

    public int countLowDegreeDyWords() {
        return countDegreeLowDyWords();
    }

    public int countNotStartedDyWords(int dyBookId) {
        return countUnlearnedInDyBook(dyBookId);
    }

    /** Phrases of the book not started yet (no log with a degree above 0). */
    public int getDyNewCount(int dyBookId) {
        return countUnlearnedInDyBook(dyBookId);
    }

    /** Phrases of the book being learned: degree above 0 and below 60. */
    public int getDyLearningCount(int dyBookId) {
        return countInProgressInDyBook(dyBookId);
    }

    /** Phrases of the book to review: degree from 60 to below 99. */
    public int getDyReviewCount(int dyBookId) {
        return countMasteredInDyBook(dyBookId);
    }

    public int getDyTotalCount(int dyBookId) {
        return countDyBookWords(dyBookId);
    }

    /** Phrases of the book that can still be pushed as new ones. */
    public int getDyAvailableCount(int dyBookId) {
        return countUnlearnedInDyBook(dyBookId);
    }

    /** Phrases left for today: the plan's remaining count plus the low-degree ones. */
    public int getDyTodayLearnCount() {
        return getDyWordTaskCount();
    }

    public List<WordBean> getLockScreenWords() {
        // Same tiered list as getTimeLockCandidates, oldest time_lock first.
        return getTimeLockCandidates();
    }

    public void updateTimeLock(WordBean wordBean) {
        updateWordTimeLock(wordBean);
    }

    /** Ids in the order of getPagedReviewWords (degree_fm 10, sense_degree_fm above 0). */
    public List<Integer> getMediumReviewIds() {
        return getReviewWordIds();
    }

    /** Ids in the order of getPagedFamiliarWords (degree_fm 20, sense_degree_fm below 1000). */
    public List<Integer> getMasteredIds() {
        return getUnfamiliarIds();
    }

    /** Class books are stored like the special books (level 9991). */
    public void saveCustomBookList(List<CustomBook> books) {
        updateCustomBooks(books);
    }

    public int getPunchDays() {
        return countPunchOutDays();
    }

    /** Words done as too easy: degree_fm 20 and sense_degree_fm 1000 or more. */
    public int getBeatenCount() {
        return getDatabaseManager().countHighSenseWords();
    }

    /** Words being learned: degree_fm 10 and sense_degree_fm from 1 to 59. */
    public int getNewWordCount() {
        return countLearningWords();
    }

    /** Familiar words: degree_fm 20 and sense_degree_fm below 1000. */
    public int getFamiliarCount() {
        return countLowSenseWords();
    }

    /** Stat upload "wordTooEasyCount": see getBeatenCount. */
    public int getWordCountLimit() {
        return getBeatenCount();
    }

    /** Stat upload "wordFamiliarCount": see getFamiliarCount. */
    public int getWordCountFromDb() {
        return getFamiliarCount();
    }

    /** Stat upload "wordLearningCount": see getNewWordCount. */
    public int countUnfamiliarSenseLow() {
        return getNewWordCount();
    }

    /** Stat upload "wordUnlearnCount": degree_fm 10 words with sense_degree_fm below 20. */
    public int getDbCountN() {
        return countUnfamiliarWords(10);
    }

    /** Words of the book at this index not learned yet: its word count minus the known ones. */
    public int countUnlearnedInBook(int bookIndex) {
        return getDatabaseManager().countRemainingInBook(bookIndex);
    }

    public int getUnlearnedCount(int bookIndex) {
        return countUnlearnedInBook(bookIndex);
    }

    public int getUnlearnCount(int bookIndex) {
        return countUnlearnedInBook(bookIndex);
    }

    public int getDbO(int bookIndex) {
        return countUnlearnedInBook(bookIndex);
    }

    public void deleteZeroSenseLogs() {
        deleteUnlearnedWordLogs();
    }

    /** Words due for review today (degree_fm 10 and due by the review schedule). */
    public int countTodayReviewCandidates() {
        return countDueReviewWords();
    }

    public void markWordMastered(WordBean wordBean, int days) {
        setWordFamiliar(wordBean, days);
    }

    public WordBean getWordById(int wordId) {
        return getWordByIndex(wordId);
    }

    /** Home stats: degrees 1-4 are the learning sense levels and the last one familiar words; one past it is too easy. */
    public static final int[] DEGREES = {0, 1, 2, 3, 4, 5};

    /**
     * Only DEGREES.length is used here: 5 gives getFamiliarCount, 6 gives getBeatenCount, and any
     * other value goes to countWordsBySenseLevel.
     */
    public int getWordCount(int degree) {
        if (degree == DEGREES.length - 1) return getFamiliarCount();
        if (degree == DEGREES.length) return getBeatenCount();
        return countWordsBySenseLevel(degree);
    }

    public int getDatabaseCountR(int senseLevel) {
        return countWordsBySenseLevel(senseLevel);
    }

    public int countByBookValue(int bookId) {
        return getWordCountByBook(bookId);
    }

    public Book getBook(int bookIndex) {
        return getBookInfo(bookIndex);
    }

    public kotlin.Pair<List<Integer>, Boolean> getKaoyanExpandWordIds(KaoyanExpandRange range) {
        return getTodayWordIds(range);
    }

    public List<String> getStudyingDates(WordBean.WordStatus type, int bookIndex, boolean isUs) {
        return getAudioDates(type, bookIndex, isUs);
    }

    /** Word logs whose familiarity changed at or after this time (epoch seconds). */
    public int countChangedSince(int time) {
        // The cutoff is passed as a bind argument; an empty cursor gives 0.
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(),
                "select count(1) from words_log where fm_change_time>=?", String.valueOf(time));
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /** Days with study time recorded in words_statistics. */
    public int getStudyDayCount() {
        // Counts the words_statistics rows whose time_total is above 0.
        return DbUtil.queryInt(getDatabaseManager().getDatabase(),
                "select count(1) from words_statistics where time_total>0");
    }

    /**
     * The book's word count, raised to its unlearned count when that is larger, so that
     * unlearned/total never exceeds 1.
     */
    public int countDueCappedByBook(int bookIndex) {
        return Math.max(countBookWords(bookIndex), countUnlearnedInBook(bookIndex));
    }

    /** The phrase's explanation rows, kept as the example text of dyword_example. */
    public ExampleSentence getDyWordExplain(int dyWordId) {
        return getDyWordExample(dyWordId);
    }

    /** Words the user collected (word_sign.search_sign=1), as listed by getSearchedWordIds. */
    public int getLikeWordCount() {
        return DbUtil.queryInt(getDatabaseManager().getDatabase(),
                "select count(*) from word_sign inner join words using(index_word_id) where search_sign=1");
    }

    /** Up to 100 words at random, for the boss game's questions. */
    public List<WordBean> loadWordItems() {
        return getDatabaseManager().queryWordItemsDetailed("select * from words order by random() limit 100", true);
    }

    /**
     * A word at random from the books of the arena field (word_book.level equal to the field), or
     * from all words when those books hold none; the player's level picks no other words.
     */
    public WordBean getRandomWordItem(int field, int level) {
        WordBean word = queryOneWord("select * from words where index_word_id in (select index_word_id from words_levels"
                + " inner join word_book using(book_id) where word_book.level=?) order by random() limit 1", String.valueOf(field));
        // Falls back to a random word from the whole table when no word is listed under a book of
        // that field.
        return word != null ? word : queryOneWord("select * from words order by random() limit 1");
    }

    /**
     * Closes the cursor in the finally block, even when building the bean throws; an empty result
     * gives null.
     */
    private WordBean queryOneWord(String sql, String... params) {
        Cursor cursor = DbUtil.rawQuery(getDatabaseManager().getDatabase(), sql, params);
        try {
            return cursor.moveToNext() ? new WordBean(cursor, true) : null;
        } finally {
            cursor.close();
        }
    }

    /** Marks the words answered wrong in a game (word_sign.game, with the time), adding their rows where missing. */
    public void saveWrongs(List<Integer> wordIds) {
        // Updates first and inserts only when no row was updated; index_word_id is added to the
        // values for the insert only. Everything runs in one transaction, which is marked
        // successful only after the last word, so an exception leaves it unmarked when
        // endTransaction runs.
        SQLiteDatabase db = getDatabaseManager().getDatabase();
        db.beginTransaction();
        try {
            for (Integer wordId : wordIds) {
                ContentValues values = new ContentValues();
                values.put("game", 1);
                values.put("game_time", DateUtil.getCurrentEpochSeconds());
                if (db.update("word_sign", values, "index_word_id=?", new Object[]{wordId}) == 0) {
                    values.put("index_word_id", wordId);
                    db.insert("word_sign", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
