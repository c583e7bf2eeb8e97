/*
 * Moves the schema from version 36 to 37; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration36To37 extends BaseMigration {
    public  Migration36To37() {
        super(36, 37);
    }
    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }
}
