/*
 * Moves the schema from version 60 to 61 by adding digest and tag TEXT columns to essays.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration60To61 extends BaseMigration {
    public  Migration60To61() {
        super(60, 61);
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        super.migrate(db);
        // Both ALTERs share one transaction, so if either throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the pair back.
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE essays ADD digest TEXT");
            db.execSQL("ALTER TABLE essays ADD tag TEXT");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
