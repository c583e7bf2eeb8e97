package cn.edu.garmero.wordsnet_d.database.migration;

import cn.edu.garmero.wordsnet_d.util.Logger;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * One schema step from startVersion to endVersion. The base step changes nothing in the schema; it
 * only logs the step. Subclasses call super.migrate and then apply their changes. The version
 * number itself is written by the open helper after onUpgrade.
 */
public class BaseMigration {
    private final int startVersion;
    private final int endVersion;

    public BaseMigration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    public int getStartVersion() {
        return startVersion;
    }

    public int getEndVersion() {
        return endVersion;
    }

    public void migrate(SQLiteDatabase database) {
        Logger.logUpgrade("migrate " + startVersion + "==>" + endVersion);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + startVersion + "->" + endVersion + ")";
    }
}
