/*
 * Keeps the encrypted wordsrec.s3db database recoverable. It copies a clean template from a raw
 * resource, backs up master info beside the live file, and rebuilds a corrupted file with WCDB's
 * RepairKit. repairDatabase closes the damaged handle and loads the -mbak backup if one exists. It
 * then refills new.s3db from the template, salvages rows into it, stamps version 66 and swaps
 * new.s3db in for wordsrec.s3db. The backup and repair steps share the master key and the -mbak
 * naming, so a backup is found only if backupInBackground ran earlier on the wordsrec.s3db handle.
 */
package cn.edu.garmero.wordsnet_d.database.repair

import android.content.Context
import android.database.Cursor
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.data.ResultCallback
import cn.edu.garmero.wordsnet_d.util.ConfigStringReader
import cn.edu.garmero.wordsnet_d.util.DbUtil
import cn.edu.garmero.wordsnet_d.util.FileUtils
import cn.edu.garmero.wordsnet_d.util.Logger
import com.tencent.wcdb.DatabaseErrorHandler
import com.tencent.wcdb.SQLException
import com.tencent.wcdb.database.SQLiteCipherSpec
import com.tencent.wcdb.database.SQLiteDatabase
import com.tencent.wcdb.repair.RepairKit
import java.io.File
import java.io.IOException
import io.reactivex.schedulers.Schedulers

object DatabaseRepairHelper {

    /**
     * The handler only logs a message and does nothing with the database it receives.
     */
    private val errorHandler = DatabaseErrorHandler { onDbError(it) }

    /**
     * The backup path is the database path plus -mbak, protected by the master key bytes;
     * repairDatabase loads from srcDbFile.path plus -mbak with the same key, so both sides must
     * stay in step.
     */
    private fun saveMasterInfo(db: SQLiteDatabase) {
        val masterAbsPath = db.path + "-mbak"
        RepairKit.MasterInfo.save(db, masterAbsPath, getMasterKey().toByteArray())
    }

    private fun getMasterKey() = ConfigStringReader.getInstance().read("U3Luii68Vnz85nXDDQWmKV5wm5nFtkF7DAwCYHtKrLm=")
    private fun onDbError(db: SQLiteDatabase) {
        Logger.logError("===>修复失败")
    }
    /**
     * Returning 0 for every row lets RepairKit carry on with each row; no row is filtered here.
     */
    private fun onRepairRow(table: String?, rownum: Int, cursor: Cursor?): Int = 0

    /**
     * 复制无损坏的数据库
     */
    fun copyDbFromRaw(context: Context, isRepairDb: Boolean) {
        // true targets wordsrec.s3db and false targets new.s3db; either way the content comes from
        // the raw wordsrec resource.
        val dbFileName = if (isRepairDb) "wordsrec.s3db" else "new.s3db"
        try {
            val dbFile = context.getDatabasePath(dbFileName)
            // Missing parent directories and an empty file are created first so the stream copy
            // has a target.
            if (!dbFile.exists()) {
                if (dbFile.parentFile?.exists() != true) {
                    dbFile.parentFile?.mkdirs()
                }
                dbFile.createNewFile()
            }
            FileUtils.copyStreamToFile(context.resources.openRawResource(R.raw.wordsrec), dbFile)
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.logUpgrade("copy db error:${e.message}")
            // The error is swallowed when writing wordsrec.s3db but rethrown for new.s3db, so a
            // failed template copy stops repairDatabase before any rows are written.
            if (!isRepairDb) throw e
        }
    }

    /**
     * A new list is built on each call, so callers may modify it freely.
     */
    fun getAllTableNames(): MutableList<String> {
        return mutableListOf<String>().apply {
            addAll(getUserTableNames())
            add("word_book")
            add("words_levels")
            add("word_mnemonic")
        }
    }

    /**
     * The db_init_log table serves as the marker that createInitLog has already run on this
     * database.
     */
    fun hasInitLog(db: SQLiteDatabase?) = DbUtil.tableExists(db, "db_init_log")

