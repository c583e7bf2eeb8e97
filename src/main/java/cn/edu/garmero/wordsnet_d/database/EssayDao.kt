/*
 * Reads and writes essay data in the local SQLite database: essay summaries in essays, per-essay
 * reading progress in essay_log, and collected words, sentences and notes in three user_essay
 * tables. Queries are built as SQL strings, run through DbUtil, and turned into objects row by row
 * by the private query helpers. saveEssayLogs fills essay_log and also parses each log's JSON to
 * fill the collection tables, which hasCollections counts and clearUserData empties. One shared
 * instance is reached through getInstance.
 */
package cn.edu.garmero.wordsnet_d.database

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.essay.Essay
import cn.edu.garmero.wordsnet_d.bean.essay.ReadStateEnum
import cn.edu.garmero.wordsnet_d.bean.sync.EssayLog
import cn.edu.garmero.wordsnet_d.bean.sync.EssayLogDetail
import cn.edu.garmero.wordsnet_d.data.ResultCallback
import cn.edu.garmero.wordsnet_d.util.DbUtil

class EssayDao private constructor() {
    /**
     * Looked up on every access rather than cached, so each call uses whatever
     * WordsDatabase.getInstance returns at that moment.
     */
    val dbHelper: WordsDatabase
        get() = WordsDatabase.getInstance()

    /**
     * 清除本地用户的文章数据
     */
    fun clearUserData() {
        // Only the reading log and the three collection tables are emptied; rows in essays are
        // left in place.
        for (tableName in listOf(
            "essay_log",
            "user_essay_collect_word",
            "user_essay_collect_sentence",
            "user_essay_note"
        )) {
            dbHelper.database.execSQL("delete from $tableName")
        }
    }

    /**
     * Returns how many essays are read and their average correct rate, with null as the average
     * when it can't be formed.
     */
    fun getReadStats(essayIds: List<Long>): Pair<Int, Float?> {
        // Empty input gives zero read and no average without running a query.
        if (essayIds.isEmpty()) {
            return Pair(0, null)
        } else {
            var readCount = 0
            var totalRatio = 0f
            var reachPercentage = true
            // Counts each log row with HASREAD status; a single row whose rate is null or negative
            // makes the whole average unavailable.
            getEssayLogs(essayIds).forEach {
                if (it.status == ReadStateEnum.HASREAD.state) {
                    readCount++
                }
                val ratio = it.correctRate
                if (ratio != null && ratio >= 0) {
                    totalRatio += ratio.toFloat()
                } else {
                    reachPercentage = false
                }
            }
            // The sum is divided by the number of requested ids, not by the number of log rows
            // found: ids [1, 2] with rates 80 and 60 give 140 / 2 = 70.
            val averageRatio = if (reachPercentage) {
                totalRatio / essayIds.size
            } else {
                null
            }
            return Pair(readCount, averageRatio)
        }
    }

    /**
     * Narrows the given ids to those whose log row has HASREAD status; the ids are written into
     * the SQL through DbUtil.joinStrings.
     */
    fun getReadEssayIds(essayIds: List<Long>?): List<Long> {
        val sql =
            "select id from essay_log where status=${ReadStateEnum.HASREAD.state} and id in (" + DbUtil.joinStrings(
                essayIds
            ) + ")"
        return DbUtil.queryLongList(dbHelper.database, sql)
    }

    /**
     * 查询文章记录
     */
    fun getEssay(essayId: Long): Essay? {
        val sql = "select * from essays where id=$essayId"
        val essays = queryEssays(sql)
        // Only the first matching row is returned, or null when the id is not stored.
        return if (essays.isEmpty()) null else essays[0]
    }

    /**
     * 查询文章学习日志
     */
    fun getEssayLog(essayId: Long): EssayLog? {
        val sql = "select * from essay_log where id=$essayId"
        return queryLog(sql)
    }

    fun getEssayLogs(essayIds: List<Long>): List<EssayLog> {
        // Ids are joined with commas straight into the IN clause; rows come back in database
        // order, and ids without a log row are simply absent from the result.
        val sql = "select * from essay_log where id in (" + essayIds.joinToString(",") + ")"
        return queryLogs(sql)
    }

    /**
     * 查询文章是否已学习
     */
    fun getEssayStatus(essayId: Long): Int {
        val sql = "select status from essay_log where id=$essayId"
        return DbUtil.queryInt(dbHelper.database, sql)
    }

