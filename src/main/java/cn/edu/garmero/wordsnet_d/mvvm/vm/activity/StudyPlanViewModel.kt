/*
 * Holds a learning plan (bookType 1) and a pending plan in private fields and publishes each
 * through its own LiveData for a plan-setup screen. resetPlans, updateLearningPlan and
 * updatePendingPlan store a plan first, then on an IO coroutine fill in a missing book through a
 * blocking cached request with a local fallback, and post the plan. The daily-counts mediator
 * reads both stored fields whenever either plan LiveData emits. Relearning a book clears local
 * records, forces a sync and reposts the plan. savePlansAndFinish persists both plans and the
 * chosen level before signalling clearDoneData.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.Book
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.sync.SyncController
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents
import cn.edu.garmero.wordsnet_d.util.BookLevel2
import cn.edu.garmero.wordsnet_d.util.DateUtil
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver
import cn.edu.garmero.wordsnet_d.util.RxHelpers.RxUtils
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.rx_cache2.DynamicKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StudyPlanViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Carries the bookType 1 plan; it is also posted again after a successful relearn sync.
     */
    private val learningPlanData = MutableLiveData<StudyPlan>()

    private val pendingPlanData = MutableLiveData<StudyPlan>()

    /**
     * Receives the result of StudyPlanUtil.copyPlan from refreshPlanBook, so the count page works
     * on a copy of the held plan.
     */
    private val syncedPlanData = MutableLiveData<StudyPlan>()

    private val dailyCountsLazy = lazy {
        MediatorLiveData<Triple<Int, Int, Int>>().apply {
            val observer: Observer<StudyPlan> = Observer {
                // Reads the learningPlan and pendingPlan fields rather than the emitted value, so
                // the fields must be assigned before their LiveData posts, as the update methods
                // do. A plan that is not learning counts as 0.
                val todayCount = learningPlan?.takeIf { plan -> plan.isLearning }?.everyDayNumber ?: 0
                val pendingCount = pendingPlan?.takeIf { plan -> plan.isLearning }?.everyDayNumber ?: 0
                // Example: a learning plan at 20 a day plus a pending plan that is not learning
                // gives 20 new words. Recall count and days are then derived from 20 by
                // StudyPlanUtil, and the Triple is (new, recall, days).
                postValue(todayCount.plus(pendingCount).let { newWordCount ->
                    val recallCount = StudyPlanUtil.planWordCount(newWordCount)
                    val days = StudyPlanUtil.planDays(newWordCount, recallCount)
                    Triple(newWordCount, recallCount, days)
                })
            }
            addSource(learningPlanData, observer)
            addSource(pendingPlanData, observer)
        }
    }

    /**
     * Delegates to lazy, so the mediator and its two sources are only created on first access
     * through getDailyCountsLiveData.
     */
    private val dailyCountsData: MediatorLiveData<Triple<Int, Int, Int>> by dailyCountsLazy

    /**
     * Pairs a bookIndex with its image URL, or with an empty string when no image could be found,
     * so observers can match the image to the right book.
     */
    private val bookImageData = MutableLiveData<Pair<Int, String?>>()

    private val clearDoneData = MutableLiveData<Boolean>()

    private val completeData = MutableLiveData<Boolean>()

    private var learningPlan: StudyPlan? = null

    private var pendingPlan: StudyPlan? = null

    private fun clearBookRecords(bookIndex: Int?): Boolean {
        // The `!!` makes a null bookIndex throw, which deletePlanRecords' observer receives as an
        // error.
        return StudyPushManager.clearRecordsByBookIndex(bookIndex!!)
    }

    /**
     * 加载词书信息
     */
    private fun loadBookIfMissing(plan: StudyPlan?): StudyPlan? {
        // The book detail request blocks through blockingGet, so this must run off the main
        // thread. A failed request falls back to the locally stored book.
        return plan?.apply {
            // A plan that already has a book is returned untouched, with no request made. A null
            // plan returns null.
            if (this.book == null) {
                val bookId = WordDao.getInstance().getBookIdByIndex(bookIndex)
                this.book = AppContainer.getInstance().cache.getWordBookDetail(
                    AppContainer.getInstance().api
                        .getWordBookDetail(
                            bookId,
                            resolvePlanType(this.bookIndex)
                        ), DynamicKey(bookId)
                )
                    .compose(RxUtils.parseJson<BaseApi<Book>>(object : TypeToken<BaseApi<Book>>() {}.type))
                    .map { bookApi -> extractBook(bookApi) }
                    .onErrorResumeNext { e: Throwable ->
                        loadLocalBook(this, e)?.let { Observable.just(it) } ?: Observable.empty<Book>()
                    }
                    .firstElement()
                    .blockingGet()
                // Stays null when both the request and the local lookup yield nothing, because
                // firstElement over an empty stream makes blockingGet return null.
                if (this.book != null) {
                    refreshUnlearnCount(this)
                }
            }
        }
    }

    private fun extractBook(bookApi: BaseApi<Book>): Book {
        return bookApi.data
    }

    private fun loadLocalBook(plan: StudyPlan, it: Throwable): Book? {
        return WordDao.getInstance().getBook(plan.bookIndex)
    }

    private fun refreshUnlearnCount(plan: StudyPlan): StudyPlan {
        return plan.apply {
            // Overwrites the book's unlearnCount with the local database value. Callers only reach
            // this once book is set.
            this.book!!.unlearnCount = WordDao.getInstance().getUnlearnCount(this.bookIndex)
        }
    }

    /**
     * 根据选中单词书的分组来设置选中级别
     */
    private fun saveSelectedBookGroup() {
        // Prefers the learning plan only while it is marked learning; otherwise the pending plan
        // decides the level.
        val targetBook = (if (learningPlan != null && learningPlan!!.isLearning) learningPlan else pendingPlan)
        // Falls back to the CET4 code when no plan, book or group id is available.
        val bookId = targetBook?.book?.content?.groupId ?: BookLevel2.CET4.code
        val bookLevel = LevelManager.resolveKaoyanLevel(bookId, targetBook?.book?.name)
        LevelManager.setLevel(bookLevel, true)
    }

    private fun clearPlanRecords(plan: StudyPlan) {
        SyncController.getInstance().apply {
            // Forces the sync so that the records just cleared locally reach the server.
            setForceSync(true)
            sync(SyncController.SyncSource.FROM_AUTO)
                .subscribeOn(Schedulers.io())
                .compose(withLoading("已清除选中单词书的学习记录，正在同步中，请稍候..."))
                .subscribe(object : CrashReportingObserver<Boolean>(){
                    override fun onResult(t: Boolean) {
                        if (t) {
                            refreshUnlearnCount(plan)
                            // Reposts to the LiveData matching the plan's type, which also makes
                            // the daily-counts mediator recompute.
                            if (plan.bookType == 1) {
                                learningPlanData.postValue(plan)
                            } else {
                                pendingPlanData.postValue(plan)
                            }
                            // The success text is also reported through showError, the same
                            // message channel used for failures.
                            showError("成功清除该单词书的学习记录")
                            AnalyticsEvents.logRelearnWordBook(getApplication(), "清除数据成功,同步成功")
                        } else {
                            showError("清除学习记录失败，请稍后重试")
                            AnalyticsEvents.logRelearnWordBook(getApplication(), "清除数据成功，同步失败")
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The super call keeps the base observer's error handling before the
                        // failure message and analytics event.
                        super.onError(e)
                        showError("清除学习记录失败，请稍后重试")
                        AnalyticsEvents.logRelearnWordBook(getApplication(), "清除数据成功,同步服务器错误")
                    }

                })
        }
    }

    fun getBookImageData(): MutableLiveData<Pair<Int, String?>> {
        return bookImageData
    }

    fun getCompleteData(): MutableLiveData<Boolean> {
        return completeData
    }

    fun getClearDoneData(): MutableLiveData<Boolean> {
        return clearDoneData
    }

    fun getPendingPlanData(): MutableLiveData<StudyPlan> {
        return pendingPlanData
    }

    fun getSyncedPlanData(): MutableLiveData<StudyPlan> {
        return syncedPlanData
    }

    fun getDailyCountsLiveData(): MediatorLiveData<Triple<Int, Int, Int>> {
        return dailyCountsData
    }

    fun getLearningPlanData(): MutableLiveData<StudyPlan> {
        return learningPlanData
    }

    fun updatePendingPlan(plan: StudyPlan?) {
        // Assigns the field on the IO coroutine before posting, so the daily-counts observer reads
        // the new plan.
        viewModelScope.launch(Dispatchers.IO) {
            pendingPlan = plan
            loadBookIfMissing(pendingPlan)
            pendingPlanData.postValue(pendingPlan)
        }
    }

    fun updateLearningPlan(plan: StudyPlan?) {
        viewModelScope.launch(Dispatchers.IO) {
            learningPlan = plan
            loadBookIfMissing(learningPlan)
            learningPlanData.postValue(learningPlan)
        }
    }

    /**
     * The loading transformer is composed before map, and subscribeOn moves the record clearing
     * onto the IO scheduler.
     */
    fun deletePlanRecords(studyPlan: StudyPlan) {
        Observable.just(studyPlan.bookIndex)
            .compose(withLoading("正在清除选中单词书的学习记录，请稍候……"))
            .map {
                clearBookRecords(it)
            }
            .subscribeOn(Schedulers.io())
            .subscribe(object : CrashReportingObserver<Boolean>(){
                override fun onResult(t: Boolean) {
                    if (t) {
                        // The server sync starts only after the local clear reports success; a
                        // false result ends here with an error message.
                        clearPlanRecords(studyPlan)
                    } else {
                        AnalyticsEvents.logRelearnWordBook(getApplication(), "清除数据失败，删除失败")
                        showError("清除学习记录失败，请稍后重试")
                    }
                }
            })

    }

    fun loadBookImage(plan: StudyPlan?) {
        plan ?: return
        // Three cases: a missing book posts an empty image at once, a known image is posted
        // directly, and otherwise the book detail is fetched.
        if (plan.book == null) {
            bookImageData.postValue(Pair(plan.bookIndex, ""))
        } else if (plan.book?.bookImg?.isNotEmpty() == true) {
            bookImageData.postValue(Pair(plan.bookIndex, plan.book.bookImg))
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                val type = resolvePlanType(plan.bookIndex)
                AppContainer.getInstance().cache.getWordBookDetail(
                    AppContainer.getInstance().api
                        .getWordBookDetail(
                            plan.book.bookId,
                            type
                        ), DynamicKey(plan.book.bookId)
                )
                    .compose(RxUtils.parseJson<BaseApi<Book>>(object : TypeToken<BaseApi<Book>>() {}.type))
                    .subscribe(
                        {
                            if (it.success) {
                                // Replaces the plan's book with the fetched one, so later calls
                                // with this plan find the image and skip the request.
                                plan.book = it.data
                                bookImageData.postValue(Pair(plan.bookIndex, it.data?.bookImg))
                            } else {
                                bookImageData.postValue(Pair(plan.bookIndex, ""))
                            }
                        }, {
                            it.printStackTrace()
                            bookImageData.postValue(Pair(plan.bookIndex, ""))
                        }
                    )
            }
        }
    }

    /**
     * 复制学习或备考计划并加载其单词书信息
     */
    fun refreshPlanBook(bookType: Int) {
        val plan = (if (bookType == 1) {
            learningPlan
        } else {
            pendingPlan
        })
        // Returns without posting when no plan of that type has been set yet.
        plan ?: return
        with(StudyPlanUtil.copyPlan(plan)) {
            // Runs on the calling thread, so the blocking request inside loadBookIfMissing happens
            // on whatever thread calls this method.
            loadBookIfMissing(this)
            syncedPlanData.postValue(this)
            // Hands a freshly loaded book back to the held plan only when that plan had none, so
            // an existing book is never replaced.
            if (plan.book == null) {
                plan.book = this.book
            }
        }
    }

    fun resetPlans(plan: StudyPlan?) {
        // Both plans are reset to their defaults first, and then only the one matching the
        // given plan's type is replaced. Set before the loading starts, so the count page
        // (refreshPlanBook) finds them.
        learningPlan = StudyPlanUtil.getFirstPlan()
        pendingPlan = StudyPlanUtil.getSecondPlan()
        plan?.run {
            if (this.bookType == 1) {
                learningPlan = plan
            } else {
                pendingPlan = plan
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            runWithLoading {
                // The learning plan is loaded and posted before the pending plan, all inside one
                // loading scope.
                loadBookIfMissing(learningPlan).apply {
                    learningPlanData.postValue(this)
                }
                loadBookIfMissing(pendingPlan).apply {
                    pendingPlanData.postValue(this)
                }
            }
        }
    }

    fun updateDailyPlan(bookType: Int, everyDayNumber: Int) {
        val plan = if (bookType == 1) learningPlan else pendingPlan
        // The `!!` requires a plan of the given type to exist already, for example after
        // resetPlans; otherwise this throws.
        plan!!.apply {
            this.everyDayNumber = everyDayNumber
            // Sets studyMode to 2 and restarts the plan from today whenever the daily number
            // changes.
            this.studyMode = 2
            this.startPlanTime = DateUtil.getTodayDateInt()
        }
        if (bookType == 1) {
            // Routing through updateLearningPlan or updatePendingPlan reloads any missing book and
            // reposts the plan, which refreshes the daily counts.
            updateLearningPlan(plan)

        } else {
            updatePendingPlan(plan)
        }
    }

    /**
     * 根据单词书级别得到请求词书详情时的类型
     */
    private fun resolvePlanType(i: Int): Int {
        val wordBookLevel = WordDao.getInstance().getBookLevel(i)
        // Maps the stored book level to the type sent with the book detail request: 9990 gives 1,
        // 9991 gives 2, and any other level gives 0.
        return if (wordBookLevel == 9990) {
            1
        } else if (wordBookLevel == 9991) {
            2
        } else {
            0
        }
    }

    fun savePlansAndFinish() {
        viewModelScope.launch(Dispatchers.IO) {
            runWithLoading {
                // Null plans are skipped, so only the plans that are set get saved.
                learningPlan?.savePlan()
                pendingPlan?.savePlan()
                UserPreferences.setReviewOnly(false)
                StudyPushManager.update()
                // Runs after both plans are saved, so the level is taken from the plans as they
                // were just stored.
                saveSelectedBookGroup()
            }
            // Posted only after the loading block completes, so observers act once saving and push
            // updates have run.
            clearDoneData.postValue(true)
        }
    }

    fun notifyComplete() {
        completeData.postValue(true)
    }
}
