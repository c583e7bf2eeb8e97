/*
 * Moves the schema from version 31 to 32 by running the base migrate and then creating
 * words_statistics, one row per date_id, with its counters defaulting to 0.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration31To32 extends BaseMigration {
    public  Migration31To32() {
        super(31, 32);
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
        // IF NOT EXISTS lets this step run on a database that already has the table without
        // throwing.
        database.execSQL("CREATE TABLE IF NOT EXISTS words_statistics (" +
                "date_id INTEGER NOT NULL," +
                "time_total INTEGER NOT NULL DEFAULT 0," +
                "time_detail VARCHAR(100,0)," +
                "word_num_learn INTEGER NOT NULL DEFAULT 0," +
                "word_num_review INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY(date_id))");
    }
}
