/*
 * Backs a book-selection screen. It loads book levels from the API, waiting on the user's purchase
 * list as well, then fills in each level's books with counts and flags from the local word
 * database and publishes the level names and the chosen level through LiveData. Choosing a book
 * goes through checks for finished, unpaid or not-yet-downloaded custom books, and only then is a
 * study plan built on a worker thread and handed out as an Intent. loadLevels must run first,
 * because plan building dereferences the bookType it stores. expandedLevelNames records which
 * levels are already filled in, under this object's monitor.
 */
package cn.edu.garmero.wordsnet_d.vm.activity

import android.app.Application
import android.content.Intent

import androidx.lifecycle.MutableLiveData

import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.bean.Book
import cn.edu.garmero.wordsnet_d.bean.BookLevel
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CustomBook
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.data.Preferences
import cn.edu.garmero.wordsnet_d.data.db.WordDbHelper
import cn.edu.garmero.wordsnet_d.plan.StudyPlanManager
import cn.edu.garmero.wordsnet_d.manager.PayInterface
import cn.edu.garmero.wordsnet_d.manager.sync.SyncManager
import cn.edu.garmero.wordsnet_d.manager.CustomBookManager
import cn.edu.garmero.wordsnet_d.util.BookUtil
import cn.edu.garmero.wordsnet_d.util.LogUtil
import cn.edu.garmero.wordsnet_d.util.EventUtil
import cn.edu.garmero.wordsnet_d.util.rx.RxUtil
import cn.edu.garmero.wordsnet_d.util.rx.BaseObserver
import cn.edu.garmero.wordsnet_d.util.TimeUtil
import cn.edu.garmero.wordsnet_d.vm.base.BaseViewModel

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import kotlin.concurrent.thread

class SelectBookVM(application: Application) : BaseViewModel(application) {

    /**
     * Both are null until loadLevels stores them; the plan builders use bookType with !! and
     * branch on mode.
     */
    private var bookType: Int? = null
    private var mode: Int? = null
    // 当前正在学习的词书id
    private var curBookId: Int? = null
    /**
     * Keyed by level name and filled by handleLevels; selectLevel looks levels up here and does
     * nothing for a name that is absent.
     */
    private var levelMap = mutableMapOf<String, BookLevel>()
    private var levelNames = mutableListOf<String>()
    private var expandedLevelNames = mutableListOf<String>()

    /**
     * Posted true only when no level holds the current book and the level query was not the
     * bookType 2 variant.
     */
    val syncLiveData = MutableLiveData<Boolean>()
    val curBookLevelLiveData = MutableLiveData<BookLevel>()
    val levelNamesLiveData = MutableLiveData<List<String>>()
    val buyBookLiveData = MutableLiveData<Book>()
    val studyPlanLiveData = MutableLiveData<Intent>()
    val refreshBookLiveData = MutableLiveData<Book>()
    val clearIntentLiveData = MutableLiveData<Intent>()

    fun getMode(): Int? = mode

    /**
     * Dropping the current level from the cache first makes selectLevel re-read counts from the
     * database instead of returning early in prepareLevelBooks.
     */
    fun reloadCurrentLevel() {
        curBookLevelLiveData.value?.let {
            synchronized(this) { expandedLevelNames.remove(it.name) }
            selectLevel(it.name)
        }
    }

    /**
     * The checks run in order: a finished book stops first, then a priced book not yet bought,
     * then a custom book missing locally. For example, price 30 with isBuy false posts to
     * buyBookLiveData, while a null price counts as 0 and passes.
     */
    fun chooseBook(book: Book) {
        if (book.unlearnCount == 0) {
            setStatusText("已学完了哦")
            return
        }
        if ((book.price ?: 0) > 0 && !book.isBuy) {
            buyBookLiveData.postValue(book)
            return
        }
        if (BookUtil.isCustomBook(book.ind) && !book.isExistInDB) {
//            &任务&下载自定义单词书
            downloadCustomBook(book)
        } else {
            prepareBook(book)
        }
    }

