/*
 * Holds one Book for a book introduction screen. loadBook fills it, either by parsing a JSON
 * string or by fetching the book detail through rxCacheApi, and then posts it with the local word
 * count to bookLiveData. buyBook and cancelBook act on that stored book, so loadBook must have set
 * it first or their book!! throws. Each action reports through its own MutableLiveData with
 * postValue, which also works from the threads that loadBook and loadBookWordCount start.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.bean.Book
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi
import cn.edu.garmero.wordsnet_d.common.rx.BuySuccessSubscriber
import cn.edu.garmero.wordsnet_d.common.rx.GsonTypeUtil
import cn.edu.garmero.wordsnet_d.data.AppConfig
import cn.edu.garmero.wordsnet_d.data.dao.BookDao
import cn.edu.garmero.wordsnet_d.mvvm.vm.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.pay.PayManager
import com.google.gson.reflect.TypeToken
import io.rx_cache2.DynamicKey
import kotlin.concurrent.thread

class BookIntroduceVM(application: Application) : BaseViewModel(application) {
    /**
     * Null until loadBook sets it, and it stays null if the first fetch fails or returns no data.
     */
    private var book: Book? = null

    val buyResult = MutableLiveData<Boolean>()
    val cancelResult = MutableLiveData<Boolean>()
    /**
     * The Book may be null; the Int is the count from BookDao.getWordCount().
     */
    val bookLiveData = MutableLiveData<Pair<Book?, Int>>()

    /**
     * The book's pid is passed to PayManager.buy as a string, together with isUseMobileBuy
     * unchanged.
     */
    fun buyBook(isUseMobileBuy: Boolean) {
        val disposable = PayManager.getInstance()
                .buy(book!!.pid.toString(), isUseMobileBuy)
                .a(withLoading("正在购买..."))
                .b(g.a.b0.a.b())
                .a({
                    if (it.getBoolean("success")) {
                        // On success, a new BuySuccessSubscriber is registered on PayManager's
                        // event bus before buyResult is set to true.
                        PayManager.getInstance()
                                .eventBus
                                .register(BuySuccessSubscriber())
                        buyResult.postValue(true)
                    } else {
                        buyResult.postValue(false)
                    }
                }, {
                    // Any error in the purchase chain is reported the same way as an unsuccessful
                    // response.
                    it.printStackTrace()
                    buyResult.postValue(false)
                })
        g.a.a0.a.a(disposable, disposables)
    }

    fun loadBookWordCount() {
        // Reads the word count on a new thread and posts it with whatever book is held, even a
        // null one.
        thread {
            val dao = BookDao.getInstance()
            val wordCount = dao.getWordCount()
            bookLiveData.postValue(Pair(book, wordCount))
        }
    }

    fun cancelBook() {
        // The user id from AppConfig and the book's bookId pick the entry to remove. cancelResult
        // follows the response's success flag, and any error posts false.
        val disposable = AppHolder.getInstance().api.removeBook(AppConfig.getUserId(), book!!.bookId)
                .b(g.a.b0.a.b())
                .a(createLoadingTransformer())
                .a({
                    cancelResult.postValue(it.success)
                }, {
                    it.printStackTrace()
                    cancelResult.postValue(false)
                })
        g.a.a0.a.a(disposable, disposables)
    }

    fun loadBook(bookJson: String?, bookId: Int) {
        thread {
            val dao = BookDao.getInstance()
            val wordCount = dao.getWordCount()

            // Null or empty JSON means a fetch keyed by DynamicKey(bookId), so each book id has
            // its own RxCache entry.
            if (bookJson.isNullOrEmpty()) {
                AppHolder.getInstance().rxCacheApi.getWordBookDetail(
                        AppHolder.getInstance().api.getBookParams(bookId, 0),
                        DynamicKey(bookId)
                ).a(GsonTypeUtil.fromType<BaseApi<Book>>(object : TypeToken<BaseApi<Book>>() {}.type))
                        .a({ api ->
                            if (api.success && api.data != null) {
                                // Reached only when success is true and data is non-null. Any
                                // other response posts nothing.
                                book = api.data
                                // buy is taken from the local BookDao by pid, and a null pid gives
                                // false.
                                book?.buy = book?.pid?.let { BookDao.getInstance().isBookBought(it) }
                                        ?: false
                                bookLiveData.postValue(Pair(book, wordCount))
                            }
                        }, {
                            it.printStackTrace()
                            // On error the book already held is still posted, which is null on a
                            // first load, together with the word count.
                            bookLiveData.postValue(Pair(book, wordCount))
                        })
            } else {
                // The JSON path makes no request. Its buy value is used as parsed and is not
                // rechecked against BookDao.
                book = AppHolder.getInstance().gson.fromJson(bookJson, Book::class.java)
                bookLiveData.postValue(Pair(book, wordCount))
            }
        }
    }
}
