/*
 * Moves the schema from version 55 to 56; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration55To56 extends BaseMigration {
    public  Migration55To56() {
        super(55, 56);
    }
    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }
}
