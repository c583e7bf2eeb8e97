package cn.edu.garmero.wordsnet_d.db;

import android.content.Context;
import android.database.Cursor;

import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.database.WordsDatabase;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.DbUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's study records in the words database (words_log with words), as the older study
 * screens read them: counts for the extra-study hub and the word lists of today's test.
 */
public class UserInfoDao {
    private static UserInfoDao instance;

    public static synchronized UserInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoDao();
        }
        return instance;
    }

    private static int queryCount(String sql, String... args) {
        Cursor cursor = DbUtil.rawQuery(WordsDatabase.getInstance().getDatabase(), sql, args);
        try {
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static List<Integer> parseIds(String ids) {
        List<Integer> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(Integer.parseInt(id.trim()));
            }
        }
        return list;
    }

    private static List<String> queryStrings(String sql, String... args) {
        List<String> list = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(WordsDatabase.getInstance().getDatabase(), sql, args);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    private static List<Integer> queryIds(String sql, String... args) {
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = DbUtil.rawQuery(WordsDatabase.getInstance().getDatabase(), sql, args);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /** Words answered "unknown" today. */
    public int getRecentUnfamiliarCount() {
        return WordDao.getInstance().getRecentUnknownIds().size();
    }

    /** Words handed to this familiar degree for learning that have not been studied yet. */
    public int getLeftNewWordsCount(int familiarDegree) {
        return queryCount("select count(1) from words_log where degree_fm=? and sense_degree_fm=0", familiarDegree + "");
    }

    /** Studied words of this familiar degree whose review is due. */
    public int getReviewCount(int familiarDegree) {
        return queryCount("select count(1) from words inner join words_log using (index_word_id) where degree_fm=? and ("
                + WordDao.getInstance().buildReviewDueCondition() + ")", familiarDegree + "");
    }

    /** Words of the current book that have not been learned. */
    public int getUnlearnedCount() {
        return WordDao.getInstance().countUnlearnedInBook(UserPreferences.getWordBookIndex());
    }

    private static final String TODAY_NEW = " from words_log where degree_fm=10 and sense_degree_fm>0 and time_set=?";

    /** New words taken into learning today and studied: today's test covers them. */
    public int getTodayNewCount() {
        return queryCount("select count(1)" + TODAY_NEW, DateUtil.getTodayDateInt() + "");
    }

    public int getExamWordCount() {
        return getTodayNewCount();
    }

    /** Today's test words that have not been answered yet, in a fixed order. */
    public List<Integer> getExamWordIds() {
        List<Integer> ids = queryIds("select index_word_id" + TODAY_NEW + " order by index_word_id", DateUtil.getTodayDateInt() + "");
        ids.removeAll(parseIds(UserPreferences.getTestedWordIds()));
        return ids;
    }

    public int getExamBookId() {
        return WordDao.getInstance().getBookIdByIndex(UserPreferences.getWordBookIndex());
    }

    public WordBean getWord(int wordId) {
        return WordDao.getInstance().getWordByIndex(wordId);
    }

    /** Three meanings of other words of the book, picked at random, as wrong options. */
    public List<String> getDistractorMeanings(int bookId, int wordId) {
        List<String> meanings = queryStrings("select replace(senses_senior,'#n','  ') from words inner join words_levels using (index_word_id)"
                + " where book_id=? and index_word_id<>? and senses_senior<>'' order by random() limit 3", bookId + "", wordId + "");
        // A book with fewer than four words borrows meanings from the whole dictionary.
        if (meanings.size() < 3) {
            List<String> more = queryStrings("select replace(senses_senior,'#n','  ') from words where index_word_id<>?"
                    + " and senses_senior<>'' order by random() limit 3", wordId + "");
            meanings.addAll(more.subList(0, Math.min(more.size(), 3 - meanings.size())));
        }
        Collections.shuffle(meanings);
        return meanings;
    }

    /** The words answered wrongly in today's test. */
    public ArrayList<WordBean> getWrongWords() {
        ArrayList<WordBean> words = new ArrayList<>();
        for (int id : parseIds(UserPreferences.getWrongWordIds())) {
            WordBean word = getWord(id);
            if (word != null) {
                words.add(word);
            }
        }
        return words;
    }

    public List<cn.edu.garmero.wordsnet_d.bean.book.BookCategory> getDYCategories() {
        return WordDao.getInstance().getDyBookCategories();
    }

    public int getDYCategoryCount(int categoryId) {
        return WordDao.getInstance().countDyBooksInCategory(categoryId);
    }

    public List<cn.edu.garmero.wordsnet_d.bean.review.WordBook> getDYBooks(int categoryId) {
        return WordDao.getInstance().getDyBooksInCategory(categoryId);
    }

    public int getDYBookItemCount(int bookId) {
        return WordDao.getInstance().countDyBookWords(bookId);
    }
}