    fun createInitLog(db: SQLiteDatabase?) {
        DbUtil.execSqlSafely(db, "create table if not exists db_init_log(time integer)")
        // Each call appends another row holding the current time in milliseconds; the table itself
        // is created only if missing.
        DbUtil.execSqlSafely(db, "insert into db_init_log values(${System.currentTimeMillis()})")
    }

    /**
     * 在后台备份数据库的master信息
     */
    fun backupInBackground(db: SQLiteDatabase) {
        // Runs on RxJava's io scheduler, so this returns before the backup is written and the
        // database must stay open until then.
        Schedulers.io()
                .scheduleDirect { DatabaseRepairHelper.saveMasterInfo(db) }
    }

    fun hasValidDbFile(context: Context): Boolean {
        val file = context.getDatabasePath("wordsrec.s3db")
        // Files of 1024 bytes or less count as invalid; for example, a 0-byte file left by
        // copyDbFromRaw after a failed copy fails this check.
        return file.exists() && file.length() > 1024L
    }

    /**
     * Tables holding user data. When a master backup exists, repairDatabase loads it with this
     * list, so new user tables must be added here to be salvaged.
     */
    fun getUserTableNames(): Array<String> = arrayOf(
            "words_log",
            "review_spell_log",
            "word_sign",
            "punch_out_log",
            "order_log",
            "wealth",
            "dyword_log",
            "user_review_word_factor",
            "user_word_log_simplify",
            "essay_log",
            "words_statistics",
            "user_word_mnemonic",
            "user_word_note",
            "user_word_review",
            "user_word_click_event",
            "user_essay_collect_sentence",
            "user_essay_collect_word",
            "user_essay_note",
            "user_ad_action",
            "user_search_word_log"
    )

    /**
     * 修复损坏的数据库
     */
    fun repairDatabase(corruptedDb: SQLiteDatabase, context: Context) {
        // Read before closing because it selects the cipher spec for decoding the old file.
        val dbVersion = corruptedDb.version
        if (corruptedDb.isOpen) {
            corruptedDb.close()
        }
        val srcDbFile = context.getDatabasePath("wordsrec.s3db")
        val dstDbFile = context.getDatabasePath("new.s3db")

        val masterAbsPath = srcDbFile.path + "-mbak"
        val masterFile = File(masterAbsPath)

        var newKey: RepairKit.MasterInfo? = null
        // Without a backup file, newKey stays null and RepairKit gets no saved master info.
        if (masterFile.exists()) {
            newKey = RepairKit.MasterInfo.load(masterFile.path, getMasterKey().toByteArray(), getUserTableNames())
        }
        // A leftover new.s3db is removed and then refilled from the template. With false, a copy
        // error is rethrown.
        if (dstDbFile.exists()) {
            dstDbFile.delete()
        }

        DatabaseRepairHelper.copyDbFromRaw(context, false)

        // 版本39之前的数据库使用SQLCipher 2
        val kit = RepairKit(
            srcDbFile.path,
            getDatabaseKey().toByteArray(),
            if (dbVersion < 39) getCipherSpecV2() else getCipherSpecV3(),
            newKey
            )
        kit.setCallback { table: String?, rownum: Int, cursor: Cursor? -> onRepairRow(table, rownum, cursor) }

        // The output always uses the V3 spec and the same key, so a file below version 39 is
        // written out in the V3 format.
        val repaired = SQLiteDatabase.openDatabase(
                dstDbFile.path, getDatabaseKey().toByteArray(), getCipherSpecV3(), null,
                1
                , errorHandler)

        try {
            val ret = kit.output(repaired, 0)

            // 结果为0或1时视为修复成功
            if (ret == 0 || ret == 1) {
                // 66 matches the target of Migration65To66, the newest schema step in these
                // migrations.
                repaired.version = 66
            } else {
                throw SQLException("repair failed")
            }
        } finally {
            // Runs on success and failure; when the exception propagates, the swap below is
            // skipped and wordsrec.s3db stays untouched.
            repaired.close()
            kit.release()
        }
        // Only reached on success: the corrupted wordsrec.s3db is deleted and new.s3db renamed
        // over it.
        copyExtraDbToRaw(context)
    }

