/*
 * Runs one word-quiz session and publishes its state through LiveData. startExam, or
 * saveReviewSetting after needSettingLive asks for a choice, loads a queue of word ids and two
 * progress counters from WordDao. Until then currentQuestion stays null and the answer methods do
 * nothing. Each call to markKnown, markTooEasy or markUnknown takes the head of pendingIds,
 * updates the word's stats, points and counters, and then either finishes the word or puts it back
 * in the queue further down. Before changing anything, each answer saves what it is about to
 * change as lastResult, so undoLast can reverse exactly one step. Questions come from
 * QuestionCache, which keeps the current word and the word after it at the head of the queue.
 */
package cn.edu.garmero.wordsnet_d.examrun

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.sync.WordClickEvent
import cn.edu.garmero.wordsnet_d.bean.word.QuestionMode
import cn.edu.garmero.wordsnet_d.bean.word.UnknownWord
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.StatisticsDao
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.sync.ClickEventSync
import cn.edu.garmero.wordsnet_d.sync.SyncController
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager
import cn.edu.garmero.wordsnet_d.viewmodel.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.DateUtil
import cn.edu.garmero.wordsnet_d.util.Logger
import cn.edu.garmero.wordsnet_d.util.PunchUtil
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import cn.edu.garmero.wordsnet_d.util.ToastUtils
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import io.reactivex.rxkotlin.addTo

class ExamRunViewModel(private val examMode: Int): BaseViewModel() {
    private val _questionLive = MutableLiveData<WordQuizState>()
    private val _pointsLive = MutableLiveData<Int>()
    private val _hasResultLive = MutableLiveData<Boolean>()
    /**
     * Counts new words, meaning words finished while questionCount is below 20 (see
     * handleCorrect); _wrongLive below does the same for review words.
     */
    private val _rightLive = MutableLiveData<ProgressCounter>()
    private val _wrongLive = MutableLiveData<ProgressCounter>()
    private val _needSettingLive = MutableLiveData<Boolean>()
    private val _hintLive = MutableLiveData<Boolean>() // 是否显示笔记提示
    private val _wordListLive = MutableLiveData<List<UnknownWord>>() // 最近的生词列表
    private var hintShown = false // 提示是否已展示过
    /**
     * Posted true at most once across sessions, guarded by the exam_run_hint_fallback preference
     * in setLastResult.
     */
    private val _tipLive = MutableLiveData<Boolean>()

    /**
     * Null before loadExamWords runs or once the queue is empty; the answer methods then return
     * without doing anything.
     */
    private var currentQuestion: WordQuizState? = null
    private var nextQuestion: WordQuizState? = null // 下一个题目
    private var lastResult: QuestionScene? = null // 上一个结果，用于撤销
    private val repository: WordDao = WordDao.getInstance()
    private var rightProgress: ProgressCounter? = null
    private var wrongProgress: ProgressCounter? = null
    private val pendingIds = mutableListOf<Int>() // 待回答的单词id列表
    private val questionCache = QuestionCache()

    /**
     * Filled the first time isReviewOnly is read and kept for the life of this view model.
     */
    private var reviewOnly: Boolean? = null
    /**
     * Ids of recently unknown words; hasWordIds always re-reads them, while loadWordList fetches
     * them only if they are still null.
     */
    private var wordIds: List<Int>? = null

    /**
     * An unfinished word goes back in at index 9, so nine other words come before it; if fewer
     * words remain, it is appended at the end.
     */
    private val insertPosition = 9
    /**
     * Stays -1 until recordNotPunchDate's async fetch delivers a value.
     */
    var position = -1
        private set

    val questionLive get() = _questionLive
    val pointsLive get() = _pointsLive
    val hasResultLive get() = _hasResultLive
    val rightLive get() = _rightLive
    val wrongLive get() = _wrongLive
    val needSettingLive get() = _needSettingLive
    val hintLive get() = _hintLive
    val tipLive get() = _tipLive
    val wordListLive get() = _wordListLive

