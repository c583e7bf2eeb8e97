/*
 * Moves the schema from version 57 to 58; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration57To58 extends BaseMigration {
    public  Migration57To58() {
        super(57, 58);
    }
    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }
}
