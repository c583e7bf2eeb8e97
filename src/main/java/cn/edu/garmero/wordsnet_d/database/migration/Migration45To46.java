/*
 * Moves the schema from version 45 to 46; migrate only runs the inherited base migrate and adds no
 * SQL.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration45To46 extends BaseMigration {
    public  Migration45To46() {
        super(45, 46);
    }
    @Override
    public void migrate(SQLiteDatabase db) {
        super.migrate(db);
    }
}
