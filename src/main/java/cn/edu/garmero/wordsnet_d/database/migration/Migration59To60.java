/*
 * Moves the schema from version 59 to 60; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration59To60 extends BaseMigration {
    public  Migration59To60() {
        super(59, 60);
    }
    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }

}
