// Stand-in for WCDB (com.tencent.wcdb), whose native library cannot load here: the WCDB database
// handle, handing every call on to android.database.sqlite.SQLiteDatabase (real SQLite under
// Robolectric). The password and cipher settings are accepted and not applied, and SQLCipher
// pragmas (PRAGMA key / rekey / cipher_*) are accepted and skipped.
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.DatabaseErrorHandler;

import java.io.Closeable;
import java.util.Locale;

public final class SQLiteDatabase implements Closeable {
    public static final int CREATE_IF_NECESSARY = 0x10000000;

    public static final int CONFLICT_REPLACE = 5;

    /** WCDB's cursor factory type; the stand-in always builds its own cursors, so a factory is ignored. */
    public interface CursorFactory {
    }

    private android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase() {
    }

    /** Opens the file at path with Android's SQLite; the password and cipher are not applied. */
    public static SQLiteDatabase openDatabase(String path, byte[] password, SQLiteCipherSpec cipher,
                                              CursorFactory factory, int flags, DatabaseErrorHandler errorHandler) {
        final SQLiteDatabase wrapper = new SQLiteDatabase();
        android.database.DatabaseErrorHandler androidHandler = null;
        if (errorHandler != null) {
            androidHandler = corrupted -> errorHandler.onCorruption(wrapper);
        }
        wrapper.db = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags, androidHandler);
        return wrapper;
    }

    private static boolean isCipherPragma(String sql) {
        String s = sql.trim().toLowerCase(Locale.ROOT);
        if (!s.startsWith("pragma")) return false;
        s = s.substring(6).trim();
        return s.startsWith("cipher") || s.startsWith("key") || s.startsWith("rekey");
    }

    public void execSQL(String sql) {
        if (isCipherPragma(sql)) return;
        db.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new WcdbCursor(db.rawQuery(sql, selectionArgs));
    }

    private static String[] toStrings(Object[] args) {
        if (args == null) return null;
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            out[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        return out;
    }

    public Cursor query(String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return new WcdbCursor(db.query(table, columns, selection, toStrings(selectionArgs), groupBy, having, orderBy));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, Object[] whereArgs) {
        return db.update(table, values, whereClause, toStrings(whereArgs));
    }

    public int delete(String table, String whereClause, Object[] whereArgs) {
        return db.delete(table, whereClause, toStrings(whereArgs));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public String getPath() {
        return db.getPath();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    @Override
    public void close() {
        db.close();
    }

    /** Every cursor the stand-in hands out is a WCDB Cursor over Android's cursor. */
    private static final class WcdbCursor extends CursorWrapper implements Cursor {
        WcdbCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
