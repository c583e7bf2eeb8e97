/*
 * Moves the schema from version 28 to 29; migrate only runs the inherited base migrate and adds no
 * SQL.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration28To29 extends BaseMigration {
    public  Migration28To29() {
        super(28, 29);
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        super.migrate(db);
    }
}