    /**
     * The database queries in prepareLevelBooks run on a plain thread, and the level is posted
     * only afterwards, so observers see books whose fields are already filled in.
     */
    fun selectLevel(levelName: String) {
        levelMap[levelName]?.let { level ->
            thread {
//            &筛选&刷新书籍列表
                prepareLevelBooks(level)
                curBookLevelLiveData.postValue(level)
            }
        }
    }

    /**
     * prepareBook runs only after the download emits; on an error the user gets a message about
     * network and storage, and no plan is built.
     */
    private fun downloadCustomBook(book: Book) {
        CustomBookManager.getInstance().downloadCustomBook(book.ind)
                .compose(showLoading("正在下载自定义单词书..."))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<Boolean>() {
                    override fun onNext(t: Boolean) {
                        prepareBook(book)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        setStatusText("请确保网络连接正常，并保证sd卡有足够的可用空间！")
                    }
                })
    }

    /**
     * A mode of 0 builds a fresh fixed plan; every other mode, null included, goes through
     * setPhrasePlan.
     */
    private fun prepareBook(book: Book) {
        thread {
            if (mode == 0) {
                startStudyPlan(book)
            } else {
                setPhrasePlan(book)
            }
        }
    }

    /**
     * Unlike chooseBook, this goes straight to plan building without the finished, purchase or
     * download checks.
     */
    fun confirmBook(book: Book) {
        prepareBook(book)
    }

    fun refreshBook(book: Book) {
        refreshBookLiveData.postValue(book)
    }

    /**
     * The plan is saved here with a fixed 10 words per day, and the need-select-book flag is
     * cleared before the Intent carrying the plan is posted.
     */
    private fun startStudyPlan(book: Book) {
//        &计划&设置单词计划
        val studyPlan = StudyPlan()
        studyPlan.bookIndex = book.ind
        studyPlan.bookType = bookType!!
        studyPlan.studyMode = 2
        studyPlan.isLearning = true
        studyPlan.startPlanTime = TimeUtil.getToday()
        studyPlan.everyDayNumber = 10
        StudyPlanManager.getInstance().saveStudyPlan(context, studyPlan)
        setStatusText("已自动为你生成学习计划")
        Preferences.setNeedSelectBook(
                context,
                false
        )
        EventUtil.onSelectBook(context, book.ind)
        val intent = Intent()
        intent.putExtra("studyPlan", studyPlan)
        studyPlanLiveData.postValue(intent)
    }

    /**
     * An existing stored plan is reused and its daily number is capped at the unlearned count;
     * otherwise a new plan starts at 10, capped the same way.
     */
    private fun setPhrasePlan(book: Book) {
        val studyPlan = if (bookType == 1) {
            StudyPlan.getWordStudyPlan()
        } else {
            StudyPlan.getPhraseStudyPlan()
        }
        // 获取未学单词数
        val unLearnCount: Int = book.unlearnCount ?: 0
        (if (studyPlan == null) {
            val temp = StudyPlan()
            // For example, 25 unlearned words give 10 per day, 7 give 7; with an existing plan of
            // 20 per day and 7 unlearned words, the plan is cut to 7.
            temp.everyDayNumber = if (unLearnCount >= 10) 10 else unLearnCount
            temp
        } else {
            studyPlan.apply {
                everyDayNumber = if (unLearnCount >= studyPlan.everyDayNumber) studyPlan.everyDayNumber else unLearnCount
            }
        }).apply {
            bookIndex = book.ind
            bookType = this@SelectBookVM.bookType!!
            studyMode = 2
            isLearning = true
            startPlanTime = TimeUtil.getToday()
            EventUtil.onSelectBook(this@SelectBookVM.context, book.ind)
            // Mode 4 saves the plan and sets the current book here, then posts null; other modes
            // only post the plan inside an Intent without saving it.
            if (this@SelectBookVM.mode == 4) {
                savePlan()
                Preferences.setPlanProgress(-1f)
                LogUtil.log("SelectBook setPlanForOldUser")
                StudyPlanManager.getInstance().setCurStudyBook(this@SelectBookVM.context)
                studyPlanLiveData.postValue(null)
            } else {
                val intent = Intent()
                intent.putExtra("studyPlan", this)
                studyPlanLiveData.postValue(intent)
            }
        }
    }

    /**
     * deleteBookData runs inside map on the io scheduler; a false result is reported as a failure,
     * and only true goes on to sync.
     */
    fun clearBookRecords(book: Book) {
        Observable.just(book.ind)
                .compose(showLoading("正在清除选中单词书的学习记录，请稍候……"))
                .map { StudyPlanManager.getInstance().deleteBookData(it) }
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseObserver<Boolean>() {
                    override fun onNext(t: Boolean) {
                        if (t) {
                            onClearRecords(book)
                        } else {
                            EventUtil.onClearBookData(context, "清除数据失败，删除失败")
                            setStatusText("清除学习记录失败，请稍后重试")
                        }
                    }
                })
    }

    /**
     * After local deletion the sync is forced and book statuses are reset. On success every
     * level's cache is cleared, because learned counts changed, and the current level is selected
     * again to re-read them.
     */
    private fun onClearRecords(book: Book) {
        val syncManager = SyncManager.getInstance()
        syncManager.setForceSync(true)
        syncManager.resetBookStatusToUncompleted(context, SyncManager.Source.FROM_OTHER)
            .subscribeOn(Schedulers.io())
            .compose(showLoading("已清除选中单词书的学习记录，正在同步中，请稍候..."))
            .subscribe(object : BaseObserver<Boolean>() {
                override fun onNext(t: Boolean) {
                    if (t) {
                        val studyPlan = StudyPlan.getStudyPlan(book.ind)
                        val intent = Intent()
                        intent.putExtra("studyPlan", studyPlan)
                        clearIntentLiveData.postValue(intent)
                        synchronized(this@SelectBookVM) { expandedLevelNames.clear() }
                        val level = curBookLevelLiveData.value
                        // With no current level, the fallback name is looked up in levelMap like
                        // any other, and selectLevel does nothing when it is absent.
                        val name = level?.name ?: ""
                        selectLevel(name)
                        setStatusText("成功清除该单词书的学习记录")
                        EventUtil.onClearBookData(context, "清除数据成功,同步成功")
                    } else {
                        setStatusText("清除学习记录失败，请稍后重试")
                        EventUtil.onClearBookData(context, "清除数据成功，同步失败")
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    setStatusText("清除学习记录失败，请稍后重试")
                    EventUtil.onClearBookData(context, "清除数据成功,同步服务器错误")
                }
            })
    }

    /**
     * A bookType of 2 queries level group "2"; any other value queries "1,3". Any failure offers a
     * dialog whose action calls loadLevels again with the same arguments.
     */
    fun loadLevels(bookType: Int, mode: Int) {
//        &接口&获取书籍等级列表
        this.bookType = bookType
        this.mode = mode
        val isCetVersion = bookType == 2
        val levelObservable = AppHolder.getInstance().apiService.getLevels(
            if (!isCetVersion) {
                "1,3"
            } else {
                "2"
            }, Preferences.getLevelQueryParam(), 1
        )
            .compose(RxUtil.applySchedulerAndService<BaseApi<List<BookLevel>>, BookLevel>(object : TypeToken<BaseApi<List<BookLevel>>>() {}.type))
        val userBoughtObservable = PayInterface.getInstance().userBought
        // zip emits only once both sources have emitted; the purchase result is then dropped, so
        // it only delays handling of the level response.
        Observables.zip(levelObservable, userBoughtObservable)
            .map { it.first } // 获得API返回数据，包括状态，错误信息，以及词书列表
            .compose(handleError()) // 错误处理
            .subscribe({
                if (it.isSuccess) {
                    handleLevels(isCetVersion, it.data)
                } else {
                    showClickDialog(null) { loadLevels(bookType, mode) }
                }
            }, {
                it.printStackTrace()
                showClickDialog(null) { loadLevels(bookType, mode) }
            })
            .addTo(compositeDisposable)
    }

    /**
     * Finds the level that contains the currently studied book by scanning every publish in it,
     * marking the matching publishes, and falls back to the first level.
     */
    private fun handleLevels(isCetVersion: Boolean, levels: List<BookLevel>) {
        // 当前学习的单词书Id
        curBookId = if (!isCetVersion) {
            Preferences.getCurrentWordBookIndex()
        } else {
            Preferences.getCurrentPhraseBookIndex()
        }
        // A stored index of 0 or more means there is a current book to look for; a negative value
        // skips the search.
        val needSync = curBookId!! >= 0// 有学习记录
        var curLevel: BookLevel? = null
        val curLevelCustomBookList = mutableListOf<CustomBook>()
        val curLevelCustomBookList2 = mutableListOf<CustomBook>()
        levels.forEach { level ->
            levelMap[level.name] = level
            levelNames.add(level.name)
            when (level.name) {
                "我的上传" -> collectCustomBooks(curLevelCustomBookList, level)
                "教师上传" -> collectCustomBooks(curLevelCustomBookList2, level)
            }

            // The search stops at the first level with a match, but inside that level the loop
            // goes on, so more than one publish can be marked current.
            if (needSync && curLevel == null) {
                val publishes = level.itemList.flatMap { bookClassify -> bookClassify.itemList }
                var curBook: Book?
                for (publish in publishes) {
                    curBook = publish.itemList.firstOrNull { it.ind == curBookId }
                    if (curBook != null) {
                        publish.setCurPublish(true)
                        curLevel = level
                    }
                }
            }
        }
        levelNamesLiveData.postValue(levelNames)
        // No level matched, for example with no stored book, so the first level is shown; sync is
        // requested only for the non-2 bookType branch.
        if (curLevel == null) {
            if (!isCetVersion) {
                syncLiveData.postValue(true)
            }
            curLevel = levels[0]
        }
        // The chosen level is filled in synchronously here, unlike selectLevel, which uses its own
        // thread.
        curLevel?.let { prepareLevelBooks(it) }
        curBookLevelLiveData.postValue(curLevel)
        // The books gathered from the two upload levels are handed to CustomBookManager as its
        // custom book lists.
        CustomBookManager.getInstance().setUpForCetCustomBookList(curLevelCustomBookList, curLevelCustomBookList2)
    }

    /**
     * Flattens level to classify to publish to book, and copies each book's id, name and word
     * count into a CustomBook.
     */
    private fun collectCustomBooks(customBookList: MutableList<CustomBook>, level: BookLevel) {
        // 取出所有的book集合
        val books = level.itemList.flatMap { bookClassify -> bookClassify.itemList.flatMap { it.itemList } }
        customBookList.addAll(
                books.map { book ->
                    CustomBook().apply {
                        id = book.bookId
                        bookname = book.name
                        effectivewordcount = book.wordCount
                    }
                }
        )
    }

    /**
     * Fills in each book's counts and flags once per level. unlearnCount is wordCount minus the
     * learned count, so 3000 words with 1200 learned gives 1800. Non-custom books take wordCount
     * from the database, while custom books keep the API value.
     */
    @Synchronized
    private fun prepareLevelBooks(bookLevel: BookLevel) {
        if (expandedLevelNames.contains(bookLevel.name)) return
        val books = bookLevel.itemList.flatMap { bookClassify -> bookClassify.itemList.flatMap { it.itemList } }
        for (book in books) {
            // A bookId above 70000000 is treated as a custom book, which changes both the word
            // count source and the current-book check below.
            val isCustomBook = book.bookId > 70000000
            val learnedWordCount = WordDbHelper.getInstance().getLearnedWordCount(book.bookId)
            if (!isCustomBook) {
                book.wordCount = WordDbHelper.getInstance().getBookWordCount(book.bookId)
            }
            book.isCustomBook = isCustomBook
            book.isExistInDB = WordDbHelper.getInstance().isBookInDB(book.ind)
            book.unlearnCount =
                    (book.wordCount) - learnedWordCount
            // A book with no pid is never treated as bought.
            book.isBuy = if (book.pid != null) WordDbHelper.getInstance().isBookBought(book.pid!!) else false
            // Custom books match curBookId against bookId and the others against ind, matching the
            // chooseBook and plan code, which use ind.
            book.isCurrent = (if (isCustomBook) {
                book.bookId == curBookId // 若是自定义 则checkId
            } else {
                book.ind == curBookId
            })
        }
        // Added only after every book is filled in, so the cache never names a level whose books
        // are only partly updated.
        expandedLevelNames.add(bookLevel.name)
    }
}
