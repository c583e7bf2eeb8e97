/*
 * On ON_CREATE, fetches share documents for the after-punch-out case on a background thread,
 * through RxCache. The cache key is built from the share source, the current BookFileUtil index
 * and the user id. The first PicShareBean returned is kept in shareBean. Its decoded title is
 * parsed into an ordered key/value map stored in its data field, and the bean is then posted to
 * shareBeanData. An unsuccessful or empty response posts nothing.
 */
package cn.edu.garmero.wordsnet_d.mvvm.vm.activity

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import cn.edu.garmero.wordsnet_d.app.AppHolder
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.BaseApi
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.PicShareBean
import cn.edu.garmero.wordsnet_d.bean.enums.Enums
import cn.edu.garmero.wordsnet_d.common.BookFileUtil
import cn.edu.garmero.wordsnet_d.common.rx.GsonTypeUtil
import cn.edu.garmero.wordsnet_d.data.AppConfig
import cn.edu.garmero.wordsnet_d.mvvm.vm.base.BaseViewModel
import cn.edu.garmero.wordsnet_d.util.share.ShareUtils
import com.google.gson.reflect.TypeToken
import io.rx_cache2.DynamicKey
import kotlin.concurrent.thread

class PunchOutCompleteVM(application: Application) : BaseViewModel(application) {

    val shareBeanData = MutableLiveData<PicShareBean>()
    var shareBean: PicShareBean? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        thread {
            val index = BookFileUtil.getInstance().index
            // Key format is source_index_userId. For example, source 3, index 5 and user 42 give
            // "3_5_42", so each book index and user get separate cache entries.
            val cacheKey = DynamicKey(Enums.ShareFrom.afterPunchOut.value.toString()
                    + "_" + index + "_" + AppConfig.getUserId())
            val disposable = AppHolder.getInstance()
                    .rxCacheApi
                    .getShareDocuments(AppHolder.getInstance().api.getShareParams(Enums.ShareFrom.afterPunchOut.value,
                            0, BookFileUtil.getInstance().index, true), cacheKey)
                    .a(GsonTypeUtil.fromType<BaseApi<List<PicShareBean>>>(object : TypeToken<BaseApi<List<PicShareBean>>>() {}.type))
                    .a(createLoadingTransformer())
                    .a({
                        if (it.success) {
                            if (it.data.isNotEmpty()) {
                                // Only the first document is used; any others are ignored.
                                shareBean = it.data[0]
                                // the decoded title holds "key:value" pairs separated by "#$#$"
                                val temp = ShareUtils.decodeTitle(shareBean!!.title)
                                val dataMap = LinkedHashMap<String, String>()
                                // The dollar signs are escaped so Kotlin reads them as literal
                                // characters and not as string templates.
                                for (s in temp.split("#\$#\$")) {
                                    // limit = 2 splits only at the first colon, so "time:12:30"
                                    // gives key "time" and value "12:30". A repeated key keeps its
                                    // last value but stays at its first position in the
                                    // LinkedHashMap.
                                    val entry = s.split(":", limit = 2)
                                    dataMap[entry[0]] = entry[1]
                                }
                                shareBean!!.data = dataMap
                                shareBeanData.postValue(shareBean)
                            }
                        }
                    }, { it.printStackTrace() })
            g.a.a0.a.a(disposable, disposables)
        }
    }

}
