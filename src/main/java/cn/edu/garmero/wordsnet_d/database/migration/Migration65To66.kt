/*
 * Upgrades from 65 to 66: words_statistics gains detail, user_word_note gains time, and
 * user_search_word_log is created keyed by index_word_id. The parameter is nullable here. On null
 * it still goes to the base migrate, but no SQL runs.
 */
package cn.edu.garmero.wordsnet_d.database.migration

import com.tencent.wcdb.database.SQLiteDatabase

class Migration65To66 : BaseMigration(65, 66) {
    override fun migrate(database: SQLiteDatabase?) {
        super.migrate(database)
        database?.run {
            beginTransaction()
            try {
            execSQL("ALTER TABLE words_statistics ADD detail TEXT")
            execSQL("ALTER TABLE user_word_note ADD time INTEGER")
            execSQL("""
                CREATE TABLE "user_search_word_log" (
                	 "index_word_id" INTEGER NOT NULL,
                	 "time" INTEGER,
                	PRIMARY KEY("index_word_id")
                )
            """)
            setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
    }
}
