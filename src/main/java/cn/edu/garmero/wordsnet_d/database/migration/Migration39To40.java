/*
 * Moves the schema from version 39 to 40; migrate only runs the inherited base migrate and adds no
 * SQL.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration39To40 extends BaseMigration {
    public  Migration39To40() {
        super(39, 40);
    }
    @Override
    public void migrate(SQLiteDatabase db) {
        super.migrate(db);
    }
}
