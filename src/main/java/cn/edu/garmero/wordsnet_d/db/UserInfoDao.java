package cn.edu.garmero.wordsnet_d.db;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.bean.book.BookCategory;
import cn.edu.garmero.wordsnet_d.bean.review.WordBook;
import cn.edu.garmero.wordsnet_d.database.WordDao;

import java.util.List;

/**
 * The user's study data in the words database, as the older screens ask for it; the queries are
 * database.WordDao's.
 */
public class UserInfoDao {
    private static UserInfoDao instance;

    public static synchronized UserInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoDao();
        }
        return instance;
    }

    public List<BookCategory> getDYCategories() {
        return WordDao.getInstance().getDyBookCategories();
    }

    public int getDYCategoryCount(int categoryId) {
        return WordDao.getInstance().countDyBooksInCategory(categoryId);
    }

    public List<WordBook> getDYBooks(int categoryId) {
        return WordDao.getInstance().getDyBooksInCategory(categoryId);
    }

    public int getDYBookItemCount(int bookId) {
        return WordDao.getInstance().countDyBookWords(bookId);
    }
}