    /**
     * getStudyWordSets returns a Triple: the queue ids, then two pairs that seed the new-word and
     * review counters. Each call appends to pendingIds and replaces both counters.
     */
    private fun loadExamWords() {
        val rawWords = repository.getStudyWordSets(examMode, isReviewOnly)
        pendingIds.addAll(rawWords.first)
        rightProgress = ProgressCounter(_rightLive, rawWords.second.first, rawWords.second.second)
        wrongProgress = ProgressCounter(_wrongLive, rawWords.third.first, rawWords.third.second)
        updateCurrentQuestion()
    }

    /**
     * 获取题目，优先从本地缓存读取，无法获取则从数据库读取
     */
    private fun getQuestion(wordId: Int): WordQuizState? {
        // Because the built state is cached, a word put back in the queue keeps the quiz progress
        // it has made so far.
        return questionCache.loadQuestion(wordId)
    }

    /**
     * 判断新词是否超过预设的指定值
     */
    private val isOverDailyLimit: Boolean
        get() {
            val todayLimit = UserPreferences.getTodayShouldNewWordCount()
            val todayNewWordCount = StudyPlanUtil.getFirstTodayCount() + StudyPlanUtil.getSecondTodayCount()
            // The comparison is strict: with a limit of 20, exactly 20 new words today is not over
            // the limit, but 21 is.
            return todayNewWordCount > todayLimit
        }

    /**
     * Promotes the prefetched question if there is one, otherwise builds the question for the head
     * of the queue. It posts even a null value so observers see the session end, then prefetches
     * the second id.
     */
    private fun updateCurrentQuestion() {
        currentQuestion = nextQuestion
        nextQuestion = null
        if (currentQuestion == null) {
            if (pendingIds.isNotEmpty()) {
                currentQuestion = getQuestion(pendingIds[0])
            }
        }
        // 更新当前题目
        _questionLive.postValue(currentQuestion)
        if (currentQuestion != null) {
            loadNextQuestion()
        }
    }

    /**
     * 加载current的下一个题目到nextQuestion中
     */
    private fun loadNextQuestion() {
        if (pendingIds.size > 1) {
            nextQuestion = getQuestion(pendingIds[1])
        }
    }

    /**
     * 记录学习开始时间
     */
    private fun saveStudyDate() {
        // Stores the current minute since the epoch as the start time of the last test.
        val currentDate = DateUtil.getCurrentMinuteOfEpoch()
        UserPreferences.setLastTestStartTime(currentDate)
    }

    /**
     * 记录未打卡日期，并保存返回的位置
     */
    fun recordNotPunchDate() {
        // The subscription is added to disposables, so it is disposed together with the view
        // model.
        val disposable = PunchUtil.fetchNotPunchDate()
            .subscribe({ position = it }, { it.printStackTrace() })
        disposable.addTo(disposables)
    }

    /**
     * 开始学习
     */
    fun startExam() {
        saveStudyDate()
        // Only mode 0 checks the daily new-word limit, and only until saveReviewSetting has marked
        // the dialog as shown; after that the words load directly.
        if (examMode == 0 && !UserPreferences.isShowChangePushWordDialog2()) {
            if (UserPreferences.isReviewOnly() || !isOverDailyLimit) {
                loadExamWords()
            } else {
                // 新词超过限定值，需要设置是否仅复习旧词
                _needSettingLive.postValue(true)
            }
        } else {
            loadExamWords()
        }
    }

    /**
     * 保存是否仅复习旧词的设置
     */
    fun saveReviewSetting(reviewOnly: Boolean) {
        // Marking the dialog as shown means later sessions in mode 0 skip the limit check. Study
        // words are pushed again only when the saved choice actually changes.
        UserPreferences.setShowChangePushWordDialog2()
        if (UserPreferences.isReduceNewWordWhenPushWord() != reviewOnly) {
            UserPreferences.setReduceNewWordWhenPushWord(reviewOnly)
            StudyPushManager.pushStudyWords()
        }
        ToastUtils.showToastAsync("设置成功，你可以在[我->设置->背单词设置]中更改你的选择")
        loadExamWords()
    }