    /**
     * 分页查询课程下的文章
     *
     * @param classId 课程id
     * @param readStateEnum 已学习 未学习
     * @param page 当前页
     * @param pageSize 每页数据条数
     */
    fun getEssayPage(classId: Int, tag: String, readStateEnum: ReadStateEnum, page: Int, pageSize: Int): List<Essay> {
        val sb = StringBuilder()
        // The left join keeps essays that have no log row; their status column is then null.
        sb.append("select * from essays left join essay_log using(id) where class_id=")
            .append(classId)
        // The tag is quoted and escaped by sqlEscapeString, while the numeric values are appended
        // as they are.
        sb.append(" and tag=").append(DatabaseUtils.sqlEscapeString(tag))
        // The read filter matches HASREAD exactly; the unread branch also accepts a null status,
        // so essays never opened count as unread.
        if (readStateEnum == ReadStateEnum.HASREAD) {
            sb.append(" and status=").append(readStateEnum.state)
        } else {
            sb.append(" and (status is null or status!=").append(ReadStateEnum.HASREAD.state).append(")")
        }
        // Pages are 1-based: page 3 with pageSize 20 gives limit 40,20, skipping the first 40
        // rows, with the oldest update_time first.
        sb.append(" order by update_time asc limit ").append((page - 1) * pageSize).append(",")
            .append(pageSize)
        return queryEssays(sb.toString())
    }

    /**
     * 查询课程下最近的文章学习日志
     */
    fun getLatestLog(categoryId: Int): EssayLog? {
        // Picks the log with the largest enterTimeSec in the category, or null when the category
        // has none.
        val sql =
            "SELECT * from essay_log where category_id=$categoryId ORDER BY enterTimeSec DESC LIMIT 1"
        return queryLog(sql)
    }

    /**
     * 查询所有文章学习日志
     */
    fun getAllLogs(): List<EssayLog> {
        val sql = "select * from essay_log"
        return queryLogs(sql)
    }

    /**
     * 查询是否有收藏
     */
    fun hasCollections(categoryId: Int): Triple<Boolean, Boolean, Boolean> {
        // Each flag comes from its own count query on one collection table and is true when at
        // least one row has this category_id.
        val hasWord = DbUtil.queryInt(
            dbHelper.database,
            "select count(*) from user_essay_collect_word where category_id=$categoryId"
        ) > 0
        val hasSentence = DbUtil.queryInt(
            dbHelper.database,
            "select count(*) from user_essay_collect_sentence where category_id=$categoryId"
        ) > 0
        val hasNote = DbUtil.queryInt(
            dbHelper.database,
            "select count(*) from user_essay_note where category_id=$categoryId"
        ) > 0
        return Triple(hasWord, hasSentence, hasNote)
    }

