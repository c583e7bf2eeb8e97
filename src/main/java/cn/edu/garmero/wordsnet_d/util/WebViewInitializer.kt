/*
 * Configures the ElraVex web layer once with a context: it initializes the layer, registers the
 * deep-link URL interceptor and installs a file chooser that opens the image gallery.
 */
package cn.edu.garmero.wordsnet_d.util

import android.app.Activity
import android.content.Context
import android.net.Uri

import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient

import app.icons.ElraVex
import elravex.web.FileChooserCallback

object WebViewInitializer {

    fun initWebView(context: Context) {
        ElraVex.init(context)
        ElraVex.addUrlInterceptor(DeepLinkRouter.createWebInterceptor())
        // File picks requested by web pages go through FileChooserHandler.
        ElraVex.fileChooser = FileChooserHandler()
    }

    class FileChooserHandler : FileChooserCallback {
        override fun openFileChooser(context: Context, callback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?, requestCode: Int) {
            // The context must be an Activity, because the cast throws otherwise. When the
            // callback is null, the picked result is dropped.
            ImagePicker.openGallery(context as Activity, requestCode) {
                callback?.onReceiveValue(it)
            }
        }
    }

}
