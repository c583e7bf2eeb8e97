// Stand-in for WCDB (com.tencent.wcdb), whose native library cannot load here: WCDB's open helper,
// opening context.getDatabasePath(name) through the stand-in SQLiteDatabase (Android's SQLite) and
// running onCreate / onUpgrade in a transaction the way Android's helper does (a downgrade throws). The
// password and cipher are handed on and not applied.
package com.tencent.wcdb.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.tencent.wcdb.DatabaseErrorHandler;

import java.io.File;

/**
 * Opens the database once and caches the handle until close; unlike Android's helper, which WCDB's
 * follows, it has no onConfigure, onOpen or onDowngrade hook and no check that throws on a nested
 * getWritableDatabase call from onCreate or onUpgrade.
 */
public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final byte[] password;
    private final SQLiteCipherSpec cipher;
    private final SQLiteDatabase.CursorFactory factory;
    private final int newVersion;
    private final DatabaseErrorHandler errorHandler;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, byte[] password, SQLiteCipherSpec cipher,
                            SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);
        this.context = context;
        this.name = name;
        this.password = password;
        this.cipher = cipher;
        this.factory = factory;
        this.newVersion = version;
        this.errorHandler = errorHandler;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {

        if (database != null && database.isOpen()) {
            return database;
        }
        File file = context.getDatabasePath(name);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), password, cipher, factory,
                SQLiteDatabase.CREATE_IF_NECESSARY, errorHandler);
        int version = db.getVersion();
        if (version != newVersion) {
            db.beginTransaction();
            try {
                if (version == 0) {
                    onCreate(db);
                } else if (version > newVersion) {
                    throw new SQLiteException("Can't downgrade database from version " + version + " to " + newVersion);
                } else {
                    onUpgrade(db, version, newVersion);
                }
                db.setVersion(newVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        return db;
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
