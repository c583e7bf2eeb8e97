package cn.edu.garmero.wordsnet_d.util

import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import java.util.Calendar
import kotlin.math.ceil

object StudyPlanUtil {

    /**
     * The daily counts a user can pick, in ascending order; adjustDailyNumber rounds the average
     * down to one of them.
     */
    private val DAY_LEVELS = intArrayOf(5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 60, 70, 80, 90, 100, 125, 150, 175, 200)

    /**
     * Spreads count over the days from the plan's start to its end. Example: 330 words over 10
     * days gives an average of 33, which is not one of the levels, so the loop stops at 35 and
     * takes 30. An average of 3 gives 5, and an average above 200 leaves level at 0, so 10 is
     * used.
     */
    private fun adjustDailyNumber(studyPlan: StudyPlan, count: Int) {
        val oldCalendar = Calendar.getInstance().apply {
            set(studyPlan.startPlanTime / 10000, studyPlan.startPlanTime % 10000 / 100 - 1, studyPlan.startPlanTime % 100)
        }
        val newCalendar = Calendar.getInstance().apply {
            set(studyPlan.endYear, studyPlan.endMonth, studyPlan.endDay)
        }
        val interval = DateUtil.daysBetween(oldCalendar.timeInMillis, newCalendar.timeInMillis)
        val daysBetween = Math.abs(interval)
        // Integer division rounds the average down; zero days is treated as one so nothing divides
        // by zero.
        val averageNumPerDay = count / (if (daysBetween == 0) 1 else daysBetween)
        var index = 0
        var level = 0
        if (averageNumPerDay <= DAY_LEVELS[index]) {
            // 低于最低等级
            level = DAY_LEVELS[index]
        } else {
            while (index + 1 < DAY_LEVELS.size) {
                index++
                if (averageNumPerDay < DAY_LEVELS[index]) {
                    level = DAY_LEVELS[index - 1]
                    break
                } else if (averageNumPerDay == DAY_LEVELS[index]) {
                    level = DAY_LEVELS[index]
                    break
                }
            }
        }
        // 超出最高等级时取 10
        if (level == 0) level = 10
        // 2：按每日数量学习
        studyPlan.studyMode = 2
        studyPlan.everyDayNumber = level
        // savePlan sets the plan's study mode to 2, so later adjustPlans calls skip it.
        studyPlan.savePlan()
    }

    private fun ceilDiv(dividend: Int, divisor: Int): Int {
        // A zero count or a zero divisor gives 0 days.
        if (dividend == 0 || divisor == 0)
            return 0;
        else
            return if (dividend % divisor > 0) dividend / divisor + 1 else dividend / divisor;
    }

    fun clearFirstPlan() {
        UserPreferences.setPhraseBookIndex(-1)
        UserPreferences.setIsLearningPhraseBook(false)
        UserPreferences.setPhraseStudyMode(-1)
        UserPreferences.setPhraseEveryDayNumber(-1)
        UserPreferences.setPhrasePlanEndDay(-1)
        UserPreferences.setPhrasePlanEndMonth(-1)
        UserPreferences.setPhrasePlanEndYear(-1)
        UserPreferences.setPhraseStartPlanDate(0)
    }

    fun clearSecondPlan() {
        UserPreferences.setWordBookIndex(-1)
        UserPreferences.setIsLearningWordBook(false)
        UserPreferences.setWordStudyMode(-1)
        UserPreferences.setWordEveryDayNumber(-1)
        UserPreferences.setWordPlanEndDay(-1)
        UserPreferences.setWordPlanEndMonth(-1)
        UserPreferences.setWordPlanEndYear(-1)
        UserPreferences.setWordStartPlanDate(0)
    }

    // 学习模式 1 为按结束日期学习
    fun adjustPlans(newWordCount: Int, newPhraseCount: Int) {
        // Only plans with a book and in mode 1 (end date) are adjusted; the first plan gets
        // newWordCount and the second gets newPhraseCount.
        var plan = getFirstPlan()
        if (plan != null && plan.bookIndex != -1 && plan.studyMode == 1)
            adjustDailyNumber(plan, newWordCount)
        plan = getSecondPlan()
        if (plan != null && plan.bookIndex != -1 && plan.studyMode == 1)
            adjustDailyNumber(plan, newPhraseCount)
    }

