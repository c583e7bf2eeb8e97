/*
 * Moves the schema from version 40 to 41; migrate just delegates to the base migrate and issues no
 * SQL of its own.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class Migration40To41 extends BaseMigration {
    public Migration40To41(){
        super(40 , 41);
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }
}
