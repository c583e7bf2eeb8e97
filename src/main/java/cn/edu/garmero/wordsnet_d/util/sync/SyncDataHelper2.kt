package cn.edu.garmero.wordsnet_d.util.sync

import cn.edu.garmero.wordsnet_d.bean.json.LocalWordStudyStatus
import cn.edu.garmero.wordsnet_d.bean.sync.SynData
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.manager.StudyDataManager
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil

import java.util.Calendar

object SyncDataHelper2 {

    fun buildSynData(): SynData {
        val lastUpdateTime = UserPreferences.syncTime
        val userData = WordDao.instance.wordLogs


        val wordBookId = UserPreferences.wordBookIndex
        val wordBookStartPlanDate = UserPreferences.wordStartPlanDate
        val wordBookIsLearning = UserPreferences.isLearningWordBook
        val wordBookModel = UserPreferences.wordStudyMode
        // Encodes the date as yyyyMMdd and adds 1 to the stored month. Example: year Y, month 11,
        // day 5 gives Y*10000 + 1205.
        val wordPlanEndDate =
            UserPreferences.wordPlanEndYear * 10000 + (UserPreferences.wordPlanEndMonth + 1) * 100 + UserPreferences.wordPlanEndDay
        val wordPlaneEveryDayCount = UserPreferences.wordEveryDayNumber

        val phraseBookId = UserPreferences.phraseBookIndex
        val phraseBookStartPlanDate = UserPreferences.phraseStartPlanDate
        val phraseBookIsLearning = UserPreferences.isLearningPhraseBook
        val phraseBookModel = UserPreferences.phraseStudyMode
        val phrasePlanEndDate =
            UserPreferences.phrasePlanEndYear * 10000 + (UserPreferences.phrasePlanEndMonth + 1) * 100 + UserPreferences.phrasePlanEndDay
        val phrasePlaneEveryDayCount = UserPreferences.phraseEveryDayNumber

        var bookId = 0
        var startPlanDate = 0
        var endPlaneDate = 0
        // The word book wins over the phrase book, and -1 means no book is chosen. If neither is
        // being learned, bookId and both dates are sent as 0.
        if (wordBookId != -1 && wordBookIsLearning) {
            startPlanDate = wordBookStartPlanDate
            bookId = wordBookId
            // Mode 1 uses the stored end date. Any other mode projects the end date from getDbO
            // and the daily count, and throws if no date comes back.
            endPlaneDate = if (wordBookModel == 1) {
                wordPlanEndDate
            } else {
                StudyPlanUtil.getDateAfterDays(
                    WordDao.instance.getDbO(wordBookId),
                    wordPlaneEveryDayCount
                )!!
                    .let {
                        // Same yyyyMMdd encoding as the stored end date, using Calendar's
                        // zero-based month.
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
                    WordDao.instance.getDbO(phraseBookId),
                    phrasePlaneEveryDayCount
                )!!
                    .let {
                        it.get(Calendar.YEAR) * 10000 + (it.get(Calendar.MONTH) + 1) * 100 + it.get(
                            Calendar.DAY_OF_MONTH
                        )
                    }
            }
        }
        // Both the word and the phrase settings are sent in full, whichever book is active.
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


    fun applySynData(data: SynData, status: LocalWordStudyStatus?) {

        val userData = data.userData
        // Order: the logs are saved first, then the sync data is applied, and the async reset is
        // queued last.
        WordDao.instance.saveWordLogs(userData)
        StudyDataManager.applySyncData(data, status)
        StudyDataManager.runResetAsync()

    }
}