    fun getDateAfterDays(count: Int, everyDay: Int): Calendar? {
        // Example: 100 words at 30 a day need 4 days, so the result is today plus 4 days, at the
        // current time of day.
        val daysLeft = ceilDiv(count, everyDay)
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, daysLeft)
        return calendar
    }

    fun getDaysNeeded(firstOrSecond: Int, count: Int): Int {
        if (count == 0) return 0
        // 1 selects the Word entries, and any other value selects the Phrase entries.
        if (firstOrSecond == 1) {
            return if (UserPreferences.getWordStudyMode() == 1) {
                // In end-date mode the days come from the end date, and count is not used.
                getDaysLeft(firstOrSecond)
            } else {
                val everyDayNum = UserPreferences.getWordEveryDayNumber()
                if (everyDayNum <= 0) return 0
                // Same rounding up as ceilDiv. Example: 95 at 20 a day gives 4 plus 1, so 5.
                count / everyDayNum + if (count % everyDayNum > 0) 1 else 0
            }
        } else {
            return if (UserPreferences.getPhraseStudyMode() == 1) {
                getDaysLeft(firstOrSecond)
            } else {
                val everyDayNum = UserPreferences.getPhraseEveryDayNumber()
                if (everyDayNum <= 0) return 0
                count / everyDayNum + if (count % everyDayNum > 0) 1 else 0
            }
        }
    }

    // 距计划结束日期的天数，已过期时为 0
    private fun getDaysLeft(firstOrSecond: Int): Int {
        val cal = Calendar.getInstance()
        val endYear: Int
        val endMonth: Int
        val endDay: Int
        if (firstOrSecond == 1) {
            endYear = UserPreferences.getWordPlanEndYear()
            endMonth = UserPreferences.getWordPlanEndMonth()
            endDay = UserPreferences.getWordPlanEndDay()
        } else if (firstOrSecond == 2) {
            endYear = UserPreferences.getPhrasePlanEndYear()
            endMonth = UserPreferences.getPhrasePlanEndMonth()
            endDay = UserPreferences.getPhrasePlanEndDay()
        } else {
            endYear = 0
            endMonth = 0
            endDay = 0
        }
        val endCal = Calendar.getInstance()
        // set keeps the current time of day, so both calendars differ only by date.
        endCal.set(endYear, endMonth, endDay)
        // The division keeps whole days only; a past end date, or an id other than 1 or 2 (year
        // 0), is clamped to 0.
        var days = (endCal.timeInMillis - cal.timeInMillis) / (24 * 60 * 60 * 1000)
        if (days < 0)
            days = 0
        return days.toInt()
    }

    fun calcWordCount(wrong: Int, right: Int, isNotLearnFromScratch: Boolean = true): Int {
        // Starting from scratch counts each wrong word five times. Otherwise half the wrong words,
        // rounded up, count once with the right ones and the rest count twice. Example: 5 wrong
        // and 3 right give m = 3, (3 + 3) + 2 × 2 = 10.
        return if (!isNotLearnFromScratch) wrong * 5 else {
            val m = ceil(wrong / 2.0f).toInt()
            (right + m) + (wrong - m) * 2
        }
    }

    //简单计算，错误的词 （10，5）50个
    fun calcWordCountSimple(wrong: Int, isNotLearnFromScratch: Boolean = true): Int {
        // Example when not starting from scratch: 10 wrong words × 3.5 gives 35.
        return if (!isNotLearnFromScratch) wrong * 5 else Math.ceil(wrong * 3.5).toInt()
    }

    // Daily review figure for a daily new-word count, as the plan wheel shows it.
    fun calcReviewCount(everyDayNumber: Int): Int = calcWordCountSimple(everyDayNumber)

    /**
     * Same estimate as calcReviewCount, under the name the plan total is read by.
     */
    fun planWordCount(newWordCount: Int): Int = calcWordCountSimple(newWordCount)

    // Combined figure from the new-word and recall counts, the same two-step sum StudyPushManager uses.
    fun planDays(newWordCount: Int, recallCount: Int): Int = calcWordCount(newWordCount, recallCount)

    fun getDayLevels(): IntArray {
        // Returns the array itself, not a copy.
        return DAY_LEVELS
    }

    fun getSecondTodayCount(): Int {
        var count = 0
        val plan = getSecondPlan()
        if (plan != null && plan.isLearning) {
            val everyDayNumber = plan.everyDayNumber
            // Today's count is the daily number, capped by the words of the book still unlearned.
            count += Math.min(WordDao.getInstance().getUnlearnedCount(plan.bookIndex), everyDayNumber)
        }
        return count
    }

    fun getSecondPlan(): StudyPlan? {
        var plan: StudyPlan? = null
        // With no phrase book (-1) there is no second plan and null is returned.
        if (UserPreferences.getPhraseBookIndex() != -1) {
            plan = StudyPlan()
            plan.bookIndex = UserPreferences.getPhraseBookIndex()
            plan.studyMode = UserPreferences.getPhraseStudyMode()
            plan.startPlanTime = UserPreferences.getPhraseStartPlanDate()
            plan.isLearning = UserPreferences.getIsLearningPhraseBook()
            plan.bookType = 2
            // Mode 1 plans load only the end date and other modes only the daily number; the other
            // field keeps StudyPlan's default.
            if (plan.studyMode == 1) {
                plan.endYear = UserPreferences.getPhrasePlanEndYear()
                plan.endMonth = UserPreferences.getPhrasePlanEndMonth()
                plan.endDay = UserPreferences.getPhrasePlanEndDay()
            } else {
                plan.everyDayNumber = UserPreferences.getPhraseEveryDayNumber()
            }
        }
        return plan
    }

    fun getFirstTodayCount(): Int {
        var count = 0
        val plan = getFirstPlan()
        if (plan != null && plan.isLearning) {
            val everyDayNumber = plan.everyDayNumber
            count += Math.min(WordDao.getInstance().getUnlearnedCount(plan.bookIndex), everyDayNumber)
        }
        return count
    }

    fun getFirstPlan(): StudyPlan? {
        var plan: StudyPlan? = null
        // With no word book (-1) there is no first plan and null is returned.
        if (UserPreferences.getWordBookIndex() != -1) {
            plan = StudyPlan()
            plan.bookIndex = UserPreferences.getWordBookIndex()
            plan.studyMode = UserPreferences.getWordStudyMode()
            plan.startPlanTime = UserPreferences.getWordStartPlanDate()
            plan.isLearning = UserPreferences.getIsLearningWordBook()
            plan.bookType = 1
            if (plan.studyMode == 1) {
                plan.endYear = UserPreferences.getWordPlanEndYear()
                plan.endMonth = UserPreferences.getWordPlanEndMonth()
                plan.endDay = UserPreferences.getWordPlanEndDay()
            } else {
                plan.everyDayNumber = UserPreferences.getWordEveryDayNumber()
            }
        }
        return plan
    }

    fun isSecondLearning(): Boolean {
        return UserPreferences.getPhraseBookIndex() != -1 && UserPreferences.getIsLearningPhraseBook()
    }

    fun isFirstLearning(): Boolean {
        // Learning needs both a chosen book and the learning flag.
        return UserPreferences.getWordBookIndex() != -1 && UserPreferences.getIsLearningWordBook()
    }

    fun saveFirstPlan(
        bookIndex: Int, startPlanTime: Int, isLearning: Boolean, studyMode: Int
        , endDate: Int, everyDayNumber: Int
    ) {
        // endDate is split as yyyyMMdd, and the month is stored minus one so it matches the
        // zero-based month that getDaysLeft passes to Calendar.
        UserPreferences.setPhraseBookIndex(bookIndex)
        UserPreferences.setPhraseStartPlanDate(startPlanTime)
        UserPreferences.setIsLearningPhraseBook(isLearning)
        UserPreferences.setPhraseStudyMode(studyMode)
        UserPreferences.setPhrasePlanEndYear(endDate / 10000)
        UserPreferences.setPhrasePlanEndMonth(endDate / 100 % 100 - 1)
        UserPreferences.setPhrasePlanEndDay(endDate % 100)
        UserPreferences.setPhraseEveryDayNumber(everyDayNumber)
    }

    fun saveSecondPlan(
        bookIndex: Int, startPlanTime: Int, isLearning: Boolean, studyMode: Int
        , endDate: Int, everyDayNumber: Int
    ) {
        // Same yyyyMMdd split as saveFirstPlan, with a zero-based month.
        UserPreferences.setWordBookIndex(bookIndex)
        UserPreferences.setWordStartPlanDate(startPlanTime)
        UserPreferences.setIsLearningWordBook(isLearning)
        UserPreferences.setWordStudyMode(studyMode)
        UserPreferences.setWordPlanEndYear(endDate / 10000)
        UserPreferences.setWordPlanEndMonth(endDate / 100 % 100 - 1)
        UserPreferences.setWordPlanEndDay(endDate % 100)
        UserPreferences.setWordEveryDayNumber(everyDayNumber)
    }

    fun copyPlan(origin: StudyPlan): StudyPlan {
        // Only the type, mode, daily number, book index and book are copied; start time, end date
        // and the learning flag keep StudyPlan's defaults.
        val newPlan = StudyPlan()
        newPlan.bookType = origin.bookType
        newPlan.studyMode = origin.studyMode
        newPlan.everyDayNumber = origin.everyDayNumber
        newPlan.bookIndex = origin.bookIndex
        newPlan.book = origin.book
        return newPlan
    }
}
