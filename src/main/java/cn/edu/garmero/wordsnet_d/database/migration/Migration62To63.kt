/*
 * Upgrades from 62 to 63 by creating the user_ad_action table keyed by id; its single statement
 * runs without an explicit transaction.
 */
package cn.edu.garmero.wordsnet_d.database.migration

import com.tencent.wcdb.database.SQLiteDatabase

class Migration62To63 : BaseMigration(62, 63) {
    override fun migrate(database: SQLiteDatabase) {
        super.migrate(database)
        database.execSQL("""
            CREATE TABLE "user_ad_action" (
	            "id" INTEGER NOT NULL,
	            "update_time" integer,
	            "action" integer,
	            PRIMARY KEY("id")
            )
        """)
    }
}
