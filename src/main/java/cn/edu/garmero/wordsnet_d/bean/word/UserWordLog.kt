/*
 * Keeps one word's per-user study record: memory degrees, review and forget times, and know,
 * unknow and too-easy counters, filled from a database cursor row or from defaults. The degree
 * setters stamp when a change happened, and oldFm keeps the sense degree from before the last
 * change so the record methods can tell new words (below 20) from reviewed ones in StatisticsDao.
 * Each record method counts at most one answer per calendar day, under a lock that is rebuilt
 * after deserialization.
 */
package cn.edu.garmero.wordsnet_d.bean.word

import android.database.Cursor
import cn.edu.garmero.wordsnet_d.database.StatisticsDao
import cn.edu.garmero.wordsnet_d.util.DateUtil
import java.io.ObjectInputStream
import java.io.Serializable

data class UserWordLog @JvmOverloads constructor(
    val wordId: Int,
    var timeSet: Int = 0,
    var degreeFm: Int = 0,

    var voiceDegreeFm: Int = 0, // 听词

    var lastHuanboTime: Int = 0,

    var senseDegreeFm: Int = 0, // 用户单词义记忆度

    var lastTestTime: Int = 0,
    var consolidateNextTime: Int = 0,
    var consolidateTestCount: Int = 0,
    var timeForget: Int = 0,
    var timeLock: Int = 0,
    var fmChangeTime: Long = 0,
    var oldFm: Int = 0,
    var knowCount: Int = 0,
    var unknowCount: Int = 0,
    var tooEasyCount: Int = 0,
    var lastKnowTime: Long = 0,
    var lastUnknowTime: Long = 0,
    var lastTooEasyTime: Long = 0
) : Serializable {
    /**
     * Transient and not serialized, and Java deserialization does not run this initializer, so
     * readObject must set a fresh lock before any synchronized block uses it.
     */
    @Transient
    private var lock = Any()

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        lock = Any()
    }

    /**
     * Arguments are positional, so their order must match the primary constructor; next_test_time
     * and test_count fill consolidateNextTime and consolidateTestCount.
     */
    constructor(c: Cursor) : this(
        c.getInt(c.getColumnIndex("index_word_id")),
        c.getInt(c.getColumnIndex("time_set")),
        c.getInt(c.getColumnIndex("degree_fm")),
        c.getInt(c.getColumnIndex("voice_degree_fm")),
        c.getInt(c.getColumnIndex("last_huanbo_time")),
        c.getInt(c.getColumnIndex("sense_degree_fm")),
        c.getInt(c.getColumnIndex("last_test_time")),
        c.getInt(c.getColumnIndex("next_test_time")),
        c.getInt(c.getColumnIndex("test_count")),
        c.getInt(c.getColumnIndex("time_forget")),
        c.getInt(c.getColumnIndex("time_lock")),
        c.getLong(c.getColumnIndex("fm_change_time")),
        c.getInt(c.getColumnIndex("old_fm")),
        c.getInt(c.getColumnIndex("know_count")),
        c.getInt(c.getColumnIndex("unknow_count")),
        c.getInt(c.getColumnIndex("too_easy_count")),
        c.getLong(c.getColumnIndex("last_know_time")),
        c.getLong(c.getColumnIndex("last_unknow_time")),
        c.getLong(c.getColumnIndex("last_too_easy_time"))
    )

    /**
     * True only if none of the three last answer times (all in milliseconds) falls on curTime's
     * day, so once any outcome is recorded today the other two are also ignored until the next
     * day.
     */
    private fun isDifferentFromLastTimes(curTime: Long): Boolean {
        return !DateUtil.isSameDay(lastKnowTime, curTime) &&
                !DateUtil.isSameDay(lastUnknowTime, curTime) &&
                !DateUtil.isSameDay(lastTooEasyTime, curTime)
    }

    /**
     * Stamps today's day number in timeSet, while updateSenseDegreeFm stamps fmChangeTime in epoch
     * seconds instead.
     */
    fun updateDegreeFm(degreeFm: Int) {
        this.degreeFm = degreeFm
        this.timeSet = DateUtil.getTodayDateInt()
    }

    /**
     * oldFm takes the previous sense degree for the record methods: a change from 10 to 30 leaves
     * oldFm at 10, so a later recordKnow counts as a new-word know.
     */
    fun updateSenseDegreeFm(senseDegreeFm: Int) {
        this.oldFm = this.senseDegreeFm
        this.senseDegreeFm = senseDegreeFm
        this.fmChangeTime = DateUtil.getCurrentEpochSeconds().toLong()
    }

    /** Stamps a degree changed by hand: the day in timeSet and the second in fmChangeTime. */
    fun refresh() {
        this.timeSet = DateUtil.getTodayDateInt()
        this.fmChangeTime = DateUtil.getCurrentEpochSeconds().toLong()
    }

    /** Consolidation names: level is test_count, the review times are next/last_test_time. */
    var level: Int
        get() = consolidateTestCount
        set(value) { consolidateTestCount = value }
    var nextReviewTime: Int
        get() = consolidateNextTime
        set(value) { consolidateNextTime = value }
    val lastReviewTime: Int get() = lastTestTime
    /** yyyyMMdd of the last degree change, as DateUtil.daysSince reads it. */
    val lastReviewDay: Int get() = timeSet
    /**
     * Alias of fmChangeTime, in epoch seconds.
     */
    var updatedAt: Long
        get() = fmChangeTime
        set(value) { fmChangeTime = value }

    /** Marks the word as consolidated now. */
    fun touch() = refreshLastTestTime()

    /**
     * timeForget and lastTestTime hold minutes since the epoch, unlike the millisecond answer
     * times.
     */
    fun refreshTimeForget() {
        this.timeForget = DateUtil.getCurrentMinuteOfEpoch()
    }

    fun refreshLastTestTime() {
        this.lastTestTime = DateUtil.getCurrentMinuteOfEpoch()
    }

    /**
     * Counts at most once per day: a know at 9:00 is counted, then a know or unknow at 15:00 the
     * same day changes nothing. The check, the update and the statistics call all run under lock,
     * so two threads cannot both count.
     */
    fun recordKnow() {
        val current = System.currentTimeMillis()
        synchronized(lock) {
            if (isDifferentFromLastTimes(current)) {
                knowCount++
                lastKnowTime = current
                // oldFm below 20 sends the count to the new-word statistic, otherwise to the
                // review statistic.
                if (oldFm < 20) {
                    StatisticsDao.getInstance().incrementNewKnowCount()
                } else {
                    StatisticsDao.getInstance().incrementReviewKnowCount()
                }
            }
        }
    }

    /**
     * Same daily rule as recordKnow, for the too-easy counter and its statistics.
     */
    fun recordTooEasy() {
        val current = System.currentTimeMillis()
        synchronized(lock) {
            if (isDifferentFromLastTimes(current)) {
                tooEasyCount++
                lastTooEasyTime = current
                if (oldFm < 20) {
                    StatisticsDao.getInstance().incrementNewTooEasyCount()
                } else {
                    StatisticsDao.getInstance().incrementReviewTooEasyCount()
                }
            }
        }
    }

    fun recordUnknow() {
        val current = System.currentTimeMillis()
        synchronized(lock) {
            if (isDifferentFromLastTimes(current)) {
                unknowCount++
                lastUnknowTime = current
                if (oldFm < 20) {
                    StatisticsDao.getInstance().incrementNewUnknowCount()
                } else {
                    StatisticsDao.getInstance().incrementReviewUnknowCount()
                }
            }
        }
    }
}
