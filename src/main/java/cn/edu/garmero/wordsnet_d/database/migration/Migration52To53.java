/*
 * Migration step from schema version 52 to 53 that adds no work beyond BaseMigration.migrate.
 */
package cn.edu.garmero.wordsnet_d.database.migration;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 数据库迁移：52 -> 53。
 */
public class Migration52To53 extends BaseMigration {

    public Migration52To53() {
        super(52, 53);
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        super.migrate(database);
    }
}
