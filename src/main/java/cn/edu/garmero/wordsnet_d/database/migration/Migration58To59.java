/*
 * Moves the schema from version 58 to 59; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class  Migration58To59 extends BaseMigration {
    public  Migration58To59() {
        super(58, 59);
    }
    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }

}
