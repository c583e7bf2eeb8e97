/*
 * Moves the schema from version 50 to 51. It drops both mnemonic tables and recreates
 * user_word_mnemonic with a new layout, then creates the note, review and click-event tables if
 * they are missing.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class Migration50To51 extends BaseMigration {
    public Migration50To51(){
        super(50 , 51);
    }

    /**
     * Dropping user_word_mnemonic before recreating it discards its rows, so the new layout
     * applies even when the table existed. user_word_review is keyed by (index_word_id, model),
     * allowing one time per word per model. user_word_click_event has no primary key, so each
     * click becomes its own row.
     */
    @Override
    public void migrate(SQLiteDatabase database){
        super.migrate(database);
        // 删除原来的助记表
        database.execSQL("DROP TABLE IF EXISTS word_mnemonic");
        // 删除原来的助记表
        database.execSQL("DROP TABLE IF EXISTS user_word_mnemonic");
        // 新建助记表
        database.execSQL("CREATE TABLE IF NOT EXISTS user_word_mnemonic ( " +
                "index_word_id INTEGER NOT NULL, " +
                "mnemonic_id INTEGER NOT NULL, " +
                "sw INTEGER," +
                "PRIMARY KEY(index_word_id))");
        // 新增note表
        database.execSQL("CREATE TABLE IF NOT EXISTS user_word_note ( " +
                "index_word_id INTEGER NOT NULL, " +
                "note TEXT," +
                "PRIMARY KEY(index_word_id))");
        // 新增user_word_review表
        database.execSQL("CREATE TABLE IF NOT EXISTS user_word_review ( " +
                "index_word_id INTEGER NOT NULL, " +
                "model INTEGER NOT NULL, " +
                "time INTEGER," +
                "PRIMARY KEY(index_word_id,model))");
        // 新增点击历史表
        database.execSQL("CREATE TABLE IF NOT EXISTS user_word_click_event ( " +
                "index_word_id INTEGER NOT NULL, " +
                "time INTEGER NOT NULL, " +
                "stage TEXT, " +
                "mode INTEGER, " +
                "btn_type INTEGER, " +
                "mne_type INTEGER)");
    }


}
