/*
 * Drives the essay home screen by reading study plans, review counts and a cached essay list, then
 * posting results to LiveData fields for observers. refresh runs button data, then study progress,
 * then reloads essays when the current level's book group differs from the one the held list came
 * from. The essay list is filled asynchronously on the IO scheduler, while loadBtnData consumes it
 * by dropping read essays from the front. Because of this, the first button post can carry no
 * essay until a later call finds the list loaded. Every subscription is added to the inherited
 * disposables.
 */
package cn.edu.garmero.wordsnet_d.essay.home

import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.ZMStory
import cn.edu.garmero.wordsnet_d.bean.essay.Essay
import cn.edu.garmero.wordsnet_d.bean.essay.EssayCategoryRelevance
import cn.edu.garmero.wordsnet_d.bean.essay.FilterReadStateEnum
import cn.edu.garmero.wordsnet_d.bean.essay.ReadStateEnum
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.EssayDao
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager
import cn.edu.garmero.wordsnet_d.viewmodel.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.BookLevel2
import cn.edu.garmero.wordsnet_d.util.JoinUtil
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import cn.edu.garmero.wordsnet_d.util.RxHelpers
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CopyOnWriteArrayList
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class EssayHomeViewModel : BaseViewModel() {

    /**
     * Unread essays from the last successful load, null until one has arrived; reloads clear and
     * refill it, and loadBtnData trims it. It is written from the IO-thread subscriber and read
     * and modified by loadBtnData on the caller's thread.
     */
    private var essays: CopyOnWriteArrayList<Essay>? = null
    /**
     * Book group of the list held in essays, compared by identity in refreshEssaysIfBookChanged;
     * it stays null, forcing a reload, until a successful non-empty load.
     */
    private var bookGroup: BookLevel2? = null
    /**
     * The essay list request most recently started; a new one replaces it.
     */
    private var essayLoad: Disposable? = null

    val btnData = MutableLiveData<BtnData>()

    val progressData = MutableLiveData<ProgressBean>()

    val wordPlanData = MutableLiveData<Plan>()

    val phrasePlanData = MutableLiveData<Plan>()

    val storyData = MutableLiveData<ZMStory>()

    /**
     * 加载文章列表
     */
    private fun loadEssays(onLoaded: (() -> Unit)? = null) {
        // For non-CET levels nothing is requested, and essays and bookGroup are left as they were.
        if (!LevelManager.isCetLevel()) return
        // Falls back to KAOYAN_1 when the level code maps to no relevance.
        val bookEssayRelevance = EssayCategoryRelevance.findRelevanceByBookGroup(LevelManager.getLevel().code) ?: EssayCategoryRelevance.KAOYAN_1
        val categoryId = bookEssayRelevance.categoryId
        val beforeCacheMillisecond = 0L
        val pageSize = 100
        val token = UserPreferences.getToken()
        val filterReadStateEnum = FilterReadStateEnum.UNREAD.stateIndex
        // The cache key is built from the same arguments passed to the request, token included, so
        // another category, user or filter uses a separate entry.
        val embodyCache = io.rx_cache2.DynamicKey(JoinUtil.join(categoryId, "", pageSize, beforeCacheMillisecond, token, filterReadStateEnum, 3))
        val cache = AppContainer.getInstance().commonCache
        val apiWithCache = AppContainer.getInstance().commonService.getEssayListByReadState(categoryId, "", pageSize, beforeCacheMillisecond,
                token, filterReadStateEnum, 3, false)
        essayLoad?.dispose()
        val disposable = cache.getEssayListByReadState(apiWithCache, embodyCache)
                .subscribeOn(Schedulers.io())
                .compose(RxHelpers.parseJson<BaseApi<List<Essay>>>(object : TypeToken<BaseApi<List<Essay>>>() {}.type))
                .subscribe({ essayBaseApi ->
                    if (essayBaseApi.success && essayBaseApi.data.isNotEmpty()) {
                        // Reached only for a successful non-empty response; otherwise the old list
                        // and bookGroup stay and onLoaded is not invoked.
                        this.bookGroup = bookEssayRelevance.bookGroup
                        val idList = essayBaseApi.data.map { it.id }
                        // Removes essays the local database already marks as read before they are
                        // stored.
                        val readEssayIds = EssayDao.getInstance().getReadEssayIds(idList)
                        if (this.essays == null) {
                            this.essays = CopyOnWriteArrayList()
                        } else {
                            this.essays?.clear()
                        }
                        if (readEssayIds != null && readEssayIds.isNotEmpty()) {
                            this.essays?.addAll(essayBaseApi.data.filterNot { o -> readEssayIds.contains(o.id) })
                        } else {
                            this.essays?.addAll(essayBaseApi.data)
                        }
                        // Runs on the subscriber's IO thread, not the main thread.
                        onLoaded?.invoke()
                    }
                }, Throwable::printStackTrace)
        essayLoad = disposable
        disposable.addTo(disposables)
    }

    /**
     * 加载故事进度
     */
    private fun loadStoryStatus() {
        // The story is checked only after at least 7 study days, and only until the local
        // story-pass flag is set.
        val hasEnoughDays = WordDao.getInstance().getStudyDayCount() >= 7
        val isStoryPass = UserPreferences.getBooleanSetting("is_story_pass", false)
        if (!hasEnoughDays || isStoryPass) return

        val disposable = AppContainer.getInstance().commonService.getStory(UserPreferences.getToken())
                .subscribeOn(Schedulers.io())
                .subscribe({ apiStory ->
                    if (apiStory.success && apiStory.data != null) {
                        val storyRecordLink = apiStory.data.storyRecordLink
                        if (!storyRecordLink.isNullOrEmpty()) {
                            // 已通关且已处理过的故事不再显示
                            if (!(apiStory.data.isPass() && apiStory.data.action > 0)) {
                                // Posted only when a record link exists and the story is not both
                                // passed and already acted on (action > 0).
                                storyData.postValue(apiStory.data)
                            }
                        }
                    }
                }, Throwable::printStackTrace)
        disposable.addTo(disposables)
    }

    /**
     * 加载学习进度
     */
    private fun loadStudyProgress() {
        // Words come from the first plan and phrases from the second; a missing plan yields zeros
        // and an empty name.
        val wordPlan = StudyPlanUtil.getFirstPlan()
        var phraseName = ""
        val dbO: Int
        val dueCountWord: Int
        val daysWord: Int
        val name: String
        if (wordPlan != null) {
            val wordBookIndex = wordPlan.bookIndex
            dbO = WordDao.getInstance().getDbO(wordBookIndex)
            dueCountWord = WordDao.getInstance().countDueCappedByBook(wordBookIndex)
            // Type 1 requests the word estimate; the phrase branch uses type 2.
            daysWord = StudyPlanUtil.getDaysNeeded(1, dbO)
            name = WordDao.getInstance().getBookName(wordBookIndex)
        } else {
            name = ""
            dbO = 0
            dueCountWord = 0
            daysWord = 0
        }
        val phrasePlan = StudyPlanUtil.getSecondPlan()
        val dbOPhrase: Int
        val dueCountPhrase: Int
        val daysPhrase: Int
        if (phrasePlan != null) {
            val phraseBookIndex = phrasePlan.bookIndex
            dbOPhrase = WordDao.getInstance().getDbO(phraseBookIndex)
            dueCountPhrase = WordDao.getInstance().countDueCappedByBook(phraseBookIndex)
            daysPhrase = StudyPlanUtil.getDaysNeeded(2, dbOPhrase)
            phraseName = WordDao.getInstance().getBookName(phraseBookIndex)
        } else {
            dueCountPhrase = 0
            dbOPhrase = 0
            daysPhrase = 0
        }
        val wordTaskLearning = wordPlan?.isLearning == true
        val phraseTaskLearning = phrasePlan?.isLearning == true
        // Only plans that are currently learning feed the percentage.
        val wordTotal = if (wordTaskLearning) dueCountWord else 0
        val phraseTotal = if (phraseTaskLearning) dueCountPhrase else 0
        val total = wordTotal + phraseTotal
        val wordLearned = if (wordTaskLearning) dbO else 0
        val phraseLearned = if (phraseTaskLearning) dbOPhrase else 0
        val diff = total - wordLearned - phraseLearned

        // Example: 50 due words, dbO 20, no learning phrase plan gives total 50 and diff 30, so
        // progress is 60. A zero total gives 0 instead of dividing by zero.
        val progress = if (total == 0) 0 else ((diff * 1f) / (total) * 100).toInt()

        val progressBean = ProgressBean(progress, wordPlan?.isLearning ?: false, phrasePlan?.isLearning ?: false, daysWord, daysPhrase)
        progressData.postValue(progressBean)

        // Plan receives the raw counts whether or not the plan is learning.
        val wordPlanBean = Plan(wordPlan, name, dbO, dueCountWord)
        wordPlanData.postValue(wordPlanBean)

        val phrasePlanBean = Plan(phrasePlan, phraseName, dbOPhrase, dueCountPhrase)
        phrasePlanData.postValue(phrasePlanBean)
    }

    /**
     * 加载首页按钮等数据
     */
    fun loadBtnData() {
        // mode is 0 when no push is needed. It is 1 when a push is needed and today has review
        // candidates (e.g. 3 candidates gives mode 1, count 3), and 2 when a push is needed but
        // there are none.
        val mode: Int
        val needReviewCount: Int

        // 是否有复习任务
        val needsReview = StudyPushManager.needsPush()
        if (needsReview) {
            needReviewCount = WordDao.getInstance().countTodayReviewCandidates()
            mode = if (needReviewCount > 0) 1 else 2
        } else {
            mode = 0
            needReviewCount = 0
        }

        // 是否显示文章
        val showArticle = mode != 0 && LevelManager.isCetLevel()

        var essay: Essay? = null
        if (showArticle && essays?.isNotEmpty() == true) {
            // 移除已读文章，取第一篇未读文章
            while (essays?.isNotEmpty() == true) {
                // A list emptied concurrently yields null here and ends the loop.
                val firstEssay = essays?.get(0) ?: break
                val essayStatus = EssayDao.getInstance().getEssayStatus(firstEssay.id)
                if (essayStatus != ReadStateEnum.HASREAD.state) {
                    essay = firstEssay
                    break
                } else {
                    // Read essays are dropped from the shared list so later calls skip them. The
                    // first unread essay stays in the list, so it keeps showing until it is read.
                    essays?.remove(firstEssay)
                }
            }
        }

        // Posted even when essay is null, e.g. before any essay list has loaded.
        val btnData = BtnData(mode, needReviewCount, UserPreferences.isReviewOnly(),
                essay, UserPreferences.getBooleanSetting("personalized_switch", true))
        this.btnData.postValue(btnData)

        // 加载文章列表
        if (showArticle && essays == null) {
            // Starts the first load only; this call's button data does not wait for it.
            this.loadEssays()
        }

        // 加载故事进度
        if (mode != 0) {
            this.loadStoryStatus()
        }
    }

    /**
     * 刷新
     */
    fun refresh() {
        this.loadBtnData()

        this.loadStudyProgress()

        // When loadBtnData has just started a first load, bookGroup is still null, so this call
        // starts another and disposes that one.
        this.refreshEssaysIfBookChanged()
    }

    /**
     * 词书分组改变时重新加载文章列表
     */
    fun refreshEssaysIfBookChanged(onLoaded: (() -> Unit)? = null) {
        // Identity check; a null bookGroup never matches, so it always reloads.
        if (bookGroup === LevelManager.getLevel()) return
        this.loadEssays(onLoaded)
    }

    data class Plan(val studyPlan: StudyPlan?, val name: String, val unlearnCount: Int, val allCount: Int)

    data class BtnData(val mode: Int, val needReviewCount: Int, val isReviewOnly: Boolean, val essay: Essay?, val isPersonalized: Boolean)

    /**
     * degree is the percentage computed in loadStudyProgress.
     */
    data class ProgressBean(val degree: Int,
                            val hasWordTask: Boolean,
                            val hasPhraseTask: Boolean,
                            val wordLeftDays: Int,
                            val phraseLeftDays: Int)

}
