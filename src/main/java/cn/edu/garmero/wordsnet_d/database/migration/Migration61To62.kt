/*
 * Upgrades the schema from version 61 to 62: essay_log gains is_collect and log columns, and three
 * tables are created for collected essay sentences, collected essay words and essay notes. After
 * the base migrate call, all five statements run in one transaction, so if any of them fails the
 * whole step is rolled back.
 */
package cn.edu.garmero.wordsnet_d.database.migration

import com.tencent.wcdb.database.SQLiteDatabase

class Migration61To62: BaseMigration(61, 62){
    override fun migrate(database: SQLiteDatabase) {
        super.migrate(database)
        database.beginTransaction()
        try {
        database.execSQL("ALTER TABLE essay_log ADD is_collect INT")
        database.execSQL("ALTER TABLE essay_log ADD log TEXT")
        database.execSQL("""
            CREATE TABLE "user_essay_collect_sentence" (
            	 "sentence_id" INTEGER NOT NULL,
            	 "essay_id" INTEGER,
            	 "category_id" INTEGER,
            	 "time" integer,
            	PRIMARY KEY("sentence_id")
            )
        """)
        database.execSQL("""
            CREATE TABLE "user_essay_collect_word" (
            	 "index_word_id" INTEGER NOT NULL,
            	 "essay_id" INTEGER,
            	 "category_id" INTEGER,
            	 "sentence_id" INTEGER,
            	 "time" integer,
            	PRIMARY KEY("index_word_id")
            )
        """)
        // Notes are keyed by id together with type, so one id can hold a separate note for each
        // type.
        database.execSQL("""
            CREATE TABLE "user_essay_note" (
            	 "id" INTEGER NOT NULL,
            	 "type" integer NOT NULL,
            	 "essay_id" INTEGER,
            	 "category_id" INTEGER,
            	 "note" TEXT,
            	 "time" integer,
            	PRIMARY KEY("id","type")
            )
        """)
        // Reached only when every statement has succeeded; if it is skipped, endTransaction in the
        // finally block rolls back all changes.
        database.setTransactionSuccessful()
        } finally {
        database.endTransaction()
        }
    }
}