    private fun recordClickEvent(wordId: Int, testMode: QuestionMode.TestMode, mnemonicType: Int?, familiarity: WordFamiliarity, oldFamiliary: Int, newFamiliary: Int) {
        val oldIndex = toLevelIndex(oldFamiliary)
        val newIndex = toLevelIndex(newFamiliary)
        // The timestamp is in seconds. The transition is written as level indices, for example
        // "0->1", and a missing mnemonic type is recorded as 0.
        val event = WordClickEvent(wordId, System.currentTimeMillis() / 1000, "$oldIndex->$newIndex", testMode.value, familiarity.value, mnemonicType ?: 0)
        WordDao.getInstance().insertWordClickEvent(event)
    }

    /**
     * Buckets a familiarity value into a level index: 15 gives 0, 25 gives 1, 45 gives 3, 60 gives
     * 4, and 1000 or more gives 5. Values from 61 to 999 fall through to -1.
     */
    private fun toLevelIndex(familiaryValue: Int): Int {
        return when {
            familiaryValue < 20 -> 0
            familiaryValue < 30 -> 1
            familiaryValue < 40 -> 2
            familiaryValue < 60 -> 3
            familiaryValue == 60 -> 4
            familiaryValue >= 1000 -> 5
            else -> -1
        }
    }

    fun markKnown() {
        val currentQuestion = currentQuestion ?: return
        // Copies of the stats, today's statistics and the simplified flag are taken before
        // anything changes, so undoLast can restore them.
        val beforeChangeLog = currentQuestion.word.stats?.copy()
        val statistics = StatisticsDao.getInstance().todayStatistics
        val wordId = currentQuestion.word.wordId
        val testMode = currentQuestion.questionMode
        val mnemonicType = currentQuestion.mnemonic?.mnemonicType
        val hasSimplyFlag = WordDao.getInstance().isSimplified(wordId)

        // 删除题目队列中的该问题
        if (pendingIds.size > 0) {
            pendingIds.removeAt(0)
        }

        // 更新题型并获取新的级别
        val oldLevel = currentQuestion.word.statsRank
        // changeQuestionMode must run before correctLevel is read. The resulting newLevel drives
        // both the progress choice and the click event.
        currentQuestion.changeQuestionMode(oldLevel)
        val newLevel = currentQuestion.questionMode.correctLevel
        // Progress counts only when oldLevel is a multiple of 10; for example, 25 gives null.
        // Reaching 1000, or going from 0 to 20, counts on the new-word counter. Any other multiple
        // of 10, such as 20 to 30, counts on the review counter.
        val addMiddleProgress: ProgressCounter? = when {
            oldLevel % 10 != 0 -> null
            newLevel == 1000 -> {
                rightProgress?.incrementFirst()
                rightProgress
            }
            oldLevel == 0 && newLevel == 20 -> {
                rightProgress?.incrementFirst()
                rightProgress
            }
            else -> {
                wrongProgress?.incrementFirst()
                wrongProgress
            }
        }

        // 完成该词的学习，并获取该词的下一个级别
        currentQuestion.onAnswerCorrect()
        // Whether the word is finished is read after onAnswerCorrect has updated the mode;
        // reviewLevel then gives the points awarded.
        val isFinish = currentQuestion.questionMode.isFirstRound
        val exp = currentQuestion.questionMode.reviewLevel
        if (isFinish) {
            // 完成学习
            handleCorrect(currentQuestion, exp)
        } else {
            // 未完成则重新插入队列
            insertWord(currentQuestion, insertPosition)
        }
        // The scene keeps isFinish, the points and the counter that was incremented, so undo
        // reverses exactly what this answer did.
        setLastResult(QuestionScene(currentQuestion, beforeChangeLog, currentQuestion.word.stats, statistics, isFinish, currentQuestion.questionMode.reviewLevel, addMiddleProgress, hasSimplyFlag))
        recordClickEvent(wordId, testMode.testMode, mnemonicType, WordFamiliarity.KNOW, oldLevel, newLevel)
        // 刷新界面数据
        updateCurrentQuestion()
    }

