/*
 * Moves the schema from version 46 to 47; migrate only runs the inherited base migrate and adds no
 * SQL.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration46To47 extends BaseMigration {
    public  Migration46To47() {
        super(46, 47);
    }
    @Override
    public void migrate(SQLiteDatabase db) {
        super.migrate(db);
    }

}
