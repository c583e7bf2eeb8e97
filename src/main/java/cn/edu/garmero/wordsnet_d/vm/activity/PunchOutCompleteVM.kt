/*
 * When the observed lifecycle reaches ON_CREATE, a new thread requests the after-punch-out share
 * documents through shareApi. Cached results are keyed by share source, text size index and user
 * id. If the response succeeds with at least one item, the first item's formatted title is parsed
 * into an ordered key-to-value map. That map is stored in the item's data field before the item
 * goes to shareLiveData and is kept in shareBean. Errors are only printed.
 */
package cn.edu.garmero.wordsnet_d.vm.activity

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.s
import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.PicShareBean
import cn.edu.garmero.wordsnet_d.bean.enums.Enums
import cn.edu.garmero.wordsnet_d.common.TextSizeAdjuster
import cn.edu.garmero.wordsnet_d.common.rx.LifecycleBinder
import cn.edu.garmero.wordsnet_d.config.AppSettings
import cn.edu.garmero.wordsnet_d.util.share.ShareHelper
import cn.edu.garmero.wordsnet_d.vm.base.BaseViewModel
import com.google.gson.reflect.TypeToken
import g.a.a0.e_2
import g.a.f0.a_2
import io.rx_cache2.DynamicKey
import kotlin.concurrent.thread

class PunchOutCompleteVM(application: Application) : BaseViewModel(application) {

    val shareLiveData = s<PicShareBean>()

    var shareBean: PicShareBean? = null

    /**
     * This runs only when the ViewModel is registered as a lifecycle observer, as BaseVMFragment
     * does.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        thread {
            val index = TextSizeAdjuster.getInstance().index
            // The key is the source value, the text size index and the user id joined by
            // underscores, so each text size and each user gets its own cache entry.
            val cacheKey = DynamicKey("${Enums.ShareFrom.afterPunchOut.value}_${index}_${AppSettings.getUserId()}")
            val disposable = AppHolder.getInstance().shareApi
                    .getShareDocuments(AppHolder.getInstance().api.fetchShareDocuments(
                            Enums.ShareFrom.afterPunchOut.value, 0, TextSizeAdjuster.getInstance().index,
                            true),
                            cacheKey)
                    .a(LifecycleBinder.bind(object : TypeToken<BaseApi<List<PicShareBean>>>() {}.type))
                    .a(showLoading())
                    .a(e_2 {
                        // A failed response or an empty list leaves shareBean and shareLiveData
                        // unchanged.
                        if (it.success && it.data.isNotEmpty()) {
                            shareBean = it.data[0]
                            // The title holds "key:value" pairs separated by "#$#$"
                            val temp = ShareHelper.formatText(shareBean!!.title)
                            val array = temp.split("#$#$")
                            // A LinkedHashMap keeps the title's order, so "a:1#$#$b:2" yields a
                            // then b.
                            val map = LinkedHashMap<String, String>()
                            for (i in array) {
                                val dataArray = i.split(":", limit = 2)
                                // The split is made at the first colon, so "a:1:2" stores "1:2"
                                // under "a". A repeated key keeps its last value.
                                map[dataArray[0]] = dataArray[1]
                            }
                            // The parsed map replaces data before observers receive the bean.
                            shareBean!!.data = map
                            shareLiveData.a(shareBean)
                        }
                    }, e_2<Throwable> { it.printStackTrace() })
            a_2.a(disposable, compositeDisposable)
        }
    }
}
