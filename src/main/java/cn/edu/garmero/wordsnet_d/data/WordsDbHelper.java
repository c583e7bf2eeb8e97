/*
 * Opens the encrypted WCDB database file wordsrec.s3db at schema version 66 and hands all upgrade
 * work to an optional DatabaseMigrator. Creating a fresh database adds nothing to it.
 */
package cn.edu.garmero.wordsnet_d.data;

import android.content.Context;

import cn.edu.garmero.wordsnet_d.migration.DatabaseMigrator;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class WordsDbHelper extends SQLiteOpenHelper {

    private DatabaseMigrator upgradeListener;

    public WordsDbHelper(Context context, byte[] password, SQLiteCipherSpec cipher, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Password and cipher spec come from the caller. The fixed version 66 makes the helper
        // call onUpgrade when a file with a lower version is opened.
        super(context, "wordsrec.s3db", password, cipher, factory, 66, errorHandler);
    }

    public void setUpgradeListener(DatabaseMigrator upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    /**
     * No tables are created here, so a new file is left empty and only stamped with version 66;
     * onUpgrade does not run for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.logUpgrade("oldVersion:" + oldVersion + "==>newVersion:" + newVersion);

        // Without a listener the upgrade is only logged, yet the open helper still records the new
        // version afterwards.
        if (upgradeListener != null)
            upgradeListener.migrate(db, oldVersion, newVersion);

    }
}
