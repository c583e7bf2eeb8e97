/*
 * Works out how many new words and reviews to push each day across two study plans and records the
 * results in UserPreferences, and also moves single words between study states. pushStudyWords is
 * the core: it reads each plan's daily number and its book's counts from the WordDao singleton,
 * balances new words against the review backlog, passes each book's shortfall to setDbValue, and
 * writes the day's targets. The lock serializes pushes, and every push restarts today's studied
 * and reviewed counters at zero. refreshStudyProgress, clearRecordsByBookIndex and
 * resetAfterPlanChange call it, and applySyncData reaches it through resetAfterPlanChange after it
 * saves synced plans. The word-state methods set a stats level and round, persist the log, and
 * notify fixed ListenerRegistry indices.
 */
package cn.edu.garmero.wordsnet_d.logic

import android.content.Context
import android.text.format.DateUtils
import cn.edu.garmero.wordsnet_d.bean.json.LocalWordStudyStatus
import cn.edu.garmero.wordsnet_d.bean.sync.SynData
import cn.edu.garmero.wordsnet_d.bean.word.Collocation
import cn.edu.garmero.wordsnet_d.bean.word.WordBean
import cn.edu.garmero.wordsnet_d.broadcast.AlarmReceiver
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.StatisticsDao
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.listener.ListenerRegistry
import cn.edu.garmero.wordsnet_d.util.DateUtil
import cn.edu.garmero.wordsnet_d.util.Logger
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 这里的方法都是对单词进行操作的目的是为了提供了单词为背景的各种封装
 */
 object StudyPushManager {

    /**
     * 推送单词时的锁
     * 避免同时触发多个推送单词方法而带来的多次反复插入的问题
     */
    private val lock = Any()


    /**
     * Runs only when a set word or phrase book uses study mode 1. A book index of -1 counts as 0
     * unlearned words, and both counts go to StudyPlanUtil.adjustPlans.
     */
    private fun updateStudyCounts() {
        //如果没有学习计划 则不需要更新
         if((UserPreferences.getWordBookIndex() != -1  && UserPreferences.getWordStudyMode() == 1) ||
             (UserPreferences.getPhraseBookIndex() != -1  && UserPreferences.getPhraseStudyMode() == 1)) {
             val wordCount = if(UserPreferences.getWordBookIndex() == -1) 0 else WordDao.getInstance().countUnlearnedInBook(UserPreferences.getWordBookIndex())
             val phraseCount = if(UserPreferences.getPhraseBookIndex() != -1) WordDao.getInstance().countUnlearnedInBook(UserPreferences.getPhraseBookIndex()) else 0
             StudyPlanUtil.adjustPlans(wordCount, phraseCount)
         }
    }

    private fun refreshLearningData() {
        // Called by resetAfterPlanChange before it pushes, so the push counts run after these logs
        // are removed.
        WordDao.getInstance().deleteZeroSenseLogs()
    }

    private fun resetStudyState() {
        // Reached only through runResetAsync, so it runs off the calling thread.
        WordDao.getInstance().resetNextTestTimes(14)
    }


    /** 根据学习总数, 按计划比例分配单词及短语的学习数量 */
    fun distributeStudyCount(count: Int) {
        val wd = WordDao.getInstance()
        val firstPlan = StudyPlanUtil.getFirstPlan()
        val secondPlan = StudyPlanUtil.getSecondPlan()
        var firstPlanCount = 0
        var secondPlanCount = 0

        // 简单分配
        if(firstPlan != null && firstPlan.isLearning) {
            // 分配单词数
            val firstCount = firstPlan.everyDayNumber.toFloat()
            val secondCount = if (secondPlan != null && secondPlan.isLearning) {
                secondPlan.everyDayNumber.toFloat()
            } else {
                0f
            }
            // The count is split in proportion to the daily numbers. For count 30 with daily
            // numbers 20 and 10, the first plan gets round(30*20/30) = 20. When the second plan is
            // not learning, it gets all 30.
            firstPlanCount = (count * firstCount * 1f / (firstCount + secondCount)).roundToInt()

            // 已存在单词数
            val unfinishedCount = wd.countRemainingInBook(firstPlan.bookIndex)
            // 不能超过词库未学单词个数
            firstPlanCount = min(firstPlanCount, wd.countUnlearnedInBook(firstPlan.bookIndex))
            // Only the shortfall over words already remaining in the book is added. For example,
            // 20 planned with 15 remaining adds 5.
            val addCount = max(firstPlanCount - unfinishedCount, 0)
            if (addCount > 0) {
                wd.setDbValue(addCount, firstPlan.bookIndex)
            }
        }

        if (secondPlan != null && secondPlan.isLearning) {
            // 已存在单词数
            val unfinishedCount = wd.countRemainingInBook(secondPlan.bookIndex)
            // The second plan takes whatever the first plan did not, capped by its own unlearned
            // words. When the first plan is not learning, it takes the whole count.
            secondPlanCount = min(count - firstPlanCount, wd.countUnlearnedInBook(secondPlan.bookIndex))
            val addCount = max(secondPlanCount - unfinishedCount, 0)
            if (addCount > 0) {
                wd.setDbValue(addCount, secondPlan.bookIndex)
            }
        }

        UserPreferences.setReviewOnly(false)  // 更新今日不仅仅是复习
        // The new target is today's already-studied new words plus both allocations. It is not
        // added to the old target.
        UserPreferences.setTodayShouldNewWordCount(UserPreferences.getTodayStudeyNewWordCount() + firstPlanCount + secondPlanCount)
    }

    /**
     * 推送学习单词数
     */
    fun pushStudyWords(overrideNewCount: Int? = null, reviewCap: Int? = null) {
        // The whole push is serialized, so concurrent callers cannot both add the same shortfall
        // to a book.
        synchronized(lock) {
            val wd = WordDao.getInstance()
            // 用于调试
            val logStr = StringBuilder()
            val today = DateUtil.getTodayDateInt()

            var canShouldReveiwCount: Int

            // The zero-sense logs are deleted before any count is read, so every count below
            // excludes them.
            wd.deleteZeroSenseLogs()

            //当前单词个数 单词是否要减少
            val newWordsCanReduce = UserPreferences.isReduceNewWordWhenPushWord() || overrideNewCount != null
            // 数据库中可以复习的总数
            val canReviewSum: Int = WordDao.getInstance().countTodayReviewCandidates()

            // 主要词库的设置
            val firstPlan = StudyPlanUtil.getFirstPlan()
            var firstPlanAccordNum = 0          //计划学习数
            var firstPlanLearnableNum = 0       //词库未学单词数
            var firstPlanRemainUnreinforce = 0  //词库未完成单词数
            if(firstPlan!= null && firstPlan.isLearning) {
                firstPlanAccordNum = firstPlan.everyDayNumber
                firstPlanLearnableNum = wd.countUnlearnedInBook(firstPlan.bookIndex)
                firstPlanRemainUnreinforce = wd.countRemainingInBook(firstPlan.bookIndex)
                logStr.append("wordPush:").append(firstPlanAccordNum).apply { logStr.append(",wordUnlearn:").append(firstPlanLearnableNum) }.apply { logStr.append(",wordUnfinish:").append(firstPlanRemainUnreinforce) }
            }

            // 次要词库的设置
            val secondPlan = StudyPlanUtil.getSecondPlan()
            var secondPlanAccordNum = 0
            var secondPlanLearnableNum = 0
            var secondPlanRemainUnreinforce = 0

            if(secondPlan != null && secondPlan.isLearning) {
                secondPlanAccordNum = secondPlan.everyDayNumber
                secondPlanLearnableNum = wd.countUnlearnedInBook(secondPlan.bookIndex)
                secondPlanRemainUnreinforce = wd.countRemainingInBook(secondPlan.bookIndex)
                logStr.append(",phrasePush:").append(secondPlanAccordNum).append(",phraseUnlearn:").append(secondPlanLearnableNum).append(",phraseUnfinish:").append(secondPlanRemainUnreinforce)
            }

            val baseWordCount = firstPlanAccordNum + secondPlanAccordNum  //计划每日新词总数
            val maxStudyWordCount = firstPlanLearnableNum + secondPlanLearnableNum   //记录今日有对应词库可以学习的单词个数

            //复习预估会有以下的方案:
            val maxAvgReviewCount = StudyPlanUtil.calcWordCountSimple(baseWordCount, maxStudyWordCount > 0)
            // This value is only logged; the decision below uses maxAvgReviewCount.
            canShouldReveiwCount = StudyPlanUtil.calcWordCount(baseWordCount, maxAvgReviewCount, maxStudyWordCount > 0)
            logStr.append(",可复习总数:")
                .append(canReviewSum)
                .append(",maxReview:")
                .append(maxAvgReviewCount)
                .append(",maxLearn:")
                .append(canShouldReveiwCount)

            //实际需要推送的学习单词数
            var shouldNewWordSum: Int  //实际推送新词总数
            var shouldReview: Int  //实际推送的复习总数

            //可复习数超过复习上限时 需要根据这一次对应词库的单词的数量 把部分新词名额换成复习
            if (canReviewSum > maxAvgReviewCount) {
                // With nothing left to learn, no new words are pushed and reviews stop at the cap
                // even if more are due.
                if (maxStudyWordCount == 0) {
                    shouldNewWordSum = 0
                    shouldReview = maxAvgReviewCount
                } else {
                    // 当待复习单词 大于 系统推荐复习的单词时 则进行复习
                    val diffReview = canReviewSum - maxAvgReviewCount
                    // 复习中匹配更多的复习
                    var reviewOver = baseWordCount - ceil((baseWordCount * 1f / 2f)).toInt()
                    // Each new-word slot given up buys two extra reviews, with at most
                    // floor(base/2) slots given up. For base 20, cap 50 and 56 due: diff 6,
                    // reviewOver becomes ceil(3) = 3, so 17 new words and 56 reviews. With 70 due:
                    // diff 20, reviewOver stays 10, so 10 new words and 70 reviews.
                    if (reviewOver * 2 > diffReview) {
                        reviewOver = ceil((diffReview * 1f / 2f)).toInt()
                    }
                    // 学习推荐的单词范围
                    shouldNewWordSum = baseWordCount - reviewOver
                    // 实际上在最坏的情况的话只可以学习对应潜在可学习的单词量  就是学习的总单词能学习多少就学习多少
                    shouldNewWordSum = min(shouldNewWordSum, maxStudyWordCount)
                    // 还可复习
                    shouldReview = maxAvgReviewCount + reviewOver * 2
                    // Reviews never exceed what is actually due.
                    shouldReview = Math.min(shouldReview, canReviewSum)
                }
            } else {
                // 复习量正常，按背诵量推送单词
                // 每日计划数量，不超过可学习的单词个数
                shouldNewWordSum = min(baseWordCount, maxStudyWordCount)
                // 全部可复习的单词都推送
                shouldReview = canReviewSum
            }

            //如果有部分推送单词的要求
            if(overrideNewCount != null){
                // The override can only lower the total. A negative override yields 0.
                shouldNewWordSum = shouldNewWordSum.coerceAtMost(overrideNewCount).coerceAtLeast(0)
            }
            if(reviewCap != null) {
                // The review cap works the same way: it only lowers, and never goes below 0.
                shouldReview = shouldReview.coerceAtMost(reviewCap).coerceAtLeast(0)
            }

            if (!newWordsCanReduce) shouldNewWordSum = 0  //不允许减少新词时按计划数累加
            //第一词库有对应学习的单词
            if (firstPlan != null && firstPlan.isLearning) {
                if (newWordsCanReduce) {
                    // The first plan gets its proportional share of the reduced total. For daily
                    // numbers 20 and 10 and a total of 17, that is round(20*17/30) = 11.
                    firstPlanAccordNum = (firstPlanAccordNum * shouldNewWordSum * 1f / baseWordCount).roundToInt()
                }
                //如果计划中的学习个数大于实际单词中可学习的个数就替换为可学习的个数
                firstPlanAccordNum = min(firstPlanAccordNum, firstPlanLearnableNum)
                // As in distributeStudyCount, only the number beyond words already remaining is
                // added to the book.
                val firstPlanNeedAdd = max(firstPlanAccordNum - firstPlanRemainUnreinforce, 0)
                if (firstPlanNeedAdd > 0) {
                    wd.setDbValue(firstPlanNeedAdd, firstPlan.bookIndex)
                }
                if (!newWordsCanReduce) {
                    shouldNewWordSum += firstPlanAccordNum
                }
            }

            //第二词库对应的单词
            if (secondPlan != null && secondPlan.isLearning) {
                if (newWordsCanReduce) {
                    // The second plan gets the rest of the total, for example 17 - 11 = 6. When
                    // the first plan is not learning, it gets the whole total.
                    secondPlanAccordNum = shouldNewWordSum - firstPlanAccordNum
                }
                //如果此时计划学习的单词个数大于短语可以学习的个数
                secondPlanAccordNum = min(secondPlanAccordNum, secondPlanLearnableNum)
                val secondPlanNeedAdd = max(secondPlanAccordNum - secondPlanRemainUnreinforce, 0)
                if (secondPlanNeedAdd > 0) {
                    wd.setDbValue(secondPlanNeedAdd, secondPlan.bookIndex)
                }
                if (!newWordsCanReduce) {
                    shouldNewWordSum += secondPlanAccordNum
                }

            }
            // Review-only mode is cleared when any new word is pushed. It is never set to true
            // here.
            if (firstPlanAccordNum > 0 || secondPlanAccordNum > 0) UserPreferences.setReviewOnly(false)  //有新词推送则不再是仅复习
            UserPreferences.setStudyDate(today) //记录这一天的时间
            // Resetting the done counters makes a re-push on the same day start progress over.
            UserPreferences.setTodayStudeyNewWordCount(0)
            UserPreferences.setTodayReviewWordCount(0)
            UserPreferences.setTodayShouldReviewWordCount(shouldReview)
            // The stored target is the per-book sum after the learnable caps. In reduce mode it
            // can be lower than shouldNewWordSum when a book has too few learnable words.
            UserPreferences.setTodayShouldNewWordCount(firstPlanAccordNum + secondPlanAccordNum)
            UserPreferences.putLongSetting("push_word_time", System.currentTimeMillis())
            StatisticsDao.getInstance().setCanReviewSum(canReviewSum)
            //统计记录实际上有多少的学习的单词以及待复习单词的个数
            logStr.append(",实际推送新词总数:").append(shouldNewWordSum).append(",实际推送复习总数:").append(shouldReview).append(",实际推送单词:").append(firstPlanAccordNum).append(",实际推送短语:").append(secondPlanAccordNum).append(",可减少新词:").append(newWordsCanReduce).append(",限制新词数:").append(overrideNewCount).append(",限制复习数:").append(reviewCap)
            // Pushes that assign nothing are not logged.
            if (shouldNewWordSum > 0 || shouldReview > 0 || firstPlanAccordNum > 0 || secondPlanAccordNum > 0) {
                Logger.logPush(logStr.toString())
            }
        }
    }

    /**
     * 将本身已经识记的单词  设置为掌握
     */
    fun markWordAsMastered(item: WordBean) {
        // Requires item.stats to be non-null, because the !! throws otherwise. The stats are
        // refreshed after the level and round change and before they are persisted.
        item.setStatsLevel(1000)
        item.setStatsRound(20)
        item.stats!!.refresh()
        WordDao.getInstance().updateWordLog(item.stats)
        ListenerRegistry.getInstance().notifyIndex(1)
        ListenerRegistry.getInstance().notifyIndex(2)
    }

    /**
     * Same steps as markWordAsMastered, but with level 1100.
     */
    fun markWordAsReviewed(item : WordBean) {
        item.setStatsLevel(1100)
        item.setStatsRound(20)
        item.stats!!.refresh()
        WordDao.getInstance().updateWordLog(item.stats)
        ListenerRegistry.getInstance().notifyIndex(1)
        ListenerRegistry.getInstance().notifyIndex(2)
    }


    /**
     *  将识记状态转为 未识记
     *  存在于识记列表和新词列表
     */
    fun markWordAsLearning(item : WordBean) {
        // Uses the same level 20 and round 10 as rememberWord. It notifies indices 0 and 1 and
        // also deletes the word's simplified record.
        item.setStatsLevel(20)
        item.setStatsRound(10)
        item.stats!!.refresh()
        WordDao.getInstance().updateWordLog(item.stats)
        ListenerRegistry.getInstance().notifyIndex(0)
        ListenerRegistry.getInstance().notifyIndex(1)
        WordDao.getInstance().deleteSimplified(item.wordId)  //删除单词对应的简化记录
    }

    /**
     *  复习词列表中的需要调整复习级别的
     */
    fun markWordAsUnfamiliar(item : WordBean) {

        // Same values and record deletion as markWordAsLearning, but it notifies indices 0 and 2
        // instead of 0 and 1.
        item.setStatsLevel(20)
        item.setStatsRound(10)
        item.stats!!.refresh()
        //  对于可以标记为不会的一般都是存在的单词就是updateSQL
        WordDao.getInstance().updateWordLog(item.stats)
        ListenerRegistry.getInstance().notifyIndex(0)
        ListenerRegistry.getInstance().notifyIndex(2)
        WordDao.getInstance().deleteSimplified(item.wordId)

    }
    /**
     *  将识记中的单词转为新词
     */
    fun moveWordToStudy(wordBean: WordBean?) {
        // Delegates entirely to WordDao.markWordMastered with the value 7. Unlike the other state
        // methods, it notifies no listener.
        WordDao.getInstance().markWordMastered(wordBean, 7)
    }

    /**  将单词转为识记
     */
    fun rememberWord(item : WordBean) {
        item.setStatsLevel(20)
        item.setStatsRound(10)
        item.stats!!.refresh()
        // The word may have no log yet, so an existing log is updated and a missing one is
        // created. All three indices are notified afterwards.
        if (WordDao.getInstance().hasWordLog(item.wordId)) {
            WordDao.getInstance().updateWordLog(item.stats)
        } else {
            WordDao.getInstance().saveWordLog(item)
        }
        ListenerRegistry.getInstance().notifyIndex(0)
        ListenerRegistry.getInstance().notifyIndex(1)
        ListenerRegistry.getInstance().notifyIndex(2)
        WordDao.getInstance().deleteSimplified(item.wordId)
    }

    /**
     * 清空学习记录的相关
     */
    fun clearRecordsByBookIndex(bookIndex: Int): Boolean {
        val wordDao = WordDao.getInstance()
        val bookId = wordDao.getBookIdByIndex(bookIndex)
        // A push follows only when the deletion reports success. Otherwise nothing is re-pushed
        // and false is returned.
        if(wordDao.deleteBookWordLogs(bookId)) {
            Logger.logPush("clearLearningRecordByBookIndex")
            pushStudyWords()
            return true
        }

        return false
    }

    fun resetStudyPlans() {
        StudyPlanUtil.clearSecondPlan()
        StudyPlanUtil.clearFirstPlan()
        // A study date of -1 makes the next refreshStudyProgress push again.
        UserPreferences.setStudyDate(-1)
        WordDao.getInstance().deleteAllTables()
        UserPreferences.clearSelectedBookId()
    }

    /**
     *  判断是否可以推送单词
     */
    fun refreshStudyProgress(activity: Context?) {
        val today = DateUtil.getTodayDateInt()
        val studyDate = UserPreferences.getStudyDate()
        //不是今天推送的则重新推送
        if (studyDate == -1 || studyDate != today || UserPreferences.getTodayShouldNewWordCount() < 0) {
            Logger.logPush("doStudyProgress")
            pushStudyWords()
        }
        AlarmReceiver.scheduleAlarm(activity)
    }

    /**  获取与当前单词有关的其它单词列表   */
    fun getWordRelations(wordId: Int): List<Collocation> {
        val wordDao = WordDao.getInstance()
        // The word id and the number 6 are passed straight to getCollocations.
        return wordDao.getCollocations(wordId, 6)
    }

    /**
     *  加载单词前的检查
     */
     fun needsPush(): Boolean {
        // reviewOnly 仅复习模式
        val reviewPendingCount: Int = UserPreferences.getTodayShouldReviewWordCount()- UserPreferences.getTodayReviewWordCount()
        val todayWordQuota = WordDao.getInstance().todayWordQuota
        // In review-only mode, the result is true once today's reviews are used up. Outside
        // review-only mode, it is true when today's word quota is zero or below. Review-only mode
        // with reviews still pending gives false.
        return if (UserPreferences.isReviewOnly() && reviewPendingCount <= 0) true
        else todayWordQuota <= 0 && !UserPreferences.isReviewOnly()
    }

    /** 在后台线程重置学习状态 */
    fun runResetAsync() { Thread { resetStudyState() }.start() }

    /** 学习方案有变更*/
    fun resetAfterPlanChange(overrideNewCount: Int? = null, reviewCap: Int? = null) {
        // Pushes only when at least one book index is set. The first-time flag is set either way.
        Logger.logPush("resetAfterStudyPlanChanged")
        refreshLearningData()
        if (UserPreferences.getWordBookIndex() != -1 || UserPreferences.getPhraseBookIndex() != -1) {
            pushStudyWords(overrideNewCount, reviewCap)
        }
        UserPreferences.setFirstTimeStudyNewBook(true)
    }

    /** A plan was saved from book selection: the same push as resetAfterPlanChange. */
    fun syncStudyPlan() {
        resetAfterPlanChange()
    }

    /** A plan was saved from the plan settings: the same push as resetAfterPlanChange. */
    fun update() {
        resetAfterPlanChange()
    }

    /**
     * 根据同步数据恢复学习计划与推送进度
     */
    fun applySyncData(
        syn: SynData,
        status: LocalWordStudyStatus?,
    ) {
        // 保存单词学习计划
        StudyPlanUtil.saveSecondPlan(
            syn.word_book_id,
            syn.wordPlanStartDate,
            syn.isWordIsLearning,
            syn.wordStudyMode,
            syn.wordPlanEndDate,
            syn.wordEveryDayNum
        )
        // 保存短语学习计划
        StudyPlanUtil.saveFirstPlan(
            syn.phrase_book_id,
            syn.phrasePlanStartDate,
            syn.isPhraseIsLearning,
            syn.phraseStudyMode,
            syn.phrasePlanEndDate,
            syn.phraseEveryDayNum
        )
        // 更新单词短语学习单词数量
        updateStudyCounts()
        // 更新单词推送进度
        var override: Int? = null
        var cap: Int? = null
        var reviewOnly: Boolean? = null
        // Only a status from today is restored, and status.time is treated as seconds and
        // converted to milliseconds for isToday. The second plan is saved from the word fields and
        // the first plan from the phrase fields.
        if (status != null && DateUtils.isToday(status.time * 1000L)) {
            // Negative synced counts are clamped to 0 before they are used as limits.
            override = status.needNewCount.coerceAtLeast(0)
            cap = status.needReviewCount.coerceAtLeast(0)
            reviewOnly = status.isReviewOnly
            // A status with no work in it and no words sensed locally today is ignored, so the
            // push falls back to normal amounts.
            if ((override == 0 && cap == 0)
                && WordDao.getInstance().countSensedInToday() == 0
            ) {
                // 当时统计没有存在背记数量 且 本地无背记数量 重置override, cap 则常规推送
                override = null
                cap = null
            }
        }
        // A non-null override forces reduction inside pushStudyWords, so the synced new-word count
        // acts as the cap.
        resetAfterPlanChange(override, cap)
        // This is applied after the push, because pushStudyWords may clear review-only mode when
        // it pushes new words.
        if (reviewOnly != null) UserPreferences.setReviewOnly(reviewOnly)
    }
}
