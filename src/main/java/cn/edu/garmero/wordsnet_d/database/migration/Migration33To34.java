/*
 * Moves the schema from version 33 to 34 by adding three columns to words_statistics and creating
 * review_spell_log; unlike most steps it does not call the base migrate.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class Migration33To34 extends BaseMigration {
    public Migration33To34(){
        super(33 , 34);
    }
    @Override
    public void migrate(SQLiteDatabase database) {
        // ADD has no existence guard, so this step assumes the three columns are absent.
        database.execSQL("ALTER TABLE words_statistics ADD word_num_too_easy INTEGER DEFAULT 0");
        // SQLite fills existing rows with the default, so rows from before this step read -1 here
        // rather than 0.
        database.execSQL("ALTER TABLE words_statistics ADD test_correct_rate INTEGER DEFAULT -1");
        database.execSQL("ALTER TABLE words_statistics ADD time_test INTEGER DEFAULT 0");
        database.execSQL("CREATE TABLE IF NOT EXISTS review_spell_log (" +
                "index_word_id INTEGER NOT NULL," +
                "spell_count INTEGER DEFAULT 0," +
                "PRIMARY KEY(index_word_id))");
    }
}
