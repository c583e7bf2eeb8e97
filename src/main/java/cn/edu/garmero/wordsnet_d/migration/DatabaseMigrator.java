/*
 * Runs schema upgrades for the app database and can also rebuild it into a fresh file. The
 * constructor registers each step from 28→29 through 65→66 in a MigrationRegistry. migrate records
 * the versions in UserPreferences, asks the registry for a chain of steps and runs them in order
 * on the same connection. copyToNewDatabase is a separate path: it has DatabaseRepairHelper
 * produce a new file, attaches it as schema "new" and copies rows into it in a transaction. It
 * then detaches, closes the old connection and, if nothing failed, calls copyExtraDbToRaw.
 */
package cn.edu.garmero.wordsnet_d.migration;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.data.ResultCallback;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.migration.BaseMigration;
import cn.edu.garmero.wordsnet_d.database.migration.Migration28To29;
import cn.edu.garmero.wordsnet_d.database.migration.Migration29To30;
import cn.edu.garmero.wordsnet_d.database.migration.Migration30To31;
import cn.edu.garmero.wordsnet_d.database.migration.Migration31To32;
import cn.edu.garmero.wordsnet_d.database.migration.Migration32To33;
import cn.edu.garmero.wordsnet_d.database.migration.Migration33To34;
import cn.edu.garmero.wordsnet_d.database.migration.Migration34To35;
import cn.edu.garmero.wordsnet_d.database.migration.Migration35To36;
import cn.edu.garmero.wordsnet_d.database.migration.Migration36To37;
import cn.edu.garmero.wordsnet_d.database.migration.Migration37To38;
import cn.edu.garmero.wordsnet_d.database.migration.Migration38To39;
import cn.edu.garmero.wordsnet_d.database.migration.Migration39To40;
import cn.edu.garmero.wordsnet_d.database.migration.Migration40To41;
import cn.edu.garmero.wordsnet_d.database.migration.Migration41To42;
import cn.edu.garmero.wordsnet_d.database.migration.Migration42To43;
import cn.edu.garmero.wordsnet_d.database.migration.Migration43To44;
import cn.edu.garmero.wordsnet_d.database.migration.Migration44To45;
import cn.edu.garmero.wordsnet_d.database.migration.Migration45To46;
import cn.edu.garmero.wordsnet_d.database.migration.Migration46To47;
import cn.edu.garmero.wordsnet_d.database.migration.Migration47To48;
import cn.edu.garmero.wordsnet_d.database.migration.Migration48To49;
import cn.edu.garmero.wordsnet_d.database.migration.Migration49To50;
import cn.edu.garmero.wordsnet_d.database.migration.Migration50To51;
import cn.edu.garmero.wordsnet_d.database.migration.Migration51To52;
import cn.edu.garmero.wordsnet_d.database.migration.Migration52To53;
import cn.edu.garmero.wordsnet_d.database.migration.Migration53To54;
import cn.edu.garmero.wordsnet_d.database.migration.Migration54To55;
import cn.edu.garmero.wordsnet_d.database.migration.Migration55To56;
import cn.edu.garmero.wordsnet_d.database.migration.Migration56To57;
import cn.edu.garmero.wordsnet_d.database.migration.Migration57To58;
import cn.edu.garmero.wordsnet_d.database.migration.Migration58To59;
import cn.edu.garmero.wordsnet_d.database.migration.Migration59To60;
import cn.edu.garmero.wordsnet_d.database.migration.Migration60To61;
import cn.edu.garmero.wordsnet_d.database.migration.Migration61To62;
import cn.edu.garmero.wordsnet_d.database.migration.Migration62To63;
import cn.edu.garmero.wordsnet_d.database.migration.Migration63To64;
import cn.edu.garmero.wordsnet_d.database.migration.Migration64To65;
import cn.edu.garmero.wordsnet_d.database.migration.Migration65To66;
import cn.edu.garmero.wordsnet_d.database.repair.DatabaseRepairHelper;
import cn.edu.garmero.wordsnet_d.util.DbUtil;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

public class DatabaseMigrator {
    private final Context context;
    /**
     * Filled once in the constructor and only read by migrate; it indexes steps by start and end
     * version.
     */
    private final MigrationRegistry migrationRegistry = new MigrationRegistry();
    public DatabaseMigrator(Context context) {
        this.context = context;
        // The argument order does not affect lookup, because the registry keys steps by version
        // pair. A second step with the same pair would replace the first.
        migrationRegistry.addMigrations(new  Migration28To29(),
                new  Migration29To30(),
                new  Migration30To31(),
                new  Migration31To32(),
                new  Migration32To33(),
                new  Migration33To34(),
                new  Migration34To35(),
                new  Migration35To36(),
                new  Migration36To37(),
                new  Migration37To38(),
                new  Migration38To39(),
                new  Migration39To40(),
                new  Migration40To41(),
                new  Migration41To42(),
                new  Migration42To43(),
                new  Migration43To44(),
                new  Migration44To45(),
                new  Migration45To46(),
                new  Migration46To47(),
                new  Migration47To48(),
                new  Migration48To49(),
                new  Migration49To50(),
                new  Migration50To51(),
                new  Migration51To52(),
                new  Migration52To53(),
                new  Migration53To54(),
                new  Migration54To55(),
                new  Migration55To56(),
                new  Migration56To57(),
                new  Migration57To58(),
                new  Migration58To59(),
                new  Migration59To60(),
                new  Migration60To61(),
                new  Migration61To62(),
                new  Migration62To63(),
                new  Migration63To64(),
                new  Migration64To65(),
                new  Migration65To66());
    }

