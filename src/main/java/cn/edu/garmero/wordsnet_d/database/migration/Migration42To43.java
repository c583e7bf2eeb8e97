/*
 * Moves the schema from version 42 to 43 by creating user_word_log_simplify, keyed by
 * index_word_id, without calling the base migrate.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class Migration42To43 extends BaseMigration {

    public Migration42To43(){
        super(42 , 43);
    }
    @Override
    public void migrate(SQLiteDatabase database) {
        // There is no IF NOT EXISTS here, so execSQL throws if the table is already present.
        database.execSQL("CREATE TABLE user_word_log_simplify (" +
                "index_word_id INTEGER NOT NULL," +
                "simplify integer," +
                "PRIMARY KEY(index_word_id)" +
                ")");
    }
}
