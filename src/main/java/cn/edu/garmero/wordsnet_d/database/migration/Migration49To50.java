/*
 * Moves the schema from version 49 to 50 by creating user_word_note, which holds at most one note
 * per index_word_id.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class Migration49To50 extends BaseMigration {
    public Migration49To50(){
        super(49 , 50);
    }

    @Override
    public void migrate(final SQLiteDatabase database) {
        super.migrate(database);
        // IF NOT EXISTS matters because Migration50To51 issues the same CREATE statement.
        database.execSQL("CREATE TABLE IF NOT EXISTS user_word_note ( " +
                "index_word_id INTEGER NOT NULL, " +
                "note TEXT," +
                "PRIMARY KEY(index_word_id))");
    }
}
