/*
 * Opens the encrypted word database and decides whether setup must run. If the file is missing or
 * invalid, it is replaced by a copy from raw resources. On the first launch of this app version,
 * the data is copied into a new database. An existing file with no init log is configured again.
 * Each open builds a WordsDbHelper with the key and a cipher spec chosen from stored version
 * values, and registers the DatabaseMigrator as its upgrade listener. open() returns the database
 * with a status code telling the caller which path ran.
 */
package cn.edu.garmero.wordsnet_d.database.repair;

import android.content.Context;
import android.util.Pair;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.data.WordsDbHelper;
import cn.edu.garmero.wordsnet_d.migration.DatabaseMigrator;
import cn.edu.garmero.wordsnet_d.util.Logger;

import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 数据库打开器
 * <p>
 * 负责打开和初始化数据库（支持 Cipher 2 和 Cipher 3）。
 */
public class DatabaseOpener {

    private final Context context;
    private final DatabaseErrorHandler errorHandler;
    private final DatabaseMigrator migrationHelper;

    public DatabaseOpener(Context context, DatabaseErrorHandler errorHandler) {
        this.context = context;
        this.errorHandler = errorHandler;
        this.migrationHelper = new DatabaseMigrator(context);
    }

    /**
     * 打开数据库
     *
     * @return 包含数据库实例和状态码的 Pair（0：无需处理，1：新用户，2：升级用户）
     */
    public Pair<SQLiteDatabase, Integer> open() {
        if (!DatabaseRepairHelper.INSTANCE.hasValidDbFile(context)) {
            return createNewUserDatabase();
        } else {
            return openExistingDatabase();
        }
    }

    /**
     * 创建新用户数据库
     */
    private Pair<SQLiteDatabase, Integer> createNewUserDatabase() {
        Logger.logInit("===>新用户");
        DatabaseRepairHelper.INSTANCE.copyDbFromRaw(context, true);

        SQLiteDatabase db = openDatabase();
        configure(db);
        return new Pair<>(db, 1);
    }

    /**
     * 打开已存在的数据库
     */
    private Pair<SQLiteDatabase, Integer> openExistingDatabase() {
        SQLiteDatabase db = openDatabase();
        // Status stays 0 when this version was used before and the init log exists, so nothing is
        // redone.
        int status = 0;

        if (UserPreferences.isFirstTimeUseThisVersion()) {
            // 升级用户，尝试迁移
            Logger.logInit("===>升级用户");
            // After copyToNewDatabase the handle is reopened so configure works on the new
            // database. The cipher choice is made again from the current preferences.
            migrationHelper.copyToNewDatabase(db);

            db = openDatabase();
            configure(db);
            status = 2;
        } else {
            // 不是第一次使用，检查是否已登记
            if (!DatabaseRepairHelper.INSTANCE.hasInitLog(db)) {
                // 尚未登记，直接进行配置
                Logger.logInit("===>新用户，索引未建");
                configure(db);
                status = 1;
            }
        }

        return new Pair<>(db, status);
    }

    /**
     * 配置数据库
     */
    private void configure(SQLiteDatabase db) {
        // Clearing the first-time flag here stops the next open from repeating the version copy.
        // The init log is written last, and openExistingDatabase reruns configure whenever
        // hasInitLog finds none.
        DatabaseRepairHelper.INSTANCE.createIndexes(db);

        UserPreferences.setFirstTimeUseThisVersion(false);

        DatabaseRepairHelper.INSTANCE.backupInBackground(db);

        DatabaseRepairHelper.INSTANCE.createInitLog(db);
    }

    /**
     * 打开数据库（使用 Cipher 加密）
     */
    private SQLiteDatabase openDatabase() {
        // 选择合适的 Cipher 打开数据库
        return chooseCipherDatabase();
    }

    /**
     * 选择合适的 Cipher 数据库
     */
    private SQLiteDatabase chooseCipherDatabase() {
        // When the stored database version differs from 66, the older app version code is used,
        // otherwise the current one. For example, a code of 300 is below 376 and picks Cipher 2,
        // while 400 or -1 picks Cipher 3.
        int dbVersion = UserPreferences.getCurDbVersion() != 66 ?
                UserPreferences.getOldVersionCode() :
                UserPreferences.getCurVersionCode();

        if (dbVersion != -1 && dbVersion < 376) {
            // 使用 Cipher 2
            return openCipher2Database();
        } else {
            // 使用 Cipher 3
            return openCipher3Database();
        }
    }

    /**
     * 打开 Cipher 2 数据库（兼容旧版本）
     */
    private SQLiteDatabase openCipher2Database() {
        Logger.logInit("cipher2");

        WordsDbHelper dbHelper = new WordsDbHelper(
                context,
                getPasswordBytes(),
                DatabaseRepairHelper.INSTANCE.getCipherSpecV2(),
                null,
                errorHandler
        );
        // Set before getWritableDatabase so that a version upgrade during the open reaches the
        // migrator.
        dbHelper.setUpgradeListener(migrationHelper);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("PRAGMA cipher_migrate;");
        db.execSQL("PRAGMA cipher_default_kdf_iter = 64000;");
        db.execSQL("PRAGMA cipher_default_page_size = 1024;");
        db.execSQL("PRAGMA cipher_default_use_hmac = ON;");

        return db;
    }

    /**
     * 打开 Cipher 3 数据库
     */
    private SQLiteDatabase openCipher3Database() {
        Logger.logInit("cipher3");

        WordsDbHelper dbHelper = new WordsDbHelper(
                context,
                getPasswordBytes(),
                DatabaseRepairHelper.INSTANCE.getCipherSpecV3(),
                null,
                errorHandler
        );
        dbHelper.setUpgradeListener(migrationHelper);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Same defaults as the Cipher 2 path, but without cipher_migrate.
        db.execSQL("PRAGMA cipher_default_kdf_iter = 64000;");
        db.execSQL("PRAGMA cipher_default_page_size = 1024;");
        db.execSQL("PRAGMA cipher_default_use_hmac = ON;");

        return db;
    }

    /**
     * 获取密码字节数组
     */
    private byte[] getPasswordBytes() {
        // String.getBytes() turns the key into bytes using the platform default charset.
        return DatabaseRepairHelper.INSTANCE.getDatabaseKey().getBytes();
    }
}
