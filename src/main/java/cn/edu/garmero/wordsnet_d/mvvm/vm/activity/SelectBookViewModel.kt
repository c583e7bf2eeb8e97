/*
 * Backs the book-selection screen by loading book levels and the user's book authority, enriching
 * books with local database state, and turning clicks into bundles posted through LiveData for the
 * UI to act on. loadBookLevels runs first: it stores bookType and startMode, then onLevelsLoaded
 * stores the levels, the current book index and the authority. Later calls such as selectLevel,
 * selectClassify, startBuyBook and openBook read that state and use !! on some of it, so they
 * throw if the load has not completed. Nothing here navigates; observers of the LiveData getters
 * react to each posted value.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.account.CustomBookRepo
import cn.edu.garmero.wordsnet_d.account.PurchaseRepository
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.bean.Book
import cn.edu.garmero.wordsnet_d.bean.BookClassify
import cn.edu.garmero.wordsnet_d.bean.BookLevel
import cn.edu.garmero.wordsnet_d.bean.BookPublish
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.CustomBook
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager
import cn.edu.garmero.wordsnet_d.util.DateUtil
import cn.edu.garmero.wordsnet_d.util.LevelManager
import cn.edu.garmero.wordsnet_d.util.Logger
import cn.edu.garmero.wordsnet_d.util.SelectBookUtil
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil
import cn.edu.garmero.wordsnet_d.util.rx.CrashReportingObserver
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectBookViewModel(application: Application): BaseViewModel(application) {


    // 列表中的bookLevel集合
    private var levels : List<BookLevel> = listOf()
    // 已加载的等级列表名称
    private var loadedLevelNames : MutableList<String> = mutableListOf()
    // 书打开方式
    private var bookType : Int? = null
    // 开始模式
    private var startMode : Int? = null
    // 用户权限
    private var userAuthority : UserBookAuthority? = null
    // 当前单词书index
    private var currentBookIndex : Int? = null
    // 书籍等级LiveData
    private val bookLevelLiveData = MutableLiveData<Triple<BookLevel, Int, UserBookAuthority>>()
    // 等级列表LiveData
    private val levelListLiveData = MutableLiveData<Pair<List<BookLevel>, Int>>()
    // 书籍选出版社LiveData
    private val publishIndexLiveData = MutableLiveData<Int>()
    // 选中出版社的LiveData
    private val publishLiveData = MutableLiveData<Pair<Int, BookPublish>>()
    // 书籍Bundle的LiveData
    private val bookBundleLiveData = MutableLiveData<Bundle>()
    // 学习计划bundle的LiveData
    private val studyPlanBundleLiveData = MutableLiveData<Bundle>()
    // 用户单词书权限LiveData
    private val authorityLiveData = MutableLiveData<UserBookAuthority>()
    // 单词书分类LiveData
    private var classifyLiveData = MutableLiveData<Pair<BookClassify, UserBookAuthority>>()


    /**
     * Checks run in this order, so a priced book that is not bought goes to purchase even if it is
     * also an undownloaded custom book. A null price counts as 0, i.e. free. A custom book missing
     * from the database is downloaded first and then opened.
     */
    fun onBookClick(book: Book) {
        val priceV = book.price ?: 0
        if (priceV > 0 && !book.isBuy) {
            startBuyBook(book)
        } else if (LevelManager.isCustomBookIndex(book.ind) && !book.isExistInDB) {
            downloadCustomBook(book)
        } else {
            openBook(book)
        }
    }



    /**
     * Serializes the book and the current authority to JSON for the purchase screen.
     * getBookType()!! throws if loadBookLevels has not run yet.
     */
    fun startBuyBook(book: Book) {
        val bundle = Bundle()
        bundle.putString("book", AppContainer.getInstance().gson.toJson(book))
        bundle.putString("authority", AppContainer.getInstance().gson.toJson(userAuthority))
        bundle.putInt("bookType", getBookType()!!)
        bundle.putInt("bookId", book.bookId)
        bookBundleLiveData.value = bundle
    }


    /**
     * Records the mode for later calls. A bookType of 2 means review-only, which also makes
     * onLevelsLoaded read the phrase-book index instead of the word-book index.
     */
    fun loadBookLevels(bookType: Int, startMode: Int) {
        this.bookType = bookType
        this.startMode = startMode

        val reviewOnly = bookType == 2
        val bookObservable = SelectBookUtil.getBookLevels(reviewOnly)
                .compose(RxUtils.parseJson<BaseApi<List<BookLevel>>>(object : TypeToken<BaseApi<List<BookLevel>>>() {}.type))
        val boughtObservable = PurchaseRepository.getInstance().userBought
        // The zip emits only after all three sources emit, and fails if any of them fails. The map
        // keeps only the level response and the authority response.
        val disposable = bookObservable.zipWith(boughtObservable)
                .zipWith(SelectBookUtil.getUserBookAuthority())
                .map { m -> m.first.first to m.second }
                .compose(withLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ m ->
                    if (m.first.isSuccess && m.second.isSuccess) {
                        // Reached only when both API responses report success; their data is
                        // passed on as non-null.
                        onLevelsLoaded(reviewOnly, m.first.data, m.second.data)
                    } else {
                        // Both the unsuccessful-response path and the error path offer a retry
                        // that repeats the whole load with the same arguments.
                        showRetry(null) { loadBookLevels(bookType, startMode) }
                    }
                }, { e ->
                    e.printStackTrace()
                    showRetry(null) { loadBookLevels(bookType, startMode) }
                })
        disposables.add(disposable)
    }

    // 选择书
    fun selectBook(book: Book, opened: Boolean) {
        // The authority refresh runs asynchronously, and openBook does not wait for it.
        if (opened) {
            fetchUserBookAuthority(true)
        }
        openBook(book)
    }

    // 选择某一等级
    fun selectLevel(index: Int) {
        // An index past the end is ignored. A negative index is not caught here and would throw on
        // the lookup below.
        if (levels.size <= index) {
            return
        }
        val level = levels[index]
        // loadLevelBooks runs its database queries on the main thread before the level is posted,
        // so observers receive books that are already enriched. userAuthority!! throws if levels
        // were never loaded.
        viewModelScope.launch(Dispatchers.Main) {
            loadLevelBooks(level)
            bookLevelLiveData.value = Triple(level, index, userAuthority!!)
        }
    }

    fun selectClassify(bookClassify: BookClassify) {
        classifyLiveData.value = bookClassify to userAuthority!!
    }


    fun selectPublish(bookLevel: BookLevel, bookPublish: BookPublish) {
        // indexOf returns -1 if the level is not an element of the current levels list, and that
        // -1 is posted as is.
        val index = levels.indexOf(bookLevel)
        // Clears the flag on every publisher in the level, so only the chosen one stays current.
        bookLevel.itemList.forEach {
            it.isCurPublish = false
        }
        bookPublish.isCurPublish = true
        publishIndexLiveData.value = index
        publishLiveData.value = index to bookPublish
    }

    fun getLevelListLiveData(): MutableLiveData<Pair<List<BookLevel>, Int>> {
        return levelListLiveData
    }

    /**
     * Returns an empty name instead of throwing when the index is past the end.
     */
    fun getLevelName(index: Int): String {
        if (levels.size <= index) {
            return ""
        }
        return levels[index].name
    }

    // 将分类中的书转换为自定义单词书
    private fun addClassifyBooks(list: MutableList<CustomBook>, classify: BookClassify) {
        // Copies only the id (widened to Long), the name and the word count into each CustomBook.
        list.addAll(classify.itemList.map { book ->
            val customBook = CustomBook()
            customBook.id = book.bookId.toLong()
            customBook.bookname = book.name
            customBook.effectivewordcount = book.wordCount
            customBook
        })
    }

    private fun downloadCustomBook(book: Book) {
        // The Boolean result is not checked. Any onResult call opens the book, and an error shows
        // a toast instead.
        CustomBookRepo.getInstance().downloadBook(book.ind)
                .compose(withLoading("正在下载自定义单词书..."))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CrashReportingObserver<Boolean>() {
                    override fun onResult(t: Boolean) {
                        openBook(book)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showToast("请确保网络连接正常，并保证sd卡有足够的可用空间！")
                    }
                })
    }

    /**
     * The data is nested as level, then publisher, then classify, then book, and each entry's
     * itemList holds the next layer.
     */
    private fun onLevelsLoaded(reviewOnly: Boolean, data: List<BookLevel>, authority: UserBookAuthority) {
        // A stored index below 0 sets canCurrent to false, which skips the search below so the
        // first level becomes current.
        val index = (if (!reviewOnly) UserPreferences.getWordBookIndex() else UserPreferences.getPhraseBookIndex())
        currentBookIndex = index
        userAuthority = authority
        // 根据当前选择的ind找到对应的level index
        var curLevelIndex = -1
        val canCurrent = index >= 0
        val buyBooks = mutableListOf<CustomBook>()
        val shareBooks = mutableListOf<CustomBook>()
        for (i in data.indices) {
            // 所有外层
            val outs = mutableListOf<BookClassify>()
            data[i].itemList.forEach {
                outs.addAll(it.itemList)
            }
            outs.forEach {
                // Classifies from every level are collected. sourceType 1 goes to the bought list,
                // 2 goes to the shared list, and any other value is ignored.
                when (it.sourceType) {
                    1 -> {
                        addClassifyBooks(buyBooks, it)
                    }
                    2 -> {
                        addClassifyBooks(shareBooks, it)
                    }
                }
            }
            // The search stops at the first level containing a book whose ind matches. Within that
            // level, every publisher holding such a book is marked current.
            if (canCurrent && curLevelIndex < 0) {
                data[i].itemList.forEach { pub ->
                    pub.itemList.forEach { book ->
                        val hasInd = book.itemList.firstOrNull { it.ind == currentBookIndex } != null
                        if (hasInd) {
                            curLevelIndex = i
                            pub.isCurPublish = true
                        }
                    }
                }
            }
        }
        levels = data
        // 未找到当前书时默认第一个等级, 列表为空时抛出异常
        if (curLevelIndex < 0) {
            data[0]
            curLevelIndex = 0
        }
        levelListLiveData.value = levels to curLevelIndex
        // Saves the collected bought and shared custom books after the list has been posted, on
        // every successful load.
        CustomBookRepo.getInstance().saveCustomBooks(buyBooks, shareBooks)
    }

    /**
     * On failure with forceTrying, the existing authority is switched to TRYING; if no authority
     * was ever loaded, it stays null. The current authority is posted in every case, even when it
     * did not change.
     */
    private fun fetchUserBookAuthority(forceTrying: Boolean) {
        val disposable = SelectBookUtil.getUserBookAuthority()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ api ->
                    if (api.success) {
                        userAuthority = api.data
                    } else if (forceTrying) {
                        userAuthority?.bookAuthority = UserBookAuthority.Authority.TRYING.value
                    }
                    getAuthorityLiveData().value = userAuthority
                }, { e ->
                    e.printStackTrace()
                    if (forceTrying) {
                        userAuthority?.bookAuthority = UserBookAuthority.Authority.TRYING.value
                    }
                    getAuthorityLiveData().value = userAuthority
                })
        disposables.add(disposable)
    }

    private fun openBook(book: Book) {
        viewModelScope.launch(Dispatchers.Main) {
            // Only a startMode of 0 builds a fresh plan. Any other value, including null, goes
            // through the saved-plan path.
            if (getStartMode() == 0) {
                startWithNewPlan(book)
            } else {
                startWithSavedPlan(book)
            }
        }
    }

    /**
     * The new plan uses fixed defaults: study mode 2, 10 words a day and today's date as the
     * start. It is not saved here but handed to the observer in a bundle.
     */
    private fun startWithNewPlan(book: Book) {
        val plan = StudyPlan()
        plan.setBookIndex(book.ind)
        plan.setBookType(bookType!!)
        plan.setStudyMode(2)
        plan.setLearning(true)
        plan.setStartPlanTime(DateUtil.getTodayDateInt())
        plan.setEveryDayNumber(10)
        val bundle = Bundle()
        bundle.putSerializable("studyPlan", plan)
        bundle.putInt("startMode", startMode!!)
        studyPlanBundleLiveData.value = bundle
    }

    private fun startWithSavedPlan(book: Book) {
        // A bookType of 1 reuses the first stored plan; every other value reuses the second.
        var plan: StudyPlan? = if (bookType == 1) StudyPlanUtil.getFirstPlan() else StudyPlanUtil.getSecondPlan()
        val unlearnCount = book.unlearnCount ?: 0
        if (plan == null) {
            plan = StudyPlan()
            // With no stored plan, the daily count is capped at 10 and otherwise equals the
            // unlearned count. For example, 7 unlearned words give 7 per day, and 25 give 10.
            plan.setEveryDayNumber(if (unlearnCount >= 10) 10 else unlearnCount)
        } else {
            plan.setEveryDayNumber(plan.getEveryDayNumber())
        }
        plan.setBookIndex(book.ind)
        plan.setBookType(bookType!!)
        plan.setStudyMode(2)
        plan.setLearning(true)
        plan.setStartPlanTime(DateUtil.getTodayDateInt())
        // Mode 2 saves the plan, clears the need-to-set-plan flag, syncs, and posts an empty
        // Bundle as the signal. Other modes post the unsaved plan and the mode to the observer.
        if (startMode == 2) {
            plan.savePlan()
            UserPreferences.setNeedSetPlan(false)
            Logger.log("SelectBook setPlan force")
            StudyPushManager.syncStudyPlan()
            studyPlanBundleLiveData.value = Bundle()
        } else {
            val bundle = Bundle()
            bundle.putSerializable("studyPlan", plan)
            bundle.putInt("startMode", startMode!!)
            studyPlanBundleLiveData.value = bundle
        }
    }


    // 加载某一个等级
    private fun loadLevelBooks(level: BookLevel) {
        // The cache is keyed by level name, so a level whose name was already loaded keeps its
        // earlier enrichment and is not queried again.
        if (loadedLevelNames.contains(level.name)) {
            return
        }
        // 整合所有书籍
        val bookClassList = mutableListOf<BookClassify>()
        level.itemList.forEach {
            bookClassList.addAll(it.itemList)
        }
        val books = mutableListOf<Book>()
        bookClassList.forEach {
            books.addAll(it.itemList)
        }
        books.forEach { book ->
            val bookId = book.bookId
            // In this code, a bookId above 70_000_000 marks a custom book. Custom books keep the
            // wordCount they arrived with, while other books take it from the database.
            val customBook = bookId > 70_000_000
            val learned = WordDao.getInstance().getLearnedCount(book.bookId)
            if (!customBook) {
                book.wordCount = WordDao.getInstance().countByBookValue(book.bookId)
            }
            book.isCustomBook = customBook
            book.isExistInDB = WordDao.getInstance().isBookDownloaded(book.ind)
            // The unlearned count is the word count minus the learned count. For example, 500
            // words with 120 learned give 380.
            book.unlearnCount = book.wordCount - learned
            // A book with no pid is treated as not bought.
            book.isBuy = if (book.pid != null) WordDao.getInstance().isProductPurchased(book.pid!!) else false
            // A custom book is matched to the current book by bookId; any other book is matched by
            // ind.
            if (customBook) {
                book.isCurrent = bookId == currentBookIndex
            } else {
                book.isCurrent = book.ind == currentBookIndex
            }
        }
        // The name is recorded only after every book in the level has been enriched.
        loadedLevelNames.add(level.name)
    }

    fun getAuthorityLiveData(): MutableLiveData<UserBookAuthority> {
        return authorityLiveData
    }

    fun getClassifyLiveData() : MutableLiveData<Pair<BookClassify, UserBookAuthority>> {
        return classifyLiveData
    }

    /**
     * Returns null until loadBookLevels has run; startBuyBook unwraps it with !!.
     */
    fun getBookType(): Int? {
        return bookType
    }

    fun getStudyPlanBundleLiveData(): MutableLiveData<Bundle> {
        return studyPlanBundleLiveData
    }

    fun getBookBundleLiveData(): MutableLiveData<Bundle> {
        return bookBundleLiveData
    }

    fun getBookLevelLiveData(): MutableLiveData<Triple<BookLevel, Int, UserBookAuthority>> {
        return bookLevelLiveData
    }

    /**
     * Returns null before loadBookLevels; openBook then takes the saved-plan path.
     */
    fun getStartMode(): Int? {
        return startMode
    }

    fun getPublishIndexLiveData() : MutableLiveData<Int> {
        return publishIndexLiveData
    }

    fun getPublishLiveData(): MutableLiveData<Pair<Int, BookPublish>> {
        return publishLiveData
    }
}
