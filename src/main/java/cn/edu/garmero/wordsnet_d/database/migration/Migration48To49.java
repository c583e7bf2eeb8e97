/*
 * Moves the schema from version 48 to 49; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration48To49 extends BaseMigration {
    public  Migration48To49() {
        super(48, 49);
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }
}
