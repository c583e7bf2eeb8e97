package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseStatisticsContent
import cn.edu.garmero.wordsnet_d.bean.essay.ReadStateEnum
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordsDatabase
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A word camp day's progress, read from what the app records: words learned and reviewed per day
 * (words_statistics, keyed by yyMMdd) and essays read that day (essay_log). Camp days are yyyyMMdd
 * date ids.
 */
object CampTaskManager {

    fun getWordLearn(dateId: Int): Int = statistic("word_num_learn", dateId)

    fun getWordHasReview(dateId: Int): Int = statistic("word_num_review", dateId)

    fun getReadArticle(dateId: Int): Int {
        val start = SimpleDateFormat("yyyyMMdd", Locale.US).parse(dateId.toString())!!.time / 1000
        return count("select count(1) from essay_log where status=? and enterTimeSec>=? and enterTimeSec<?",
            ReadStateEnum.HASREAD.state.toString(), start.toString(), (start + 24 * 60 * 60).toString())
    }

    /** Words learned today. */
    fun getWordLearnTask(): Int = getWordLearn(DateFormatter.getTodayDateId())

    /** Words reviewed today. */
    fun getWordReviewTask(): Int = getWordHasReview(DateFormatter.getTodayDateId())

    /** Words today's review asks for: today's review quota, and never fewer than already reviewed. */
    fun getArticleTask(reviewed: Int): Int = maxOf(UserPreferences.getTodayShouldReviewWordCount(), reviewed)

    /** Essays read today. */
    fun getReadTimeTask(): Int = getReadArticle(DateFormatter.getTodayDateId())

    /** Uploads today's record of the camp, with today's review target as its content. */
    fun syncCampStatistics(campId: Int, finish: Boolean): Observable<BaseApi<Any>> {
        val content = CampCourseStatisticsContent(getArticleTask(getWordReviewTask()))
        return AppContainer.getInstance().api.saveCampCourseStatistics(UserPreferences.getToken(), campId,
            DateFormatter.getTodayDateId(), AppContainer.getInstance().gson.toJson(content), finish)
            .subscribeOn(Schedulers.io())
    }

    private fun statistic(column: String, dateId: Int): Int =
        count("select $column from words_statistics where date_id=?", (dateId % 1000000).toString())

    private fun count(sql: String, vararg args: String): Int {
        DbUtil.rawQuery(WordsDatabase.getInstance().database, sql, *args).use { cursor ->
            return if (cursor.moveToNext()) cursor.getInt(0) else 0
        }
    }
}
