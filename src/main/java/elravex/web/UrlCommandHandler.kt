/*
 * Runs commands from zhimijs URLs, picked by the URI authority. The commands style the toolbar,
 * return query values as an Activity result, toggle the menu, close the screen or show a toast.
 * Toolbar and menu commands act only when the context is an ElraVexActivity, and result and close
 * commands only when it is an Activity. Other contexts and unknown authorities are ignored.
 */
package elravex.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.Toast
import com.zalrotia.lib.elravex.ui.ElraVexActivity
import java.util.HashMap
import java.util.Locale

object UrlCommandHandler {

    /**
     * The result is set only on an Activity and is carried under the extra key _flutter_result_.
     * It still needs a finish to reach the caller.
     */
    private fun sendFlutterResult(context: Context, map: HashMap<*, *>?) {
        val intent = Intent()
        if (map != null) {
            intent.putExtra("_flutter_result_", map)
        }

        if (context is Activity) {
            context.setResult(Activity.RESULT_OK, intent)
        }
    }

    /**
     * The text true in any case, or a positive integer, finishes the Activity. For example, "2"
     * finishes it, while "0", "-1" and "yes" do not. parseInt throws on "yes", and that exception
     * is logged. Returns whether finish was called.
     */
    private fun finishIfRequested(context: Context, s: String?): Boolean {
        if (s != null) {
            val lowerCase = s.lowercase(Locale.ROOT)
            if ("null" != lowerCase && context is Activity) {
                try {
                    if (java.lang.Boolean.parseBoolean(s)) {
                        context.finish()
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    if (Integer.parseInt(s) > 0) {
                        context.finish()
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    fun handleCommand(context: Context, uri: Uri) {
        when (uri.authority) {
            "toolbar" -> {
                if (context !is ElraVexActivity) return
                if (uri.queryParameterNames.contains("bgColor")) {
                    // Color.parseColor accepts forms such as #RRGGBB and throws
                    // IllegalArgumentException on anything else, and that exception is not caught
                    // here.
                    val bgColor = Color.parseColor(uri.getQueryParameter("bgColor"))
                    context.setToolbarBackgroundColor(bgColor)
                }
                if (uri.queryParameterNames.contains("txtColor")) {
                    val txtColor = Color.parseColor(uri.getQueryParameter("txtColor"))
                    context.setCenterTitleColor(txtColor)
                    context.setMoreIconColor(txtColor)
                    context.setBackIconColor(txtColor)
                }
                if (uri.queryParameterNames.contains("visible")) {
                    // The value must parse as an Int. Other text makes toInt throw.
                    context.setToolbarVisible(uri.getQueryParameter("visible")!!.toInt())
                }
            }
            "flutter" -> {
                // All query parameters are copied, so the caller receives every value as a string,
                // including finish and close.
                val map = HashMap<String, String?>()
                for (queryParameterName in uri.queryParameterNames) {
                    map[queryParameterName] = uri.getQueryParameter(queryParameterName)
                }
                sendFlutterResult(context, map)

                // close is checked only when finish did not already end the Activity.
                if (!finishIfRequested(context, map["finish"])) {
                    finishIfRequested(context, map["close"]);
                }
            }
            "menu" -> {
                if (context is ElraVexActivity) {
                    // A missing or unparsable show value hides the menu.
                    context.setMoreVisible(uri.getBooleanQueryParameter("show", false))
                }
            }
            "close" -> {
                if (context is Activity) {
                    context.finish()
                }
            }
            "toast" -> {
                if (uri.queryParameterNames.contains("msg")) {
                    Toast.makeText(
                        context,
                        uri.getQueryParameter("msg"),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

}
