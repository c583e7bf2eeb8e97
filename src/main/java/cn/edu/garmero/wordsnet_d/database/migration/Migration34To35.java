/*
 * Moves the schema from version 34 to 35; migrate only runs the inherited base migrate and adds no
 * SQL.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration34To35 extends BaseMigration {
    public  Migration34To35() {
        super(34, 35);
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        super.migrate(db);
    }
}
