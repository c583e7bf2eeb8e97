package cn.edu.garmero.wordsnet_d.util

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.File

/**
 * Hands local files to WeChat. From Android 7 on, WeChat versions that support it receive a
 * FileProvider uri with read permission instead of a file path.
 */
object WeChatFileHelper {

    /** First WeChat SDK api level that accepts FileProvider uris. */
    private const val FILE_PROVIDER_SUPPORT_API = 0x27000D00

    fun supportsFileProvider(api: IWXAPI): Boolean = api.wxAppSupportAPI >= FILE_PROVIDER_SUPPORT_API

    fun isAndroidNOrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** A content uri for the file, readable by WeChat. */
    fun getFileUri(context: Context, file: File): String {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return uri.toString()
    }
}
