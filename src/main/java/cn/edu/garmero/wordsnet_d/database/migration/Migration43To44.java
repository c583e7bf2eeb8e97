/*
 * Moves the schema from version 43 to 44; migrate only runs the inherited base migrate and adds no
 * SQL.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration43To44 extends BaseMigration {
    public  Migration43To44() {
        super(43, 44);
    }
    @Override
    public void migrate(SQLiteDatabase db) {
        super.migrate(db);
    }
}