    /**
     * Reads the column list of tableName from the attached "new" schema and joins the names with
     * commas, e.g. "index_word_id,note". Because the names come from the new file, the copy only
     * targets columns the new schema defines. If the old table lacks any of them, the later SELECT
     * fails.
     */
    private String getColumnNames(SQLiteDatabase db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = (Cursor) DbUtil.rawQuery(db, "PRAGMA " + String.format("%s.table_info( %s )", "new", tableName));
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return TextUtils.join(",", columns);
    }

    private void copyTables(SQLiteDatabase db) {
        for (String tableName : DatabaseRepairHelper.INSTANCE.getAllTableNames()) {
            if (!DbUtil.tableExists(db, tableName)) {
                continue;
            }
            String columnNames = getColumnNames(db, tableName);
            String sql;
            // REPLACE lets old rows overwrite rows with the same key that the new file already
            // holds, where plain INSERT would fail on the conflict. The WHERE clauses limit which
            // old rows are copied.
            switch (tableName) {
                case "review_spell_log":
                    // Formatting with "new" and the table name twice gives REPLACE INTO
                    // new.review_spell_log(cols) SELECT cols FROM review_spell_log.
                    sql = String.format("REPLACE INTO %s.%s(" + columnNames + ") SELECT " + columnNames + " FROM %s", "new", tableName, tableName);
                    break;
                case "word_book":
                    // Only rows with book_id at or above 70000000 are copied; old rows below that
                    // value are not carried over.
                    sql = String.format("INSERT INTO %s.%s(" + columnNames + ") SELECT " + columnNames + " FROM %s where book_id>=70000000", "new", tableName, tableName);
                    break;
                case "words_levels":
                    sql = String.format("INSERT INTO %s.%s(" + columnNames + ") SELECT " + columnNames + " FROM %s where book_id>=70000000", "new", tableName, tableName);
                    break;
                case "word_mnemonic":
                    // Copies only the word_mnemonic rows whose user_type is 1, replacing any row
                    // with the same key in the new file.
                    sql = String.format("REPLACE INTO %s.%s(" + columnNames + ") SELECT " + columnNames + " FROM %s where %s=1", "new", tableName, tableName, "user_type");
                    break;
                default:
                    // A key conflict with a row already in the new file makes execSQL throw.
                    sql = String.format("INSERT INTO %s.%s(" + columnNames + ") SELECT " + columnNames + " FROM %s", "new", tableName, tableName);
                    break;
            }
            db.execSQL(sql);
        }
    }

    /**
     * 将旧数据库中的数据拷贝到新的数据库文件中，
     * 再用新数据库替换原来的数据库
     * @param database 旧数据库
     */
    public void copyToNewDatabase(final SQLiteDatabase database) {
        // 进行数据拷贝
        try {
            // This must succeed before the ATTACH below, which opens new.s3db with
            // DatabaseRepairHelper's key.
            DatabaseRepairHelper.INSTANCE.copyDbFromRaw(context, false);
        } catch (Exception e) {
            // A failed copy keeps the old database in place.
            e.printStackTrace();
            database.close();
            return;
        }
        // 将原来的数据库与新的数据库进行绑定
        // 绑定语句不能放到事务中执行
        database.execSQL("ATTACH DATABASE " + '\''
                + context.getDatabasePath("new.s3db").getPath() + '\''
                + " AS " + "new" + " KEY " + '\''
                + DatabaseRepairHelper.INSTANCE.getDatabaseKey() + '\'');
        // The copies run inside DbUtil's transaction wrapper. Errors passed to onError are printed
        // and keep the old database in place.
        final boolean[] failed = {false};
        // failed is a one-element array because the anonymous callback can only change a local
        // through a holder that is effectively final.
        DbUtil.runInTransaction(database, new ResultCallback() {
            @Override
            public void onSuccess() {
                copyTables(database);
            }

            @Override
            public void onError(Exception error) {
                // Setting this makes the code after detach skip copyExtraDbToRaw.
                failed[0] = true;
                error.printStackTrace();
            }
        });
        // Like ATTACH, DETACH runs outside the transaction, so it comes only after
        // runInTransaction returns.
        database.execSQL("detach new");
        // When the method returns normally, the passed database is closed whether or not the copy
        // worked.
        database.close();
        if (failed[0]) {
            return;
        }
        // This runs only when onError was never called.
        DatabaseRepairHelper.INSTANCE.copyExtraDbToRaw(context);
    }

    /**
     * Equal versions return before UserPreferences is touched. Otherwise both versions and the
     * first-use flag are saved before any step runs, so they stay set even if no path exists or a
     * step throws. Example: old 47 and new 50 run 47→48, 48→49 and 49→50 in that order on the same
     * database.
     */
    public void migrate(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        UserPreferences.setOldDbVersion(oldVersion);
        UserPreferences.setCurDbVersion(newVersion);
        UserPreferences.setFirstTimeUseThisVersion(true);
        List<BaseMigration> migrationList = migrationRegistry.getMigrationPath(oldVersion, newVersion);
        // A null path leaves the schema unchanged, with only a debug log to show it. This happens
        // when there is a gap in the steps, e.g. 20→30 when the steps start at 28, or for any
        // downgrade, since only upward steps are registered.
        if (migrationList == null || migrationList.isEmpty()) {
                Logger.logDebug("===>migrationList空");
                return;
        } else {
            int size = migrationList.size();
            for (int i = 0; i < size; i++) {
                migrationList.get(i).migrate(database);
            }
        }
    }
}