    /**
     * Always finishes the word, awards a fixed 10 points and logs the new level as 1000. Progress
     * goes to the new-word counter only when the word was at level 0.
     */
    fun markTooEasy() {
        val currentQuestion = currentQuestion ?: return
        val beforeChangeLog = currentQuestion.word.stats?.copy()
        val statistics = StatisticsDao.getInstance().todayStatistics
        val wordId = currentQuestion.word.wordId
        val testMode = currentQuestion.questionMode
        val mnemonicType = currentQuestion.mnemonic?.mnemonicType
        val hasSimplyFlag = WordDao.getInstance().isSimplified(wordId)

        val oldLevel = currentQuestion.word.statsRank
        // 增加进度
        val addMiddleProgress: ProgressCounter? = if (oldLevel == 0) {
            rightProgress?.incrementFirst()
            rightProgress
        } else {
            wrongProgress?.incrementFirst()
            wrongProgress
        }

        // 删除题目队列中的该问题
        if (pendingIds.size > 0) {
            pendingIds.removeAt(0)
        }
        // onWordKnown runs before handleCorrect so that the stats written to the database already
        // show the word as known.
        currentQuestion.onWordKnown()
        ToastUtils.showToastAsync(currentQuestion.word.lemma + "已设为无需再学")
        handleCorrect(currentQuestion, 10)
        setLastResult(QuestionScene(currentQuestion, beforeChangeLog, currentQuestion.word.stats, statistics, true, 10, addMiddleProgress, hasSimplyFlag))
        recordClickEvent(wordId, testMode.testMode, mnemonicType, WordFamiliarity.TOO_EASY, oldLevel, 1000)
        // 刷新界面数据
        updateCurrentQuestion()
    }

    fun markUnknown() {
        val currentQuestion = currentQuestion ?: return
        val beforeChangeLog = currentQuestion.word.stats?.copy()
        val statistics = StatisticsDao.getInstance().todayStatistics
        val wordId = currentQuestion.word.wordId
        val testMode = currentQuestion.questionMode
        val mnemonicType = currentQuestion.mnemonic?.mnemonicType
        val hasSimplyFlag = WordDao.getInstance().isSimplified(wordId)

        // 删除题目队列中的该问题
        if (pendingIds.size > 0) {
            pendingIds.removeAt(0)
        }

        val oldLevel = currentQuestion.word.statsRank
        // wrongLevel is read before onAnswerWrong changes the mode, so the click event logs the
        // level this answer leads to.
        val newLevel = currentQuestion.questionMode.wrongLevel
        // Level 0 counts on the new-word counter, and multiples of 10 from 20 up count on the
        // review counter. Level 10 and levels that are not multiples of 10 add no progress.
        val addMiddleProgress: ProgressCounter? = when {
            oldLevel % 10 != 0 -> null
            oldLevel == 0 -> {
                rightProgress?.incrementFirst()
                rightProgress
            }
            oldLevel >= 20 -> {
                wrongProgress?.incrementFirst()
                wrongProgress
            }
            else -> null
        }

        currentQuestion.onAnswerWrong()
        // A wrong answer finishes the word only on its last round, and then awards maxLevel
        // points.
        val isFinish = currentQuestion.questionMode.isLastRound
        val exp = currentQuestion.questionMode.maxLevel
        if (isFinish) {
            // 完成学习
            handleCorrect(currentQuestion, exp)
        } else {
            // 未完成则重新插入队列
            insertWord(currentQuestion, insertPosition)
        }
        setLastResult(QuestionScene(currentQuestion, beforeChangeLog, currentQuestion.word.stats, statistics, isFinish, exp, addMiddleProgress, hasSimplyFlag))
        recordClickEvent(wordId, testMode.testMode, mnemonicType, WordFamiliarity.UNKNOW, oldLevel, newLevel)
        // 刷新界面数据
        updateCurrentQuestion()
    }

