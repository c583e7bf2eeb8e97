/*
 * Moves the schema from version 38 to 39; migrate only runs the inherited base migrate and adds no
 * SQL.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration38To39 extends BaseMigration {
    public  Migration38To39() {
        super(38, 39);
    }
    @Override
    public void migrate(SQLiteDatabase db) {
        super.migrate(db);
    }
}
