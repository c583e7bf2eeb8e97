/*
 * Hook through which the host app shows its own picker and returns the chosen Uri values.
 */
package elravex.web

import android.content.Context
import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient

interface FileChooserCallback {

    fun openFileChooser(context: Context, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?, requestCode: Int)

}
