/*
 * Forwards page progress and title changes to an optional WebViewListener, and passes file-upload
 * requests to an optional FileChooserCallback.
 */
package elravex.web

import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

class ElraVexChromeClient : WebChromeClient() {

    var listener: WebViewListener? = null
    var fileChooser: FileChooserCallback? = null

    override fun onProgressChanged(view: WebView?, progress: Int) {
        listener?.onProgressChanged(progress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        listener?.onTitleReceived(title)
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Returning true tells the WebView that the chooser will answer filePathCallback.
        // Returning false, when no chooser is set, leaves the request to the default handling.
        fileChooser?.also {
            it.openFileChooser(
                webView.context,
                filePathCallback,
                fileChooserParams,
                6
            )
            return true
        }
        return false
    }


}
