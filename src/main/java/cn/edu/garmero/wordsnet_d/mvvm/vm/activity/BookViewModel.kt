/*
 * Keeps the book being shown in currentBook, filled by loadBook either by parsing a given JSON
 * string with Gson or, when that string is null or empty, by a cached detail request keyed by the
 * book id. Each load posts the book paired with the zmd balance read from WordDao to bookResult,
 * and loadWordCount reposts that pair with a freshly read balance. buyBook and updateBook
 * dereference currentBook with !!, so a book must be loaded before either is called. Their
 * outcomes arrive as booleans on buyState and updateState, and every subscription is added to
 * disposables.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.edu.garmero.wordsnet_d.account.PurchaseRepository
import cn.edu.garmero.wordsnet_d.app.AppContainer
import cn.edu.garmero.wordsnet_d.mvvm.viewmodel.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.bean.Book
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.database.WordDao
import cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver
import cn.edu.garmero.wordsnet_d.util.rx.RxUtils
import com.google.gson.reflect.TypeToken
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Loads a book, buys it with zmd and requests its update.
 */
class BookViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Shared by every method; null until a load succeeds, and left unchanged when a fetch fails or
     * returns no data.
     */
    private var currentBook: Book? = null

    val buyState = MutableLiveData<Boolean>()
    val updateState = MutableLiveData<Boolean>()
    /**
     * The first element may be null; the second is the zmd balance read at the moment of posting.
     */
    val bookResult = MutableLiveData<Pair<Book?, Int>>()

    fun buyBook(buyFlag: Boolean) {
        // Sends the book's pid as a string together with buyFlag, showing "正在购买..." while the
        // request is pending.
        PurchaseRepository.getInstance()
                .buyWithZmd(currentBook!!.pid.toString(), buyFlag)
                .compose(withLoading("正在购买..."))
                .subscribeOn(Schedulers.io())
                .subscribe({ onBuyResponse(it) }, { onBuyError(it) })
                .addTo(disposables)

    }


    private fun onBuyResponse(response: JSONObject) {
        if (response.getBoolean("success")) {
            // The balance refresh is fired with its result ignored, so true is posted without
            // waiting for the new balance.
            PurchaseRepository.getInstance().fetchZmdBalance().subscribe(EmptyObserver())
            buyState.postValue(true)
        } else {
            buyState.postValue(false)
        }
    }


    private fun onBuyError(e: Throwable) {
        e.printStackTrace()
        buyState.postValue(false)
    }

    /**
     * Parses the book from its JSON, or fetches it by id when no JSON is given
     */
    fun loadBook(bookJson: String?, bookId: Int) {
        // The balance is read once before branching, so every post from this call carries that
        // same value.
        viewModelScope.launch(Dispatchers.IO) {
            val wealth = WordDao.getInstance().wealthZmd
            if (bookJson.isNullOrEmpty()) {
                AppContainer.getInstance().cache.getWordBookDetail(
                        AppContainer.getInstance().api.getWordBookDetail(bookId, 0) ,
                        io.rx_cache2.DynamicKey(bookId)
                )
                        .compose(RxUtils.parseJson<BaseApi<Book>>(object : TypeToken<BaseApi<Book>>() {

                        }.type))
                        .subscribe({
                            // An unsuccessful or empty response posts nothing, so observers see no
                            // update for it.
                            if (it.success && it.data != null) {
                                currentBook = it.data
                                currentBook?.apply {
                                    // isBuy is true only when pid is non-null and WordDao reports
                                    // that product as purchased; a null pid gives false.
                                    isBuy = this.pid?.let { pid ->
                                        WordDao.getInstance().isProductPurchased(pid)
                                    } ?: false
                                }
                                bookResult.postValue(currentBook to wealth)

                            }
                        }, {
                            it.printStackTrace()
                            // On error the previous book is reposted, which is null if nothing was
                            // loaded before.
                            bookResult.postValue(currentBook to wealth)
                        })
                        .addTo(disposables)
            } else {
                // This branch skips the purchase lookup, so isBuy stays as the JSON gives it.
                currentBook = AppContainer.getInstance().gson.fromJson(bookJson, Book::class.java)
                bookResult.postValue(currentBook to wealth)
            }
        }
    }

    fun loadWordCount() {
        viewModelScope.launch(Dispatchers.IO) {
            val wealth = WordDao.getInstance().wealthZmd
            // Reposts the current book, possibly null, with a balance reread from WordDao.
            bookResult.postValue(currentBook to wealth)

        }
    }

    /**
     * Requests an update of the current book
     */
    fun updateBook() {
        // The token is read on the calling thread; the book id comes from currentBook.
        val token = UserPreferences.getToken()
        AppContainer.getInstance().api.updateBook(
                token, currentBook!!.bookId)
                .subscribeOn(Schedulers.io())
                .compose(withLoading())
                .subscribe({ onUpdateResponse(it) }, { onUpdateError(it) })
                .addTo(disposables)
    }

    private fun onUpdateResponse(bean: SimpleBean) {
        // Posts the server's success flag as is, so false here means the server refused the
        // update.
        updateState.postValue(bean.success)
    }

    private fun onUpdateError(e: Throwable) {
        e.printStackTrace()
        updateState.postValue(false)
    }
}
