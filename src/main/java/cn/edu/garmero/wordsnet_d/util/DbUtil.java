/*
 * Static SQL helpers that send each query or statement to the given database or, when that
 * database is null, to DBProvider's selection methods. The scalar and list helpers all open a
 * cursor through rawQuery, read only column 0 and close the cursor in a finally block.
 * runInTransaction wraps a callback between begin and end and marks the transaction successful
 * only when the callback returns normally.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.database.Cursor;

import cn.edu.garmero.wordsnet_d.data.CursorParser;
import cn.edu.garmero.wordsnet_d.data.ResultCallback;
import cn.edu.garmero.wordsnet_d.provider.DBProvider;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.umeng.umcrash.UMCrash;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DbUtil {

    /**
     * 使用database查询，并且在查询结束后关闭Cursor游标，返回解析后的结果
     */
    public static Object queryWithCallback(SQLiteDatabase db, String sql, CursorParser parser) {
        // The cursor is closed even if parsing throws, so the parser's result must not keep a
        // reference to the cursor.
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql);
            return parser.parseCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns false only when onSuccess throws an Exception; setTransactionSuccessful is then
     * skipped, so endTransaction rolls the work back. An Error from onSuccess, or an exception
     * from onError, lands in the outer catch: the work is rolled back and result stays true.
     */
    public static boolean runInTransaction(SQLiteDatabase db, ResultCallback callback) {
        boolean result = true;
        db.beginTransaction();
        try {
            try {
                callback.onSuccess();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                callback.onError(e);
                result = false;
            }
        } catch (Throwable t) {
            // 其他异常不向外抛出，事务照常结束
        }
        // Runs after both catches, so every path that began the transaction also ends it.
        db.endTransaction();
        return result;
    }

    public static String joinStrings(List list) {
        // Joins with a bare comma, e.g. [1, 2, 3] gives "1,2,3", the form an SQL IN list needs.
        return StringUtils.join(list, ",");
    }

    public static void execSql(SQLiteDatabase db, String sql) {
        // A null database routes the statement through DBProvider instead of executing it
        // directly.
        if (db == null) {
            DBProvider.updateBySelection(sql);
        } else {
            db.execSQL(sql);
        }
    }

    public static int execSqlSafely(SQLiteDatabase db, String sql) {
        // Returns 1 on success, or -1 after printing the exception and logging it to the crash
        // reporter under tag "sql"; exceptions never reach the caller.
        int codeRes = 1;
        try {
            execSql(db, sql);
        } catch (Exception e) {
            e.printStackTrace();
            UMCrash.generateCustomLog(e, "sql");
            codeRes = -1;
        }
        return codeRes;
    }

    public static Cursor rawQuery(SQLiteDatabase db, String sql, String... params) {
        // With a null database the same SQL and bind params go to DBProvider; otherwise params
        // bind positionally to the "?" placeholders.
        if (db == null) {
            return DBProvider.queryBySelection(sql, params);
        }
        return db.rawQuery(sql, params);
    }

    public static int queryInt(SQLiteDatabase db, String sql) {
        // 0 is returned both for an empty result and for a first row holding 0, so callers cannot
        // tell these apart.
        int res = 0;
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql);
            if (cursor.moveToNext()) {
                res = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    public static ArrayList<Integer> queryIntList(SQLiteDatabase db, String sql) {
        ArrayList<Integer> res = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql);
            while (cursor.moveToNext()) {
                res.add(cursor.getInt(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    public static long queryLong(SQLiteDatabase db, String sql) {
        long result = 0;
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql);
            if (cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static ArrayList<Long> queryLongList(SQLiteDatabase db, String sql) {
        ArrayList<Long> res = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql);
            while (cursor.moveToNext()) {
                res.add(cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    public static ArrayList<String> queryStringList(SQLiteDatabase db, String sql) {
        ArrayList<String> res = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(db, sql);
            while (cursor.moveToNext()) {
                res.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // 转义单引号，避免拼接出错误或被注入的SQL
        String sql = "select count(*) from sqlite_master where type='table' and name ='" + tableName.replace("'", "''") + "'";
        // count(*) always yields one row, so queryInt returns the match count; e.g. a name "o'k"
        // is written into the literal as 'o''k'.
        return queryInt(db, sql) > 0;
    }
}