    /**
     * Both specs use 1024-byte pages and differ only in SQLCipher version; V2 is chosen only for
     * sources below version 39.
     */
    fun getCipherSpecV2(): SQLiteCipherSpec =
            SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(2)

    fun getCipherSpecV3(): SQLiteCipherSpec =
            SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(3)

    /**
     * The same key bytes open the corrupted source and the repaired output.
     */
    fun getDatabaseKey(): String =
            ConfigStringReader.getInstance().read("9X5vT9PWRrrNFwRGP1L1gQEU3r93mzykt97ClJquqPM/8O8dLRkHUiKcoCsW+YXJ8XH+iOkgffMGO5WNGjC/fQ==")

    /**
     * 删除原数据库，将new.s3db重命名为wordsrec.s3db
     */
    fun copyExtraDbToRaw(context: Context) {
        val wordRecDbFile = context.getDatabasePath("wordsrec.s3db")
        val extraDbFile = context.getDatabasePath("new.s3db")
        // With no new.s3db present, wordsrec.s3db is left in place rather than deleted without a
        // replacement.
        if (!extraDbFile.exists()) return
        wordRecDbFile.delete()
        // If renameTo returns false, wordsrec.s3db no longer exists and hasValidDbFile then
        // reports false.
        extraDbFile.renameTo(wordRecDbFile)

    }

    /**
     * 提前创建索引
     *
     */
    fun createIndexes(db: SQLiteDatabase) {
        Logger.logUpgrade("createIndex start...")
        // The index statements are issued from the callback's onSuccess.
        DbUtil.runInTransaction(db, IndexCreateCallback(db))
    }

    /**
     * The statements use plain CREATE without IF NOT EXISTS, so an index that already exists makes
     * execSQL throw.
     */
    class IndexCreateCallback(private val db: SQLiteDatabase) : ResultCallback {
        override fun onSuccess() {
            val sqls = arrayOf(
                    "CREATE UNIQUE INDEX [IDX_COLLOC_] ON [colloc]([index_word_id],[node_id])",
                    "CREATE UNIQUE INDEX [IDX_WORDS_] ON [words]([lemma])",
                    "CREATE INDEX [IDX_WORDS_TYPE] ON [words]([lemma_type])",
                    "CREATE INDEX [IDX_WORDS_LEVELS_] ON [words_levels]([index_word_id],[book_id])",
                    "CREATE INDEX [IDX_WORDS_LEVELS_1] ON [words_levels]([book_id])",
                    "CREATE UNIQUE INDEX [IDX_AFFIX_NODE_] ON [affix_node]([index_word_id],[aff_id])",
                    "CREATE INDEX [IDX_WORDS_LOG_1] ON [words_log]([degree_fm],[sense_degree_fm],[last_test_time])",
                    "CREATE INDEX [IDX_DYBOOK_DYWORD_REL_] ON [dybook_word_rel]([dybook_id],[dyword_id])",
                    "CREATE INDEX [IDX_DYBOOK_KEYWORD_REL_] ON [dybook_keyword_rel]([dybook_id])",
                    "CREATE INDEX [IDX_DYWORD_EXAMPLE_] ON [dyword_example]([dyword_id])",
                    "CREATE INDEX [IDX_DYWORD_LOG_] ON [dyword_log]([degree_fm],[last_test_time])",
                    "CREATE INDEX [IDX_PROTOTYPE] ON [word_prototype]([lemma])"
            )
            // Executed in order; an exception stops the loop at the first failing statement,
            // leaving later indexes uncreated.
            sqls.forEach { db.execSQL(it) }
            Logger.logUpgrade("创建索引完成")

        }

        /**
         * Only logs; the exception is not rethrown to the caller.
         */
        override fun onError(e: Exception) {
            e.printStackTrace()
            Logger.logUpgrade("e:$e")
        }

    }
}
