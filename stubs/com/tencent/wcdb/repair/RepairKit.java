// Stand-in for WCDB's repair kit (com.tencent.wcdb.repair), whose native code cannot load here.
// It salvages what Android's SQLite can still read from the damaged file: the source is opened
// read-only, and each readable row of each table (the tables named in the MasterInfo, or else all
// tables) is copied into the output database with INSERT OR REPLACE. The key and cipher are not
// applied. MasterInfo keeps the schema rows of sqlite_master in a small file beside the database.
package com.tencent.wcdb.repair;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RepairKit {
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = -1;

    /** Called for each salvaged row; a row is copied when the answer is RESULT_OK, else skipped. */
    public interface Callback {
        int onProgress(String table, int root, Cursor cursor);
    }

    /** Schema backup: the type, name, tbl_name and sql columns of sqlite_master. */
    public static class MasterInfo {
        final List<String[]> entries;
        final Set<String> tables;

        MasterInfo(List<String[]> entries, Set<String> tables) {
            this.entries = entries;
            this.tables = tables;
        }

        /** Writes the schema of db to path; the key is not applied. Returns false when the file can't be written. */
        public static boolean save(SQLiteDatabase db, String path, byte[] key) {
            List<String[]> rows = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT type, name, tbl_name, sql FROM sqlite_master", (String[]) null)) {
                while (c.moveToNext()) {
                    rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
                }
            }
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
                out.writeInt(rows.size());
                for (String[] row : rows) {
                    for (String v : row) {
                        out.writeBoolean(v != null);
                        if (v != null) out.writeUTF(v);
                    }
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** Reads a backup written by save, keeping only the entries of the given tables (all when null). */
        public static MasterInfo load(String path, byte[] key, String[] tables) {
            List<String[]> rows = new ArrayList<>();
            Set<String> wanted = tables == null ? null : new HashSet<>(Arrays.asList(tables));
            try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    String[] row = new String[4];
                    for (int j = 0; j < 4; j++) {
                        row[j] = in.readBoolean() ? in.readUTF() : null;
                    }
                    if (wanted == null || wanted.contains(row[2])) rows.add(row);
                }
            } catch (IOException e) {
                throw new SQLiteException("Cannot create MasterInfo.", e);
            }
            return new MasterInfo(rows, wanted);
        }
    }

    private final android.database.sqlite.SQLiteDatabase source;
    private final MasterInfo masterInfo;
    private Callback callback;

    public RepairKit(String path, byte[] key, SQLiteCipherSpec cipherSpec, MasterInfo master) {
        if (path == null) throw new IllegalArgumentException();
        // A no-op corruption handler: Android's default one would delete the file being salvaged.
        source = android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY
                        | android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS,
                dbObj -> { });
        masterInfo = master;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Copies the readable rows into db. Returns RESULT_OK, or RESULT_FAILED when
     * nothing could be read or db cannot be written (for example when it was opened read-only).
     */
    public int output(SQLiteDatabase db, int flags) { // no flag is applied: the app passes none
        try {
            return copyInto(db);
        } catch (RuntimeException e) {
            return RESULT_FAILED;
        }
    }

    private int copyInto(SQLiteDatabase db) {
        Set<String> tables = new LinkedHashSet<>();
        if (masterInfo != null) {
            for (String[] e : masterInfo.entries) {
                if ("table".equals(e[0])) tables.add(e[1]);
            }
            if (masterInfo.tables != null) tables.addAll(masterInfo.tables);
        } else {
            try (Cursor c = source.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'", null)) {
                while (c.moveToNext()) tables.add(c.getString(0));
            } catch (RuntimeException e) {
                return RESULT_FAILED;
            }
        }
        if (masterInfo != null) {
            for (String[] e : masterInfo.entries) {
                if ("table".equals(e[0]) && e[3] != null && !tableExists(db, e[1])) {
                    db.execSQL(e[3]);
                }
            }
        }
        int copied = 0;
        int failures = 0;
        db.beginTransaction();
        try {
            for (String table : tables) {
                if (!tableExists(db, table)) continue;
                try (Cursor c = source.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null)) {
                    int row = 0;
                    while (c.moveToNext()) {
                        if (callback != null && callback.onProgress(table, row++, c) != RESULT_OK) continue;
                        db.insertWithOnConflict(table, null, toValues(c), SQLiteDatabase.CONFLICT_REPLACE);
                        copied++;
                    }
                } catch (RuntimeException e) {
                    // The rest of this table is unreadable; go on with the next one.
                    failures++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return (copied > 0 || failures == 0) ? RESULT_OK : RESULT_FAILED;
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return c.moveToFirst();
        }
    }

    private static ContentValues toValues(Cursor c) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < c.getColumnCount(); i++) {
            String name = c.getColumnName(i);
            switch (c.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(name);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(name, c.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, c.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(name, c.getBlob(i));
                    break;
                default:
                    values.put(name, c.getString(i));
            }
        }
        return values;
    }

    public void release() {
        if (source.isOpen()) source.close();
    }
}
