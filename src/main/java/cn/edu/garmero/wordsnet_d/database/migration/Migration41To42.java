/*
 * Moves the schema from version 41 to 42; its migrate body is empty and does not call the base
 * migrate.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

public class Migration41To42 extends BaseMigration {


    public Migration41To42(){
        super(41 , 42);
    }

    @Override
    public void migrate(final SQLiteDatabase database) {
    }
}
