/*
 * Backs a book-selection screen. loadBookLevels fetches the level tree together with purchase and
 * authority requests, then setupLevels finds the level that holds the current book and posts it.
 * Selecting a level fills in each book's local database stats on a worker thread before posting
 * the selection. Selecting a book leads to one of three things: navigation to a purchase view, a
 * custom-book download, or building a study plan that is posted to studyPlanEvent. loadBookLevels
 * must run first, because bookType, startMode and authority are set there and are later
 * dereferenced with !!.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.bean.Book
import cn.edu.garmero.wordsnet_d.bean.BookLevel
import cn.edu.garmero.wordsnet_d.bean.BookPublish
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CustomBook
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.UserBookAuthority
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.data.AppConfig
import cn.edu.garmero.wordsnet_d.data.db.BookDao
import cn.edu.garmero.wordsnet_d.manager.MnemonicManager
import cn.edu.garmero.wordsnet_d.network.PayInterface
import cn.edu.garmero.wordsnet_d.network.CustomBookUploader
import cn.edu.garmero.wordsnet_d.mvvm.vm.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.BookFileUtil
import cn.edu.garmero.wordsnet_d.util.BookSelectionHelper
import cn.edu.garmero.wordsnet_d.util.LogUtil
import cn.edu.garmero.wordsnet_d.util.SelectBookUtil
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import cn.edu.garmero.wordsnet_d.util.TimeUtil
import cn.edu.garmero.wordsnet_d.util.rx.ApiSubscriber
import cn.edu.garmero.wordsnet_d.util.rx.GsonTypeUtil

import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers

import kotlin.concurrent.thread

class SelectBookVM(application: Application) : BaseViewModel(application) {

    /**
     * Set in setupLevels from AppConfig; loadLevel compares it with each book's id or index to
     * mark the current book.
     */
    private var currentBookIndex: Int? = null
    private var authority: UserBookAuthority? = null
    private var bookType: Int? = null
    private var startMode: Int? = null
    private var levels = listOf<BookLevel>()
    /**
     * Holds the names of levels whose books have already been filled in, so loadLevel does the
     * database work once per name for this ViewModel.
     */
    private var loadedLevelNames = mutableListOf<String>()

    private val levelSelection = MutableLiveData<Triple<BookLevel, Int, UserBookAuthority>>()
    private val levelsWithIndex = MutableLiveData<Pair<List<BookLevel>, Int>>()
    private val levelIndex = MutableLiveData<Int>()
    private val publishSelection = MutableLiveData<Pair<Int, BookPublish>>()
    private val navigateEvent = MutableLiveData<Bundle>()
    private val studyPlanEvent = MutableLiveData<Bundle>()
    private val authorityEvent = MutableLiveData<UserBookAuthority>()

    fun getLevelsLiveData(): MutableLiveData<Pair<List<BookLevel>, Int>> = levelsWithIndex
    fun getBookType(): Int? = bookType
    fun getLevelSelectionLiveData(): MutableLiveData<Triple<BookLevel, Int, UserBookAuthority>> = levelSelection
    fun getAuthorityLiveData(): MutableLiveData<UserBookAuthority> = authorityEvent
    fun getStudyPlanLiveData(): MutableLiveData<Bundle> = studyPlanEvent
    fun getNavigateLiveData(): MutableLiveData<Bundle> = navigateEvent
    fun getStartMode(): Int? = startMode
    fun getLevelIndexLiveData(): MutableLiveData<Int> = levelIndex
    fun getPublishSelectionLiveData(): MutableLiveData<Pair<Int, BookPublish>> = publishSelection
    /**
     * Throws while levels is still the empty list, which lasts until setupLevels has run.
     */
    fun getLevelName(index: Int): String = levels[index].name

    // ─── Navigation ────────────────────────────────────────────────────────────

    private fun dispatchPlanAction(book: Book) {
        // Runs on a plain background thread, so every result leaves through postValue instead of
        // setValue.
        thread {
            // Only start mode 0 builds a fresh plan; null and every other mode go through
            // applyPlanToBook, which reuses the stored plan.
            if (startMode == null || startMode != 0) {
                applyPlanToBook(book)
            } else {
                startNewPlan(book)
            }
        }
    }

    /**
     * Builds a new plan with a fixed 10 words per day, whatever the book's unlearned count, and
     * posts it with the start mode for the screen; it does not save the plan itself.
     */
    private fun startNewPlan(book: Book) {
        val studyPlan = StudyPlan()
        studyPlan.bookIndex = book.getInd()
        studyPlan.bookType = bookType!!
        studyPlan.studyMode = 2
        studyPlan.isLearning = true
        studyPlan.startPlanTime = TimeUtil.getCurrentTime()
        studyPlan.everyDayNumber = 10

        val bundle = Bundle()
        bundle.putSerializable("studyPlan", studyPlan)
        bundle.putInt("startMode", startMode!!)
        studyPlanEvent.postValue(bundle)
        BookSelectionHelper.saveSelectedBook(getAppContext(), book.getInd())
    }

    private fun applyPlanToBook(book: Book) {
        // A bookType of 1 reads the type-one plan; any other type, or null, reads the general
        // current plan.
        var studyPlan: StudyPlan? = if (bookType == null || bookType != 1) {
            StudyPlanUtil.getCurrentPlan()
        } else {
            StudyPlanUtil.getCurrentTypeOnePlan()
        }

        val unlearnCount = book.unlearnCount ?: 0
        if (studyPlan == null) {
            studyPlan = StudyPlan()
            // New plans cap the daily number at 10. For example, 25 unlearned words gives 10, 4
            // gives 4, and a null count gives 0.
            studyPlan.everyDayNumber = if (unlearnCount >= 10) 10 else unlearnCount
        } else {
            studyPlan.everyDayNumber = studyPlan.everyDayNumber
        }

        studyPlan.bookIndex = book.getInd()
        studyPlan.bookType = bookType!!
        studyPlan.studyMode = 2
        studyPlan.isLearning = true
        studyPlan.startPlanTime = TimeUtil.getCurrentTime()
        BookSelectionHelper.saveSelectedBook(getAppContext(), book.getInd())

        if (startMode == null || startMode != 2) {
            val bundle = Bundle()
            bundle.putSerializable("studyPlan", studyPlan)
            bundle.putInt("startMode", startMode!!)
            studyPlanEvent.postValue(bundle)
        } else {
            // start mode 2 saves the plan directly instead of handing it to the screen
            studyPlan.savePlan()
            // The plan is saved, progress is reset to -1 and mnemonics are refreshed before the
            // null post, so observers see the event only after this work is done.
            AppConfig.setProgress(-1.0f)
            LogUtil.e("SelectBook setPlan force")
            MnemonicManager.getInstance().refresh(getAppContext())
            studyPlanEvent.postValue(null)
        }
    }

    /**
     * Downloads a custom book behind a loading indicator and continues into dispatchPlanAction
     * only once the download emits.
     */
    private fun downloadCustomBook(book: Book) {
        CustomBookUploader.getInstance().downloadBook(book.getInd())
            .compose(withLoading("正在下载自定义单词书..."))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiSubscriber<Boolean>() {
                // The emitted Boolean is not inspected, so any emitted value carries on to plan
                // dispatch.
                override fun onNext(result: Boolean) {
                    dispatchPlanAction(book)
                }

                // On failure the message asks the user to check the network and free SD-card
                // space, and no plan is dispatched.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    showTitle("请确保网络连接正常，并保证sd卡有足够的可用空间！")
                }
            })
    }

    /**
     * Book and authority travel as JSON strings made with the app's shared Gson instance, next to
     * plain int extras.
     */
    fun navigateToBook(book: Book) {
        val bundle = Bundle()
        bundle.putString("book", AppHolder.getInstance().gson.toJson(book))
        bundle.putString("authority", AppHolder.getInstance().gson.toJson(authority))
        bundle.putInt("bookType", bookType!!)
        bundle.putInt("bookId", book.bookId)
        navigateEvent.postValue(bundle)
    }

    // ─── Data Loading ──────────────────────────────────────────────────────────

    fun loadBookLevels(bookType: Int, startMode: Int) {
        // Stored so the plan methods and both retry closures use the same type and mode.
        this.bookType = bookType
        this.startMode = startMode
        // Type 2 selects the word-book endpoint here and the word-book index in setupLevels.
        val isWordBook = bookType == 2
        val disposable = SelectBookUtil.getBookFromServer(isWordBook)
            .compose(GsonTypeUtil.convertResponse<List<BookLevel>>(object : TypeToken<BaseApi<List<BookLevel>>>() {}.type))
            .zipWith(PayInterface.getInstance().userBought)
            .zipWith(SelectBookUtil.getUserBookAuthority())
            .map { Pair(it.first.first, it.second) }
            .compose(createLoadingTransformer())
            .subscribe({ apiPair ->
                val levelsApi = apiPair.first
                // The map above drops the purchase response, so zipping with userBought only makes
                // the chain wait for that request to emit.
                val authorityApi = apiPair.second
                // Both the level and authority responses must succeed; otherwise a retry listener
                // repeats the whole load with the same arguments.
                if (levelsApi.isSuccess() && authorityApi.isSuccess()) {
                    setupLevels(isWordBook, levelsApi.data, authorityApi.data)
                } else {
                    setRetryListener(null) { loadBookLevels(bookType, startMode) }
                }
            }, { throwable ->
                throwable.printStackTrace()
                setRetryListener(null) { loadBookLevels(bookType, startMode) }
            })
        // Tied to the ViewModel's disposables, so the request is disposed along with them.
        disposable.addTo(getDisposables())
    }

    /**
     * Refreshes authority on an io thread. If the refresh fails or is unsuccessful and markTrying
     * is set, the authority held so far is downgraded to TRYING. Authority is posted in every
     * outcome, and it may be null.
     */
    private fun loadUserAuthority(markTrying: Boolean) {
        val disposable = SelectBookUtil.getUserBookAuthority()
            .subscribeOn(Schedulers.io())
            .subscribe({ kBaseApi ->
                if (kBaseApi.success) {
                    authority = kBaseApi.data
                } else if (markTrying && authority != null) {
                    authority!!.setBookAuthority(UserBookAuthority.Authority.TRYING.getValue())
                }
                authorityEvent.postValue(authority)
            }, { throwable ->
                throwable.printStackTrace()
                if (markTrying && authority != null) {
                    authority!!.setBookAuthority(UserBookAuthority.Authority.TRYING.getValue())
                }
                authorityEvent.postValue(authority)
            })
        disposable.addTo(getDisposables())
    }

    private fun setupLevels(isWordBook: Boolean, levelList: List<BookLevel>, userAuthority: UserBookAuthority) {
        // Word books and other book types keep separate stored current indexes.
        currentBookIndex = if (!isWordBook) AppConfig.getCurrentBookIndex() else AppConfig.getCurrentWordBookIndex()
        authority = userAuthority
        // A negative stored index means there is no current book, which skips the search below.
        val hasCurrentBook = currentBookIndex!! >= 0
        var currentLevel: BookLevel? = null
        var currentLevelIndex = 0
        val myCustomBooks = mutableListOf<CustomBook>()
        val teacherCustomBooks = mutableListOf<CustomBook>()

        for ((index, level) in levelList.withIndex()) {
            // Books under these two level names are gathered into separate lists and passed to the
            // uploader after the loop.
            if (level.name == "我的上传") {
                collectCustomBooks(myCustomBooks, level)
            } else if (level.name == "教师上传") {
                collectCustomBooks(teacherCustomBooks, level)
            }

            // Once a level containing the current book is found, later levels are not searched.
            if (hasCurrentBook && currentLevel == null) {
                val publishes = mutableListOf<BookPublish>()
                for (classify in level.itemList) {
                    publishes.addAll(classify.itemList)
                }
                for (publish in publishes) {
                    val current = publish.itemList.find { currentBookIndex == it.getInd() }
                    if (current != null) {
                        // The current book stays in its publish list, so later loadLevel
                        // passes mark it current.
                        publish.setCurPublish(true)
                        currentLevel = level
                        currentLevelIndex = index
                    }
                }
            }
        }

        levels = levelList
        // Falls back to the first level, which throws if the server returned an empty list.
        if (currentLevel == null) {
            currentLevel = levelList[0]
            currentLevelIndex = 0
        }
        // For example, if the current book sits in the third level, this posts (levels, 2).
        levelsWithIndex.postValue(Pair(levels, currentLevelIndex))
        CustomBookUploader.getInstance().updateCustomBooks(myCustomBooks, teacherCustomBooks)
    }

    /**
     * Synchronized so that overlapping selectLevel threads cannot fill in the same level twice or
     * modify loadedLevelNames at the same time.
     */
    @Synchronized
    private fun loadLevel(level: BookLevel) {
        if (loadedLevelNames.contains(level.name)) {
            return
        }

        val publishes = mutableListOf<BookPublish>()
        for (classify in level.itemList) {
            publishes.addAll(classify.itemList)
        }
        val books = mutableListOf<Book>()
        for (publish in publishes) {
            books.addAll(publish.itemList)
        }

        for (book in books) {
            // custom books have ids above 70000000
            val isCustom = book.getBookId() > 70000000
            val learnedCount = BookDao.getInstance().getLearnedCount(book.getBookId())
            if (!isCustom) {
                // Custom books keep the word count from the server; only other books take it from
                // the database.
                book.setWordCount(BookDao.getInstance().getWordCount(book.getBookId()))
            }
            book.setCustomBook(isCustom)
            book.setExistInDB(BookDao.getInstance().isBookExist(book.getInd()))
            // For example, 500 words with 120 learned gives an unlearned count of 380.
            book.setUnlearnCount(book.wordCount - learnedCount)
            val pId = book.getPid()
            book.setBuy(pId != null && BookDao.getInstance().isBought(pId))
            // Custom books are matched to currentBookIndex by bookId, and other books by ind.
            val bookId = if (isCustom) book.getBookId() else book.getInd()
            book.setCurrent(bookId == currentBookIndex)
        }
        loadedLevelNames.add(level.name)
    }

    // ─── User Selections ───────────────────────────────────────────────────────

    fun selectLevel(index: Int) {
        // The level is read on the caller's thread; the database work and the post run on a new
        // thread.
        val level = levels[index]
        thread {
            loadLevel(level)
            // authority!! relies on setupLevels having stored an authority before any level is
            // selected.
            levelSelection.postValue(Triple(level, index, authority!!))
        }
    }

    fun selectPublish(level: BookLevel, bookPublish: BookPublish) {
        // Returns -1 if the given level is not in the loaded list, and that value is posted to
        // both LiveData objects.
        val index = levels.indexOf(level)
        val publishes = mutableListOf<BookPublish>()
        for (classify in level.itemList) {
            publishes.addAll(classify.itemList)
        }
        for (p in publishes) {
            // Clears the flag on every publish in the level so that only the chosen publish stays
            // marked current.
            p.setCurPublish(false)
        }
        bookPublish.setCurPublish(true)
        levelIndex.postValue(index)
        publishSelection.postValue(Pair(index, bookPublish))
    }

    /**
     * Maps every book of the level to a CustomBook carrying its id, name and word count, appending
     * to out.
     */
    private fun collectCustomBooks(out: MutableList<CustomBook>, level: BookLevel) {
        val publishes = mutableListOf<BookPublish>()
        for (classify in level.itemList) {
            publishes.addAll(classify.itemList)
        }
        val books = mutableListOf<Book>()
        for (publish in publishes) {
            books.addAll(publish.itemList)
        }
        val customBooks = books.map { book ->
            val customBook = CustomBook()
            customBook.id = book.bookId
            customBook.bookname = book.name
            customBook.effectivewordcount = book.wordCount
            customBook
        }
        out.addAll(customBooks)
    }

    fun onBookSelected(book: Book) {
        // The checks run in order: a priced book that is not bought goes to navigation first, then
        // a custom book missing from the database is downloaded, and anything else dispatches a
        // plan. A null price counts as 0.
        if ((book.getPrice() ?: 0) > 0 && !book.isBuy) {
            navigateToBook(book)
        } else if (BookFileUtil.isCustomBook(book.getInd()) && !book.isExistInDB) {
            downloadCustomBook(book)
        } else {
            dispatchPlanAction(book)
        }
    }

    /**
     * With force set, the authority refresh runs in parallel, and plan dispatch does not wait for
     * it.
     */
    fun onBookSelectedRefresh(book: Book, force: Boolean) {
        if (force) {
            loadUserAuthority(true)
        }
        dispatchPlanAction(book)
    }
}
