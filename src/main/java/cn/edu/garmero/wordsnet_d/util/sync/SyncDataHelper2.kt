/*
 * Converts between local study state and the SynData object exchanged during sync. buildSynData
 * reads the sync time, all word logs and the plan settings of both the word book and the phrase
 * book. It then picks one active book, whose id and plan dates fill the leading fields.
 * applySynData writes incoming logs back and hands the rest to StudyPushManager.
 */
package cn.edu.garmero.wordsnet_d.util.sync

import cn.edu.garmero.wordsnet_d.bean.json.LocalWordStudyStatus
import cn.edu.garmero.wordsnet_d.bean.sync.SynData
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil

import java.util.Calendar

object SyncDataHelper2 {

    fun buildSynData(): SynData {
        val lastUpdateTime = UserPreferences.getSyncTime()
        val userData = WordDao.getInstance().wordLogs


        val wordBookId = UserPreferences.getWordBookIndex()
        val wordBookStartPlanDate = UserPreferences.getWordStartPlanDate()
        val wordBookIsLearning = UserPreferences.isLearningWordBook()
        val wordBookModel = UserPreferences.getWordStudyMode()
        // Dates are packed as year*10000 + month*100 + day; the stored month is zero-based like
        // Calendar, hence the +1, so month index 11 with day 5 ends in 1205.
        val wordPlanEndDate =
            UserPreferences.getWordPlanEndYear() * 10000 + (UserPreferences.getWordPlanEndMonth() + 1) * 100 + UserPreferences.getWordPlanEndDay()
        val wordPlaneEveryDayCount = UserPreferences.getWordEveryDayNumber()

        val phraseBookId = UserPreferences.getPhraseBookIndex()
        val phraseBookStartPlanDate = UserPreferences.getPhraseStartPlanDate()
        val phraseBookIsLearning = UserPreferences.isLearningPhraseBook()
        val phraseBookModel = UserPreferences.getPhraseStudyMode()
        val phrasePlanEndDate =
            UserPreferences.getPhrasePlanEndYear() * 10000 + (UserPreferences.getPhrasePlanEndMonth() + 1) * 100 + UserPreferences.getPhrasePlanEndDay()
        val phrasePlaneEveryDayCount = UserPreferences.getPhraseEveryDayNumber()

        // These stay 0 when neither book is both set (id not -1) and being learned.
        var bookId = 0
        var startPlanDate = 0
        var endPlaneDate = 0
        // The word book wins when both books qualify; the phrase book is used only as a fallback.
        if (wordBookId != -1 && wordBookIsLearning) {
            startPlanDate = wordBookStartPlanDate
            bookId = wordBookId
            // Mode 1 takes the saved end date; any other mode derives the end from
            // getDateAfterDays with the book's getDbO value and the daily count, packed the same
            // way.
            endPlaneDate = if (wordBookModel == 1) {
                wordPlanEndDate
            } else {
                StudyPlanUtil.getDateAfterDays(
                    WordDao.getInstance().getDbO(wordBookId),
                    wordPlaneEveryDayCount
                )!!
                    .let {
                        it.get(Calendar.YEAR) * 10000 + (it.get(Calendar.MONTH) + 1) * 100 + it.get(
                            Calendar.DAY_OF_MONTH
                        )
                    }
            }
        } else if (phraseBookId != -1 && phraseBookIsLearning) {
            bookId = phraseBookId
            startPlanDate = phraseBookStartPlanDate
            endPlaneDate = if (phraseBookModel == 1) {
                phrasePlanEndDate
            } else {
                StudyPlanUtil.getDateAfterDays(
                    WordDao.getInstance().getDbO(phraseBookId),
                    phrasePlaneEveryDayCount
                )!!
                    .let {
                        it.get(Calendar.YEAR) * 10000 + (it.get(Calendar.MONTH) + 1) * 100 + it.get(
                            Calendar.DAY_OF_MONTH
                        )
                    }
            }
        }
        // Both books' full settings are sent as well, whichever book was chosen.
        return SynData(
            bookId,
            startPlanDate,
            endPlaneDate,
            lastUpdateTime,
            userData,

            wordBookId,
            wordBookStartPlanDate,
            wordBookIsLearning,
            wordBookModel,
            wordPlanEndDate,
            wordPlaneEveryDayCount,

            phraseBookId,
            phraseBookStartPlanDate,
            phraseBookIsLearning,
            phraseBookModel,
            phrasePlanEndDate,
            phrasePlaneEveryDayCount
        )
    }


    /**
     * Saves the received word logs first, then passes the data and the optional status to
     * StudyPushManager, and finally starts its asynchronous reset.
     */
    fun applySynData(data: SynData, status: LocalWordStudyStatus?) {

        val userData = data.userData
        WordDao.getInstance().saveWordLogs(userData)
        StudyPushManager.applySyncData(data, status)
        StudyPushManager.runResetAsync()

    }
}
