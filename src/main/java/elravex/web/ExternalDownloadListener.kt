/*
 * Passes every download request to whichever app handles ACTION_VIEW for the download URL.
 */
package elravex.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.tencent.smtt.sdk.DownloadListener

class ExternalDownloadListener(private val context: Context): DownloadListener {

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The stored context may not be an Activity, so a new task is requested.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(i)
    }

}