    /**
     * Only one scene is kept, so undo goes back a single step. Posting false hides the undo
     * option.
     */
    private fun setLastResult(newResult: QuestionScene?) {
        lastResult = newResult
        _hasResultLive.postValue(newResult != null)

        // 提示默认只显示一次
        if (!hintShown && newResult != null) {
            // The preference stops the tip from appearing again in later sessions, and hintShown
            // stops this check from repeating within the session.
            if (!UserPreferences.getBooleanSetting("exam_run_hint_fallback")) {
                _tipLive.postValue(true)
                UserPreferences.putBooleanSetting("exam_run_hint_fallback", true)
            }
            hintShown = true
        }
    }

    private fun insertWord(word: WordQuizState?, position: Int) {
        if (word == null) {
            return
        }
        // Resets the question mode and reloads the mnemonic on the same state object that the
        // cache returns next time.
        questionCache.initQuestion(word)
        // 重新放到待回答列表
        if (position < pendingIds.size) {
            pendingIds.add(position, word.word.wordId)
        } else {
            pendingIds.add(word.word.wordId)
        }
    }

    /**
     * 完成单词时触发
     */
    private fun handleCorrect(word: WordQuizState?, exp: Int) {
        if (word == null) {
            return
        }
        word.word.stats?.refreshLastTestTime()
        // 刷新单词表状态
        repository.updateWordLog(word.word.stats)
        // Fewer than 20 questions classifies the word as new; otherwise it counts as reviewed. The
        // matching daily preference, statistic and counter are each incremented.
        if (word.questionCount < 20) {
            UserPreferences.setTodayStudyNewWordCount(UserPreferences.getTodayStudyNewWordCount() + 1)
            StatisticsDao.getInstance().addWordsLearned(1)
            rightProgress?.incrementSecond()
        } else {
            UserPreferences.setTodayReviewWordCount(UserPreferences.getTodayReviewWordCount() + 1)
            StatisticsDao.getInstance().addWordsReviewed(1)
            wrongProgress?.incrementSecond()
        }
        addPoints(exp)
        // Dropping the word from the cache means a later load builds a fresh state from the
        // database.
        questionCache.removeQuestion(word.word.wordId)
    }

    /**
     * 增加经验值
     */
    private fun addPoints(exp: Int) {
        // Adjusts both the stored experience total and the points shown for this session; undo
        // passes a negative amount to subtract.
        UserPreferences.saveExperiment(UserPreferences.getExperimentIndex() + exp)
        _pointsLive.postValue((_pointsLive.value ?: 0) + exp)
    }

    /**
     * 撤销上一个操作
     */
    fun undoLast() {
        // Restores the word's stats in the database and in memory, today's statistics, the daily
        // counts, the points, the progress counters and the simplified flag. It then puts the word
        // back at the head of the queue.
        val lastResult = lastResult ?: return
        val lastQuestion = lastResult.question ?: return
        if (lastQuestion.word == null) {
            return
        }
        val oldWordLog = lastResult.beforeChangeWordLog!!
        // Which counters to roll back is decided from the question count, as when the word was
        // finished.
        val isLearnSession = lastQuestion.questionCount < 20 // 正在学习

        // 数据库操作
        WordDao.getInstance().updateWordLog(oldWordLog)
        lastQuestion.word.stats = oldWordLog
        // Replacing today's statistics with the saved snapshot also reverses addWordsLearned or
        // addWordsReviewed.
        StatisticsDao.getInstance().replaceStatistics(lastResult.oldStatistics)

        // Daily counts, points and finished counters change only for a finished answer, mirroring
        // handleCorrect.
        if (lastResult.isFinish == true) {
            if (isLearnSession) {
                UserPreferences.setTodayStudyNewWordCount(UserPreferences.getTodayStudyNewWordCount() - 1)
            } else {
                UserPreferences.setTodayReviewWordCount(UserPreferences.getTodayReviewWordCount() - 1)
            }
        }

        if (lastResult.isFinish == true) {
            addPoints(-(lastResult.addExp ?: 0))
        }

        // 撤销进度
        lastResult.addMiddleProgress.let {
            // Reverses whichever counter the answer incremented; this does nothing when the answer
            // added no progress.
            it?.decrementFirst()
        }
        // 如果完成了的话再减少上一轮学习完成计数
        if (lastResult.isFinish == true) {
            if (isLearnSession) {
                rightProgress?.decrementSecond()
            } else {
                wrongProgress?.decrementSecond()
            }
        }
        if (lastResult.hasSimplyFlag == true) {
            WordDao.getInstance().markSimplified(lastQuestion.word.wordId)
        } else {
            WordDao.getInstance().deleteSimplified(lastQuestion.word.wordId)
        }

        // 重新插入到当前位置
        pendingIds.remove(lastQuestion.word.wordId)
        insertWord(lastQuestion, 0)
        nextQuestion = null // 下一个清空
        updateCurrentQuestion()

        setLastResult(null)
    }

