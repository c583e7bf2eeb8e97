/*
 * Moves the schema from version 37 to 38 by creating user_review_word_factor, which holds one
 * review_state per index_word_id; it skips the base migrate call.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration37To38 extends BaseMigration {
    public  Migration37To38() {
        super(37, 38);
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS user_review_word_factor(" +
                "index_word_id INTEGER NOT NULL," +
                "review_state integer," +
                "PRIMARY KEY(index_word_id))");
    }
}
