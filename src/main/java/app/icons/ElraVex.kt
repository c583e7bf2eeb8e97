/*
 * Prepares the X5 web engine once and then opens ElraVexActivity with a URL, optional POST data, a
 * title and a menu flag. init must run before open, because open calls checkInitialized, which
 * throws IllegalStateException until init has finished. The object also holds a process-wide list
 * of UrlInterceptor instances, which starts with a SchemeInterceptor, and an optional
 * FileChooserCallback for pages that ask for file uploads.
 */
package app.icons

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalrotia.lib.elravex.ui.ElraVexActivity
import com.tencent.smtt.sdk.QbSdk
import elravex.web.FileChooserCallback
import elravex.web.SchemeInterceptor
import elravex.web.UrlInterceptor

object ElraVex {

    /**
     * The list is built on first access, so the default SchemeInterceptor is only created when the
     * list is first read or extended.
     */
    private val lazyInterceptors = lazy {
        mutableListOf<UrlInterceptor>(SchemeInterceptor())
    }
    private val interceptorList: MutableList<UrlInterceptor> get() = lazyInterceptors.value

    val interceptors get() = interceptorList

    fun addUrlInterceptor(urlInterceptor: UrlInterceptor) {
        // Index 0 puts the newest interceptor ahead of earlier ones and ahead of SchemeInterceptor
        // in first-match scans such as the one in ElraVexViewClient.
        interceptorList.add(0, urlInterceptor)
    }

    @Volatile
    private var initialized = false

    var fileChooser: FileChooserCallback? = null

    fun checkInitialized() {
        if (!initialized) throw IllegalStateException("Please call ElraVex.init(Context) first!!!")
    }

    fun init(context: Context) {
        // Repeat calls return at once, so the settings and environment setup run only once.
        if (initialized) return
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.canGetDeviceId(false)
        QbSdk.canGetAndroidId(false)
        QbSdk.canGetSubscriberId(false)
        QbSdk.initTbsSettings(map)
        QbSdk.initX5Environment(context, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isX5Core: Boolean) {

            }

            override fun onCoreInitFinished() {

            }
        })
        // The flag is set as soon as initX5Environment returns. The callbacks above are empty, so
        // open does not wait for the core to finish loading.
        initialized = true
    }

    fun open(
        context: Context,
        url: String,
        postData: String? = "",
        title: String? = "",
        showMore: Boolean = true,
        requestCode: Int = 0,
        interceptor: UrlInterceptor? = null
    ) {
        checkInitialized()
        val i = Intent(context, ElraVexActivity::class.java)
        i.putExtra("url", url)
        i.putExtra("postData", postData)
        i.putExtra("title", title)
        i.putExtra("showMore", showMore)
        if (interceptor != null) {
            i.putExtra("interceptor", interceptor)
        }
        // An Activity caller gets a result back under requestCode. Other contexts need
        // FLAG_ACTIVITY_NEW_TASK because they have no task of their own to start the activity in.
        if (context is Activity) {
            context.startActivityForResult(i, requestCode)
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        }
    }

}
