/*
 * Moves the schema from version 32 to 33; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration32To33 extends BaseMigration {
    public  Migration32To33() {
        super(32, 33);
    }
    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }

}
