/*
 * Upgrades from 63 to 64 by adding correct_rate and category_id to essay_log inside one
 * transaction, so either both columns are added or neither is.
 */
package cn.edu.garmero.wordsnet_d.database.migration

import com.tencent.wcdb.database.SQLiteDatabase

class Migration63To64: BaseMigration(63, 64) {
    override fun migrate(database: SQLiteDatabase) {
        super.migrate(database)
        database.beginTransaction()
        try {
            database.execSQL("ALTER TABLE essay_log ADD correct_rate INTEGER")
            database.execSQL("ALTER TABLE essay_log ADD category_id INTEGER")
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
