/*
 * Moves the schema from version 30 to 31; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration30To31 extends BaseMigration {
    public  Migration30To31() {
        super(30, 31);
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }
}
