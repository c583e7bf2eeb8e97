/*
 * Moves the schema from version 54 to 55; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration54To55 extends BaseMigration {
    public  Migration54To55() {
        super(54, 55);
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }
}
