/*
 * Moves the schema from version 47 to 48 by adding seven INTEGER columns with default 0 to
 * words_log and seven more to words_statistics. Each table's columns are added inside their own
 * begin/end transaction pair.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class Migration47To48 extends BaseMigration {
    public Migration47To48(){
        super(47 , 48);
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);

        String[] log_columns = new String[]{
                "old_fm",
                "know_count",
                "unknow_count",
                "too_easy_count",
                "last_know_time",
                "last_unknow_time",
                "last_too_easy_time"
        };
        // setTransactionSuccessful is reached only when every ALTER succeeds; otherwise
        // endTransaction in the finally block rolls back and the exception propagates, so the
        // words_statistics block never runs.
        database.beginTransaction();
        try {
            for (int i = 0; i < log_columns.length; i++) {
                // The column names come from the fixed array, giving for example "ALTER TABLE
                // words_log ADD old_fm INTEGER DEFAULT 0".
                String sql = "ALTER TABLE words_log ADD "
                        + log_columns[i]
                        + " INTEGER DEFAULT 0";
                database.execSQL(sql);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        String[] statistics_columns = new String[]{
                "new_know_count",
                "new_unknow_count",
                "new_too_easy_count",
                "review_know_count",
                "review_unknow_count",
                "review_too_easy_count",
                "can_review_sum"
        };
        // This second transaction starts only after the words_log block has finished without
        // throwing.
        database.beginTransaction();
        try {
            for (int i = 0; i < statistics_columns.length; i++) {
                String sql = "ALTER TABLE words_statistics ADD "
                        + statistics_columns[i]
                        + " INTEGER DEFAULT 0";
                database.execSQL(sql);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