    /**
     * 上传经验值
     */
    fun uploadExp() {
        // Uploads only if this session earned points, and sends the whole stored experience total.
        if ((_pointsLive.value ?: 0) > 0) {
            val disposable = AppContainer.getInstance().api.uploadExperience(UserPreferences.getExperimentIndex(), UserPreferences.getToken())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({ Logger.logExp("学习休息页面,上传经验值exp=" + UserPreferences.getExperimentIndex()) }, { throwable -> throwable.printStackTrace() })
            disposable.addTo(disposables)
        }
    }

    /**
     * 切换星标
     */
    fun toggleMarked(): Boolean? {
        // Changes the flag in memory only. Returns the new value, or null when there is no current
        // question.
        currentQuestion?.word?.apply {
            isWordStarred = !(currentQuestion?.word?.isWordStarred ?: false)
        }
        return currentQuestion?.word?.isWordStarred
    }

    /**
     * 本地单词记录有变动时触发同步
     */
    fun syncLocalWords() {
        // Syncs only when some words changed after the last recorded sync time.
        val lastSyncTime = UserPreferences.getIntSetting("local_word_sync_time")
        val num = WordDao.getInstance().countChangedSince(lastSyncTime)
        if (num > 0) {
            SyncController.getInstance().sync(SyncController.SyncSource.FROM_AUTO).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : CrashReportingObserver<Any>() {
                    override fun onNext(o: Any) {
                        onSynced(o as Boolean)
                    }

                    fun onSynced(synced: Boolean) {}
                })
        }
    }

    override fun clear() {
        super.clear()
        // Pushes the click events recorded during the session once the base cleanup has run.
        ClickEventSync.syncClickEvents()
    }

    /**
     * 更新笔记显示状态
     */
    fun updateHintState(showMnemonic: Boolean) {
        val currentQuestion = currentQuestion ?: return
        if (showMnemonic) {
            // 刷新当前和下一个题目的助记
            currentQuestion.refreshMnemonic()
            nextQuestion?.refreshMnemonic()
        }
        // The hint shows only in typing mode, and only when the mnemonic is neither hidden nor
        // expanded. A null mnemonic counts as showing it.
        _hintLive.postValue(currentQuestion.questionMode.testMode.isTypingMode == true &&
                !(currentQuestion.mnemonic?.isVisible == false || currentQuestion.mnemonic?.isExpanded == true))
    }

    fun loadWordList() {
        if (wordIds == null) {
            wordIds = WordDao.getInstance().recentUnknownIds
        }
        // Builds each entry from the word and its user mnemonic; when there are no ids, an empty
        // list is posted.
        val data = wordIds?.map {
            val word = WordDao.getInstance().getWordByIndex(it)
            val note = WordDao.getInstance().getUserMnemonic(it)
            UnknownWord(word, note)
        } ?: mutableListOf()
        _wordListLive.postValue(data)
    }

    fun hasWordIds(): Boolean {
        wordIds = WordDao.getInstance().recentUnknownIds
        return wordIds?.isNotEmpty() == true
    }

    /**
     * 是否仅复习旧词
     */
    val isReviewOnly: Boolean
        get() {
            // The preference is read only once, so later changes are not seen by this view model.
            if (reviewOnly == null) {
                reviewOnly = UserPreferences.isReviewOnly()
            }
            return reviewOnly!!
        }

}
