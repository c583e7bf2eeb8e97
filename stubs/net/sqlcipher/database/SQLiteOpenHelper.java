// Stand-in for SQLCipher for Android (net.sqlcipher), whose native library cannot load here: the
// open helper, opening context.getDatabasePath(name) with Android's SQLite and running onCreate /
// onUpgrade / onDowngrade in a transaction as SQLCipher's helper does. The password is not applied.
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.io.File;

public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int newVersion;
    private SQLiteDatabase database;

    /**
     * The factory argument is ignored in this stub, unlike SQLCipher, whose helper opens the
     * database with it.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);
        this.context = context;
        this.name = name;
        this.newVersion = version;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return open();
    }

    /**
     * This stub opens the same writable handle as getWritableDatabase, unlike SQLCipher, which
     * falls back to a read-only open when a writable one fails.
     */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return open();
    }

    private SQLiteDatabase open() {
        if (database != null && database.isOpen()) return database;
        File file = context.getDatabasePath(name);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        int version = db.getVersion();
        if (version != newVersion) {
            db.beginTransaction();
            try {
                if (version == 0) {
                    onCreate(db);
                } else if (version > newVersion) {
                    onDowngrade(db, version, newVersion);
                } else {
                    onUpgrade(db, version, newVersion);
                }
                db.setVersion(newVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        onOpen(db);
        database = db;
        return db;
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) database.close();
        database = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
