/*
 * Moves the schema from version 56 to 57; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration56To57 extends BaseMigration {
    public  Migration56To57() {
        super(56, 57);
    }
    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }
}
