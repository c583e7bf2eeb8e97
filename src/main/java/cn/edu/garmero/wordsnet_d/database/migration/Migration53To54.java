/*
 * Migration step from schema version 53 to 54 that adds no work beyond BaseMigration.migrate.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 数据库迁移：53 -> 54。
 */
public class Migration53To54 extends BaseMigration {

    public Migration53To54() {
        super(53, 54);
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }
}
