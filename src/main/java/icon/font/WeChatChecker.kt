/*
 * Reports whether one named package is installed on the device.
 */
package icon.font

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object WeChatChecker {
    fun isWeChatInstalled(context: Context): Boolean {
        val packageManager = context.packageManager
        var packageInfo: ApplicationInfo? = null
        try {
            // The lookup throws NameNotFoundException for an absent package, which leaves
            // packageInfo null and the result false.
            packageInfo = packageManager.getApplicationInfo("com.tencent.mm", 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return packageInfo != null
    }
}
