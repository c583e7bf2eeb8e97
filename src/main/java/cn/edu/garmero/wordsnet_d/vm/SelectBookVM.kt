/*
 * Backs a book-selection screen. loadBookLevels fetches the book levels for one book type, waiting
 * on the user's purchases as well; handleBookLevels then indexes the levels by name, finds the
 * level that holds the current book and passes the custom book lists to SyncManager. expandLevel
 * fills each level's books with counts and flags from LocalDb, once per level name. A selected
 * book passes trySelectBook's checks, then gets a StudyPlan built on a worker thread and sent out
 * as an Intent, with every result posted through LiveData via postValue. loadBookLevels must run
 * first, because the plan builders read bookType and planMode.
 */
package cn.edu.garmero.wordsnet_d.vm

import android.app.Application
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.bean.Book2
import cn.edu.garmero.wordsnet_d.bean.BookLevel
import cn.edu.garmero.wordsnet_d.bean.BookPublish
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CustomBook
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.data.ApiEndpoints
import cn.edu.garmero.wordsnet_d.data.db.LocalDb
import cn.edu.garmero.wordsnet_d.manager.StudyPlanManager
import cn.edu.garmero.wordsnet_d.net.PayInterface
import cn.edu.garmero.wordsnet_d.net.SyncManager
import cn.edu.garmero.wordsnet_d.net.record.LearnRecordSync
import cn.edu.garmero.wordsnet_d.util.BookFileUtil
import cn.edu.garmero.wordsnet_d.util.TimeUtil
import cn.edu.garmero.wordsnet_d.util.ToastUtil
import cn.edu.garmero.wordsnet_d.util.rx.BaseObserver
import cn.edu.garmero.wordsnet_d.util.rx.GsonTypeUtil

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import kotlin.concurrent.thread
import java.util.Collections

class SelectBookVM(application: Application) : BaseViewModel(application) {


    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Set only by loadBookLevels. A value of 0 makes selection create a fixed new plan, 4 makes
     * prepareStudyPlan save the plan itself, and any other value, null included, posts the plan as
     * an Intent.
     */
    var planMode: Int? = null
        private set
    /**
     * Set by loadBookLevels and force-unwrapped when a plan is built, so selecting a book before
     * levels load throws. A value of 2 means phrase books and any other value means word books.
     */
    private var bookType: Int? = null

    /**
     * Id of the current book, read from ApiEndpoints in handleBookLevels. expandLevel compares it
     * against each book to set its current flag.
     */
    private var curBookId: Int? = null

    /**
     * LinkedHashMap keeps the levels in server order, keyed by name, so selectLevelByName can look
     * a level up from its tab name.
     */
    private var levelMap = LinkedHashMap<String, BookLevel>()
    private var levelNames = mutableListOf<String>()
    /**
     * Names of levels whose books expandLevel has already filled. It is a synchronized list
     * because worker threads from selectLevelByName add to it while other calls clear or remove
     * entries.
     */
    private var expandedLevelNames: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
    val curBookLevelLiveData = MutableLiveData<BookLevel>()
    val levelNamesLiveData = MutableLiveData<List<String>>()
    val purchaseLiveData = MutableLiveData<Book2>()
    val planIntentLiveData = MutableLiveData<Intent>()
    val selectedBookLiveData = MutableLiveData<Book2>()


    val syncIntentLiveData = MutableLiveData<Intent>()

    /**
     * An unknown name does nothing. A known level is expanded on a new thread because expandLevel
     * runs several LocalDb lookups per book, and it is posted only after its books are filled.
     */
    fun selectLevelByName(levelName: String) {
        levelMap[levelName]?.let {
            thread {
                expandLevel(it)
                curBookLevelLiveData.postValue(it)
            }
        }
    }

    fun postSelectedBook(book: Book2) {
        selectedBookLiveData.postValue(book)

    }

