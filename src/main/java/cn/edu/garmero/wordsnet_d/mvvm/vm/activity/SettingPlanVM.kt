/*
 * Keeps two study plans, a current one and a fallback one, and publishes them and derived data to
 * the screen through LiveData. resetPlan loads both plans from StudyPlanUtil and fills in missing
 * book details from the cache provider or the local BookDao, then posts them, and dayCountLive
 * recomputes the combined daily totals whenever either plan is posted. clearStudyRecord deletes a
 * book's records, forces a sync, and on success reposts the refreshed plan, while clearAndSave
 * saves both plans, resets progress and the book level, then signals finish. The plan fields are
 * written from worker threads, and loadPlanByType and updatePlan need resetPlan to have set the
 * matching plan first.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.bean.Book
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi
import cn.edu.garmero.wordsnet_d.bean.enums.AdConstants
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.data.AppConfig
import cn.edu.garmero.wordsnet_d.data.dao.BookDao
import cn.edu.garmero.wordsnet_d.manager.MnemonicManager
import cn.edu.garmero.wordsnet_d.network.sync.SyncManager
import cn.edu.garmero.wordsnet_d.mvvm.vm.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.BookFileUtil
import cn.edu.garmero.wordsnet_d.util.BookSelectionHelper
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import cn.edu.garmero.wordsnet_d.util.TimeUtil
import cn.edu.garmero.wordsnet_d.util.rx.ApiSubscriber
import cn.edu.garmero.wordsnet_d.util.rx.GsonTypeUtil
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.rx_cache2.DynamicKey
import kotlin.concurrent.thread

class SettingPlanVM(application: Application): BaseViewModel(application) {

    val planLive = MutableLiveData<StudyPlan>()
    val bookPlanLive = MutableLiveData<StudyPlan>()
    val clearedPlanLive = MutableLiveData<StudyPlan>()
    /**
     * The observer ignores the value it receives and reads the currentPlan and fallbackPlan
     * fields, so it counts only plans whose isLearning is true; for example, a learning main plan
     * of 20 per day and a non-learning fallback of 10 give a total of 20. Both sources are
     * attached only when this property is first read.
     */
    val dayCountLive: MediatorLiveData<Triple<Int, Int, Int>> by lazy {
        MediatorLiveData<Triple<Int, Int, Int>>().apply {
            val observer = Observer<StudyPlan> {
                val main = currentPlan?.takeIf { it.isLearning() }?.everyDayNumber ?: 0
                val backup = fallbackPlan?.takeIf { it.isLearning() }?.everyDayNumber ?: 0
                val totalDaily = main + backup

                val totalWordNeedTime = StudyPlanUtil.getNeedTime(totalDaily)
                val totalWordFinishTime = StudyPlanUtil.getFinishTime(totalDaily, totalWordNeedTime)

                dayCountLive.postValue(Triple(totalDaily, totalWordNeedTime, totalWordFinishTime))
            }
            addSource(planLive, observer)
            addSource(bookPlanLive, observer)
        }
    }
    val clearResultLive = MutableLiveData<Boolean>()

    val finishLive = MutableLiveData<Boolean>()

    val bookImgLive = MutableLiveData<Pair<Int, String?>>()

    /**
     * Written from worker threads by resetPlan, setCurrentPlan and updatePlan, and read by the
     * dayCountLive observer, so the field must be set before the matching LiveData is posted.
     */
    private var currentPlan: StudyPlan? = null

    private var fallbackPlan: StudyPlan? = null

    /**
     * Both plans are saved before the level is applied, so applyGroupLevel works from the saved
     * plans; finishLive is posted on the same worker thread after launchWithLoading.
     */
    fun clearAndSave() {
        thread {
            launchWithLoading {
                currentPlan?.savePlan()
                fallbackPlan?.savePlan()
                AppConfig.setPlanProgress(-1f)
                MnemonicManager.getInstance().reload(getContext())
                applyGroupLevel()
            }
            finishLive.postValue(true)
        }
    }
    fun notifyClearResult() {
        clearResultLive.postValue(true)
    }

    /**
     * 清除单词书的学习记录
     */
    private fun clearPlanRecord(b: StudyPlan) {
        // Force sync is switched on before sync is called, so the cleared records are pushed even
        // if a sync would otherwise be skipped.
        SyncManager.getInstance().apply {
            this.setForceSync(true)
            sync(getContext(), SyncManager.From.FROM_OTHER)
                .b(Schedulers.io())
                .a(showLoading("已清除选中单词书的学习记录，正在同步中，请稍候..."))
                .a(object : ApiSubscriber<Boolean>(){
                    override fun onNext(t: Boolean) {
                        if (t) {
                            // The unlearned count is reread before the repost, so the plan goes
                            // back to planLive when bookType is 1 and to bookPlanLive otherwise,
                            // which also refreshes dayCountLive.
                            refreshUnlearnCount(b)
                            if (b.bookType == 1) {
                                planLive.postValue(b)
                            } else {
                                bookPlanLive.postValue(b)
                            }
                            showTitle("成功清除该单词书的学习记录")
                            BookSelectionHelper.logEvent(getContext(), "清除数据成功,同步成功")
                        } else {
                            showTitle("清除学习记录失败，请稍后重试")
                            BookSelectionHelper.logEvent(
                                getContext(),
                                "清除数据成功，同步失败"
                            )
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showTitle("清除学习记录失败，请稍后重试")
                        BookSelectionHelper.logEvent(
                            getContext(),
                            "清除数据成功,同步服务器错误"
                        )
                    }
                })
        }
    }

    /**
     * 加载图书封面图片
     */
    fun loadBookImage(b: StudyPlan?) {
        // Every path that gets past a null plan posts exactly one pair keyed by bookIndex, with an
        // empty string when no image is found.
        if (b == null) {
            return
        }

        if (b.book == null) {
            bookImgLive.postValue(Pair(b.bookIndex, ""))
            return
        }

        // A null or empty bookImg falls through to the network lookup below.
        if (b.book.bookImg?.isEmpty() == false) {
            bookImgLive.postValue(Pair(b.bookIndex, b.book.bookImg))
            return
        }

        thread {
            val bookType = b.bookIndex.toPlanType()
            AppHolder.getInstance().cacheProviders
                .getWordBookDetail(
                    AppHolder.getInstance().apiService.getBookDetail(b.book.bookId, bookType),
                    DynamicKey(b.book.bookId)
                )
                .a(GsonTypeUtil.transform(object : TypeToken<BaseApi<Book>>() {}.type))
                .subscribe({
                    if (it.success) {
                        // The fetched book is stored on the plan, so a later call returns its
                        // image without fetching again.
                        b.book = it.data
                        bookImgLive.postValue(Pair(b.bookIndex, it.data?.bookImg))
                    } else {
                        bookImgLive.postValue(Pair(b.bookIndex, ""))
                    }
                }, {
                    it.printStackTrace()
                    bookImgLive.postValue(Pair(b.bookIndex, ""))
                })
        }
    }

    /**
     * A passed plan replaces whichever slot its bookType selects, with 1 meaning current and
     * anything else meaning fallback; a null plan keeps both stored plans.
     */
    fun resetPlan(plan: StudyPlan?) {
        thread {
            launchWithLoading {
                currentPlan = StudyPlanUtil.getCurrentPlan()
                fallbackPlan = StudyPlanUtil.getFallbackPlan()
                if (plan != null) {
                    if (plan.bookType == 1) {
                        currentPlan = plan
                    } else {
                        fallbackPlan = plan
                    }
                }
                fillBook(currentPlan)
                planLive.postValue(currentPlan)
                fillBook(fallbackPlan)
                bookPlanLive.postValue(fallbackPlan)
            }
        }
    }

    private object BookExtractor : io.reactivex.functions.Function<BaseApi<Book>, Book> {
        override fun apply(it: BaseApi<Book>): Book = it.data
    }

    private class BookCheckMapper : io.reactivex.functions.Function<Int, Boolean> {
        companion object {
            val INSTANCE = BookCheckMapper()
        }

        /**
         * The Boolean result decides in clearStudyRecord whether the sync step runs.
         */
        override fun apply(it: Int): Boolean = MnemonicManager.getInstance().clearBookRecord(it)
    }

    // 由书籍分类码得到请求书籍详情所需的类型
    private fun Int.toPlanType(): Int = when (BookDao.getInstance().getBookCategory(this)) {
        // The category found for the book index maps 9990 to 1, 9991 to 2 and every other category
        // to 0.
        9990 -> 1
        9991 -> 2
        else -> 0
    }

    /**
     * This blocks the calling thread while it fetches the book, and it only fetches when the plan
     * exists and has no book; any request error falls back to the local BookDao record. A null
     * plan or one that already has a book is returned unchanged.
     */
    private fun fillBook(plan: StudyPlan?): StudyPlan? {
        if (plan?.book == null && plan != null) {
            val bookIndex = BookDao.getInstance().getBookId(plan.bookIndex)
            val planType = plan.bookIndex.toPlanType()
            plan.book = AppHolder.getInstance().cacheProviders
                .getWordBookDetail(AppHolder.getInstance().apiService.getBookDetail(bookIndex, planType), DynamicKey(bookIndex))
                .a(GsonTypeUtil.transform(object : TypeToken<BaseApi<Book>>() {}.type))
                .map(BookExtractor)
                .onErrorReturn(io.reactivex.functions.Function {
                    // 请求失败时取本地书籍信息
                    BookDao.getInstance().getBook(plan.bookIndex)
                })
                .c()
            refreshUnlearnCount(plan)
        }
        return plan
    }

    private fun refreshUnlearnCount(plan: StudyPlan): StudyPlan {
        // The count is read from BookDao by bookIndex and written into the plan's book in place.
        plan.book.unlearnCount = BookDao.getInstance().getUnlearnCount(plan.bookIndex)
        return plan
    }

    private fun applyGroupLevel() {
        // The current plan wins only while it is learning; otherwise the fallback is used whatever
        // its state.
        val targetPlan = currentPlan?.takeIf { it.isLearning() } ?: fallbackPlan
        // The level comes from the book's groupId, then from the book file, then CET4. When there
        // is no target plan, CET4 is used.
        val levelIndex = targetPlan?.book?.content?.groupId
            ?: targetPlan?.let { BookFileUtil.getBookLevel(it.bookIndex) }?.index
            ?: AdConstants.BookLevel.CET4.index
        AppConfig.setBookLevel(levelIndex)
    }

    /**
     * 清除单词书的学习记录
     */
    fun clearStudyRecord(b: StudyPlan){
        // The sync in clearPlanRecord starts only when clearBookRecord reports true; a false
        // result only logs and shows the failure message.
        Observable.just(b.bookIndex)
            .a(showLoading("正在清除选中单词书的学习记录，请稍候……"))
            .map(BookCheckMapper.INSTANCE)
            .b(Schedulers.io())
            .a(object : ApiSubscriber<Boolean>(){
                override fun onNext(t: Boolean) {
                    if (t){
                        clearPlanRecord(b)
                    } else {
                        BookSelectionHelper.logEvent(getContext(), "清除数据失败，删除失败")
                        showTitle("清除学习记录失败，请稍后重试")
                    }
                }
            })
    }

    /**
     * The field is assigned before the post so the dayCountLive observer reads the new plan.
     */
    fun setCurrentPlan(plan: StudyPlan?) {
        thread {
            currentPlan = plan
            fillBook(currentPlan)
            planLive.postValue(currentPlan)
        }
    }

    fun updateFallbackLive(plan: StudyPlan?) {
        thread {
            fallbackPlan = plan
            fillBook(fallbackPlan)
            bookPlanLive.postValue(fallbackPlan)
        }
    }

    /**
     * planType 1 selects the current plan and any other value selects the fallback. fillBook runs
     * on the caller's thread, and when the stored plan lacks a book it takes the book fetched for
     * the copy.
     */
    fun loadPlanByType(planType: Int) {
        val target = if (planType == 1) currentPlan!! else fallbackPlan!!
        val result = StudyPlanUtil.copyPlan(target)
        fillBook(result)
        clearedPlanLive.postValue(result)
        if (target.book == null) {
            target.book = result.book
        }
    }

    /**
     * The stored plan is changed in place, with studyMode set to 2 and the start time set to now,
     * and is then reposted through the setter that matches planType.
     */
    fun updatePlan(planType: Int, everyDayNum: Int) {
        val target = if (planType == 1) currentPlan!! else fallbackPlan!!
        target.everyDayNumber = everyDayNum
        target.studyMode = 2
        target.startPlanTime = TimeUtil.currentTime()
        if (planType == 1) {
            setCurrentPlan(target)
        } else {
            updateFallbackLive(target)
        }
    }
}
