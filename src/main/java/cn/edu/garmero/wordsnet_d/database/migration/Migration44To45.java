/*
 * Moves the schema from version 44 to 45; migrate only runs the inherited base migrate and adds no
 * SQL.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration44To45 extends BaseMigration {
    public  Migration44To45() {
        super(44, 45);
    }
    @Override
    public void migrate(SQLiteDatabase db) {
        super.migrate(db);
    }
}