    /**
     * On success the downloaded book goes straight to selectBookAfterCheck without repeating
     * trySelectBook's checks; the Boolean it emits is not inspected.
     */
    private fun downloadCustomBook(book: Book2) {
        SyncManager.getInstance().downloadCustomBookWithoutSync(book.ind)
                .compose(showLoadingOf("正在下载自定义单词书..."))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Boolean>() {
                    override fun onNext(t: Boolean) {
                        selectBookAfterCheck(book)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        postMessage("请确保网络连接正常，并保证sd卡有足够的可用空间！")
                    }
                })
    }

    /**
     * Skips the finished, price and download checks of trySelectBook.
     */
    fun selectBookAndCheck(book: Book2) {
        selectBookAfterCheck(book)
    }


    /**
     * The checks run in order and the first match wins. A book with unlearnCount 0 only gets a
     * message; a priced book not yet bought goes to purchaseLiveData; a custom book missing from
     * the local DB is downloaded first; anything else is selected at once. A null unlearnCount or
     * price does not block selection.
     */
    fun trySelectBook(book: Book2) {
        if (book.unlearnCount != null && book.unlearnCount==0) {
            postMessage("已学完了哦")
            return
        } else if ((book.price ?: 0.0) > 0 && !book.isBuy) {
            purchaseLiveData.postValue(book)
            return
        } else if (BookFileUtil.isCustomBook(book.ind) && !book.isExistInDB) {
            downloadCustomBook(book)
        } else {
            selectBookAfterCheck(book)
        }
    }

    private fun selectBookAfterCheck(book: Book2) {
        thread {
            // A null planMode also takes the prepareStudyPlan branch, since null != 0.
            if (planMode != 0) {
                prepareStudyPlan(book)
            } else {
                createStudyPlan(book)
            }
        }
    }



    /**
     * Used when planMode is 0. It always creates a fresh plan with 10 new words a day, regardless
     * of the book's remaining words. It then registers the plan with StudyPlanManager and marks
     * plans as unsynced so a later sync uploads it.
     */
    private fun createStudyPlan(book: Book2) {
        val studyPlan = StudyPlan()
        studyPlan.setBookIndex(book.getInd())
        studyPlan.setBookType(bookType!!)
        studyPlan.setStudyMode(2)
        studyPlan.setLearning(true)
        studyPlan.setStartPlanTime(TimeUtil.today())
        studyPlan.setEveryDayNumber(10)
        StudyPlanManager.getInstance().addStudyPlan(getApplication(), studyPlan)
        postMessage("已自动为你生成学习计划")
        ApiEndpoints.setPlanSynced(getApplication(), false)
        ToastUtil.selectBook(getApplication(),book.getInd())
        val intent = Intent()
        intent.putExtra("studyPlan", studyPlan)
        planIntentLiveData.postValue(intent)
    }

    /**
     * Removing the name from the expanded set forces expandLevel to recompute the counts of the
     * current level's books, for example after they were studied.
     */
    fun refreshCurrentLevel() {
        val currentLevel = curBookLevelLiveData.value ?: return
        expandedLevelNames.remove(currentLevel.getName())
        selectLevelByName(currentLevel.getName())
    }



    /**
     * The plan for the same book type is reused when one exists, so its start time, mode and book
     * are overwritten. The daily count is capped by the words left: with history 20/day and 7
     * unlearned words, it becomes 7; with no history and 25 unlearned words, it becomes 10.
     */
    private fun prepareStudyPlan(book: Book2) {

        //设置过学习计划，则每天新词数量使用上次的值
        val historyStudyPlan = if (bookType == 1) StudyPlan.getWordStudyPlan() else StudyPlan.getPhraseStudyPlan();
        var unlearnCount = book.getUnlearnCount();
        // A book without counts is treated as having nothing left, which makes the daily number 0.
        if (unlearnCount == null) unlearnCount = 0;
        val studyPlan: StudyPlan
        if (historyStudyPlan == null) {
            studyPlan = StudyPlan()
            //每日词量不超过剩余词量
            studyPlan.setEveryDayNumber(if (unlearnCount >= 10) 10 else unlearnCount)
        } else {
            studyPlan = historyStudyPlan
            studyPlan.setEveryDayNumber(if (unlearnCount >= studyPlan.getEveryDayNumber()) studyPlan.getEveryDayNumber() else unlearnCount)
        }

        studyPlan.setBookIndex(book.getInd())
        studyPlan.setBookType(bookType!!)
        studyPlan.setStudyMode(2)
        studyPlan.setLearning(true)
        studyPlan.setStartPlanTime(TimeUtil.today())

        ToastUtil.selectBook(getApplication(),book.getInd())
        // In mode 4 the plan is saved and the plans reloaded here, and a null Intent tells the
        // observer there is nothing left to configure. Other modes hand the plan to the observer
        // in an Intent.
        if (planMode != null && planMode == 4) {
            studyPlan.savePlan()
            ApiEndpoints.setStudyProgress(-1f)
            StudyPlanManager.getInstance().reloadPlans(getApplication());
            planIntentLiveData.postValue(null)
        } else {
            val intent = Intent()
            intent.putExtra("studyPlan", studyPlan)

            planIntentLiveData.postValue(intent)
        }
    }

    /**
     * The second stage of resetLearnRecord. It forces LearnRecordSync to push the cleared records
     * and reports the outcome through a toast and a message.
     */
    private fun clearLearnRecord(book: Book2) {
        val learnRecordSync = LearnRecordSync.getInstance()
        learnRecordSync.setForceClear(true)
        learnRecordSync.sync(getApplication(), LearnRecordSync.SyncFrom.FROM_OTHER)
                .subscribeOn(Schedulers.io())
                .compose(showLoadingOf("已清除选中单词书的学习记录，正在同步中，请稍候..."))
                .subscribe(object : BaseObserver<Boolean>() {
                    override fun onNext(t: Boolean) {
                        if (t) {
                            val studyPlan = StudyPlan.getStudyPlan(book.ind)
                            val intent = Intent()
                            intent.putExtra("studyPlan", studyPlan)
                            syncIntentLiveData.postValue(intent)
                            // Clearing the whole set makes every level recompute its unlearned
                            // counts from the cleared local records the next time it is shown. The
                            // current level is then reselected so its counts are rebuilt now.
                            expandedLevelNames.clear()
                            val currentLevel = curBookLevelLiveData.value
                            selectLevelByName(currentLevel?.getName() ?: "")
                            postMessage("成功清除该单词书的学习记录")
                            ToastUtil.showClearResult(getApplication(),"清除数据成功,同步成功")
                        } else {
                            postMessage("清除学习记录失败，请稍后重试")
                            ToastUtil.showClearResult(getApplication(),"清除数据成功，同步失败")
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        postMessage("清除学习记录失败，请稍后重试")
                        ToastUtil.showClearResult(getApplication(),"清除数据成功,同步服务器错误")
                    }
                })
    }

    /**
     * Deletes the book's local records off the main thread. Only a successful delete moves on to
     * clearLearnRecord, so a server sync never runs for records that were not cleared.
     */
    fun resetLearnRecord(book: Book2) {
        Observable.just(book.getInd())
                .compose(showLoadingOf("正在清除选中单词书的学习记录，请稍候……"))
                .map { bookId ->
                    StudyPlanManager.getInstance().clearBookRecord(bookId)
                }
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseObserver<Boolean>() {
                    override fun onNext(t: Boolean) {
                        if (t) {
                            clearLearnRecord(book)
                        } else {
                            ToastUtil.showClearResult(getApplication(),"清除数据失败，删除失败")
                            postMessage("清除学习记录失败，请稍后重试")

                        }
                    }
                })
    }

    fun loadBookLevels(bookType: Int, planMode: Int) {

        this.bookType = bookType
        this.planMode = planMode
        // Word books query server types 1 and 3 together; phrase books query type 2.
        val isPhrase = bookType == 2
        val selectedBookType = if (!isPhrase) "1,3" else "2"
        val s = AppHolder.getInstance().apiService.getBookLevels(selectedBookType, ApiEndpoints.getUserToken())
                .compose(GsonTypeUtil.parse(object : TypeToken<BaseApi<List<BookLevel>>>() {}.type))
        val s2 = PayInterface.getInstance().userBought
        // zipWith waits for both the level list and the purchase request. The purchase result is
        // dropped, so levels are handled only after both have emitted.
        val disposable = s.zipWith(s2)
                .map { it.first }
                .compose(showLoadingOf())
                .subscribe({
                    if (it.isSuccess) {
                        handleBookLevels(isPhrase, it.data)
                    } else {
                        // A failed response and a stream error both offer a reload action that
                        // repeats this call with the same arguments.
                        postReloadAction(null){loadBookLevels(bookType, planMode)}
                    }
                }, {
                    it.printStackTrace()
                    postReloadAction(null){loadBookLevels(bookType, planMode)}
                })
        // Kept in disposables2 so the request can be disposed with the view model's other
        // subscriptions.
        disposable.addTo(disposables2)
    }

    /**
     * A negative current book id means no book is chosen, so the search for its level is skipped.
     * For each level, the books under its categories and publishers are searched for a book whose
     * ind equals the current id; the publisher holding it is flagged, and the first matching level
     * becomes the level shown.
     */
    private fun handleBookLevels(isPhrase: Boolean, levels: List<BookLevel>) {

        curBookId = if (!isPhrase) ApiEndpoints.getCurWordBookId() else ApiEndpoints.getCurPhraseBookId()
        val hasCurBookId = curBookId!! >= 0
        var curBookLevel: BookLevel? = null
        val bookIdList = ArrayList<CustomBook>()
        val teacherId = ArrayList<CustomBook>()
        levels.forEach { level ->
            levelMap[level.getName()] = level
            levelNames.add(level.getName())
            // The books of these two named levels are collected into separate lists, so
            // SyncManager can sync uploaded books by source.
            if (level.getName() == "我的上传") {
                appendCustomBooks(bookIdList, level)
            } else if (level.getName() == "教师上传") {
                appendCustomBooks(teacherId, level)
            }
            if (hasCurBookId && curBookLevel == null) {
                val publishList = mutableListOf<BookPublish>().apply {
                    level.getItemList().forEach { categorize ->
                        addAll(categorize.getItemList())
                    }
                }
                publishList.forEach { publish ->
                    val book = publish.getItemList().find { it.getInd() == curBookId }
                    if (book != null) {
                        publish.setCurPublish(true)
                        curBookLevel = level
                    }
                }
            }
        }

        levelNamesLiveData.postValue(levelNames)

        // When no level holds the current book, the first level is shown. For word books,
        // loadingLiveData is also posted true.
        if(curBookLevel==null){
            if(!isPhrase){
                loadingLiveData.postValue(true)
            }
            curBookLevel = levels[0]
        }

        // The level is filled before it is posted, so observers receive books that already carry
        // their counts and flags.
        curBookLevel?.let{
            expandLevel(it)
        }
        curBookLevelLiveData.postValue(curBookLevel)

        SyncManager.getInstance().syncCustomBooks(bookIdList, teacherId)



    }

    @Synchronized
    private fun expandLevel(level: BookLevel) {
        if (expandedLevelNames.contains(level.getName())) return
        val bookList = mutableListOf<BookPublish>().apply {
            level.getItemList().forEach { categorize ->
                addAll(categorize.getItemList())
            }
        }.run {
            mutableListOf<Book2>().also { books ->
                forEach { publish ->
                    books.addAll(publish.getItemList())
                }
            }
        }
        bookList.forEach { book ->
            val isCustomBook = book.getBookId() > 70000000
            val learnedCount = LocalDb.getInstance().getLearnedCount(book.getBookId())
            if (!isCustomBook) {
                book.setWordCount(LocalDb.getInstance().getWordCount(book.getBookId()))
            }
            book.setCustomBook(isCustomBook)
            book.setExistInDB(LocalDb.getInstance().isBookExist(book.getInd()))
            // Unlearned words are the total minus the learned records in LocalDb: 500 words with
            // 120 learned gives 380. trySelectBook treats a result of 0 as finished.
            book.setUnlearnCount(book.getWordCount() - learnedCount)
            // A book without a pid is never marked as bought.
            val isBuy = book.getPid()?.let { LocalDb.getInstance().isBought(it) } ?: false
            book.setBuy(isBuy)
            // Custom books are matched to curBookId by bookId and other books by ind, so only the
            // book that is currently studied gets the current flag.
            val id = if (isCustomBook) book.getBookId() else book.getInd()
            book.setCurrent(curBookId != null && id == curBookId)
        }
        synchronized(expandedLevelNames) {
            if (!expandedLevelNames.contains(level.getName())) expandedLevelNames.add(level.getName())
        }
    }

    /**
     * Flattens the level through its categories and publishers into books. Each book becomes a
     * CustomBook carrying its bookId, name and word count, and all of them are added to the
     * caller's list for syncCustomBooks.
     */
    private fun appendCustomBooks(bookIdList: MutableList<CustomBook>, level: BookLevel) {
        val customBookList = mutableListOf<BookPublish>().apply {
            level.getItemList().forEach { categorize ->
                addAll(categorize.getItemList())
            }
        }.run {
            mutableListOf<Book2>().also { books ->
                forEach { publish ->
                    books.addAll(publish.getItemList())
                }
            }
        }.map {

            val custombook = CustomBook().apply {
                id = (it.getBookId())
                bookname = (it.getName())
                effectivewordcount = (it.getWordCount())

            }
            custombook
        }

        bookIdList.addAll(customBookList)

    }
}