    /**
     * 保存文章
     */
    fun saveEssays(essays: List<Essay>, categoryId: Int, tag: String?) {
        if (essays.isEmpty()) {
            return
        }
        // The save loop runs inside the onSuccess callback handed to DbUtil.runInTransaction; an
        // exception that reaches onError is only printed, so the caller gets no sign of failure.
        DbUtil.runInTransaction(dbHelper.database, object : ResultCallback {
            override fun onSuccess() {
                for (essay in essays) {
                    // Changes the passed-in essay objects as a side effect, besides storing
                    // categoryId as class_id below.
                    essay.categoryId = categoryId
                    // The stored row is fetched first so the tag rule below can compare the old
                    // tag with the new one.
                    val oldEssay = getEssay(essay.id)
                    if (oldEssay != null && (!oldEssay.tag.isNullOrEmpty() || !(tag != null && tag.length > 0))) {
                        // 数据库中已有该文章，且已有tag或新tag为空时不更新
                        continue
                    }
                    val values = ContentValues()
                    values.put("id", essay.id)
                    values.put("title", essay.title)
                    values.put("source", essay.source)
                    values.put("word_count", essay.wordCount)
                    values.put("click_count", essay.clickCount)
                    values.put("digest", essay.digest)
                    values.put("class_id", categoryId)
                    values.put("tag", tag)
                    // update_time is reset to now on every write, which moves the essay later in
                    // the order getEssayPage returns.
                    values.put("update_time", System.currentTimeMillis())
                    // replace removes any row with the same id and inserts this one, so the whole
                    // row, tag included, is overwritten.
                    dbHelper.database.replace("essays", null, values)
                }
            }

            override fun onError(e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * 保存文章学习信息
     */
    fun saveEssayLogs(essayLogs: List<EssayLog>) {
        if (essayLogs.isEmpty()) {
            return
        }
        DbUtil.runInTransaction(dbHelper.database, object : ResultCallback {
            override fun onSuccess() {
                for (essayLog in essayLogs) {
                    val values = ContentValues()
                    values.put("id", essayLog.id)
                    values.put("enterTimeSec", essayLog.enterTimeSec)
                    values.put("readTimeSec", essayLog.readTimeSec)
                    values.put("status", essayLog.status)
                    values.put("is_collect", essayLog.isCollect)
                    values.put("log", essayLog.log)
                    values.put("correct_rate", essayLog.correctRate)
                    values.put("category_id", essayLog.categoryId)
                    // Keyed on id, so a later log for the same essay overwrites the earlier one.
                    dbHelper.database.replace("essay_log", null, values)
                    if (!essayLog.log.isNullOrEmpty()) {
                        // The log field holds JSON; Gson maps it to EssayLogDetail, whose three
                        // lists feed the collection tables that hasCollections counts.
                        val essayLogDetail = AppContainer.getInstance().gson.fromJson(
                            essayLog.log,
                            EssayLogDetail::class.java
                        )
                        // A list missing from the JSON is left null by Gson, so each list is
                        // checked before iterating.
                        if (essayLogDetail.collect_word_log != null) {
                            for (collectWord in essayLogDetail.collect_word_log) {
                                val wordValues = ContentValues()
                                wordValues.put("index_word_id", collectWord.index_word_id)
                                wordValues.put("essay_id", collectWord.essay_id)
                                wordValues.put("category_id", collectWord.category_id)
                                wordValues.put("sentence_id", collectWord.sentence_id)
                                wordValues.put("time", collectWord.time)
                                // Rows that clash on a unique key replace the old row instead of
                                // making the insert fail.
                                dbHelper.database.replace(
                                    "user_essay_collect_word",
                                    null,
                                    wordValues
                                )
                            }
                        }
                        if (essayLogDetail.collect_sentence_log != null) {
                            for (collectSentence in essayLogDetail.collect_sentence_log) {
                                val sentenceValues = ContentValues()
                                sentenceValues.put(
                                    "sentence_id",
                                    collectSentence.sentence_id
                                )
                                sentenceValues.put("essay_id", collectSentence.essay_id)
                                sentenceValues.put(
                                    "category_id",
                                    collectSentence.category_id
                                )
                                sentenceValues.put("time", collectSentence.time)
                                dbHelper.database.replace(
                                    "user_essay_collect_sentence",
                                    null,
                                    sentenceValues
                                )
                            }
                        }
                        if (essayLogDetail.note != null) {
                            for (note in essayLogDetail.note) {
                                val noteValues = ContentValues()
                                noteValues.put("id", note.id)
                                noteValues.put("type", note.type)
                                noteValues.put("essay_id", note.essay_id)
                                noteValues.put("category_id", note.category_id)
                                noteValues.put("note", note.note)
                                noteValues.put("time", note.time)
                                dbHelper.database.replace("user_essay_note", null, noteValues)
                            }
                        }
                    }
                }
            }

            override fun onError(e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Reads every row and keeps the last one, so with several matches the last row returned wins;
     * null when the query returns nothing.
     */
    private fun queryLog(sql: String): EssayLog? {
        val cursor = DbUtil.rawQuery(dbHelper.database, sql)
        var essayLog: EssayLog? = null
        while (cursor.moveToNext()) {
            essayLog = readEssayLog(cursor)
        }
        cursor.close()
        return essayLog
    }

    /**
     * correct_rate is checked with isNull so a missing rate stays null instead of reading as a
     * number, which getReadStats then treats as unavailable.
     */
    private fun readEssayLog(cursor: Cursor): EssayLog {
        return EssayLog(
            cursor.getLong(cursor.getColumnIndex("id")),
            cursor.getInt(cursor.getColumnIndex("enterTimeSec")),
            cursor.getInt(cursor.getColumnIndex("readTimeSec")),
            cursor.getInt(cursor.getColumnIndex("status")), cursor.getInt(
                cursor.getColumnIndex("is_collect")
            ),
            cursor.getString(cursor.getColumnIndex("log")), if (cursor.isNull(
                    cursor.getColumnIndex("correct_rate")
                )
            ) null else cursor.getInt(
                cursor.getColumnIndex("correct_rate")
            ), cursor.getInt(cursor.getColumnIndex("category_id"))
        )
    }

    /**
     * Collects every row in query order; an empty result gives an empty list, and the cursor is
     * closed before returning.
     */
    private fun queryLogs(sql: String): List<EssayLog> {
        val essayLogs = ArrayList<EssayLog>()
        val cursor = DbUtil.rawQuery(dbHelper.database, sql)
        while (cursor.moveToNext()) {
            essayLogs.add(readEssayLog(cursor))
        }
        cursor.close()
        return essayLogs
    }

    /**
     * Builds one Essay per row, with two constructor arguments always passed as null.
     */
    private fun queryEssays(sql: String): List<Essay> {
        val essays = ArrayList<Essay>()
        val cursor = DbUtil.rawQuery(dbHelper.database, sql)
        while (cursor.moveToNext()) {
            essays.add(
                Essay(
                    cursor.getLong(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("digest")),
                    cursor.getInt(cursor.getColumnIndex("click_count")),
                    cursor.getString(
                        cursor.getColumnIndex("source")
                    ), cursor.getInt(cursor.getColumnIndex("word_count")),
                    null,
                    null,
                    cursor.getInt(cursor.getColumnIndex("class_id")),
                    cursor.getString(cursor.getColumnIndex("tag"))
                )
            )
        }
        cursor.close()
        return essays
    }

    companion object {
        /**
         * Created eagerly with the companion object; together with the private constructor this
         * makes getInstance always return this one object.
         */
        private val INSTANCE = EssayDao()

        @JvmStatic
        fun getInstance(): EssayDao {
            return INSTANCE
        }
    }
}
