package elravex.web

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.icons.ElraVex
import com.tencent.smtt.sdk.WebView
import icon.font.WeChatChecker
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class SchemeInterceptor : UrlInterceptor {

    override fun shouldIntercept(
        webView: WebView,
        url: String?
    ): Boolean {
        val uri = Uri.parse(url)

        try {
            if (url != null) {
                if (url.startsWith("weixin://") ||
                    url.startsWith("alipays://") ||
                    url.startsWith("mailto:") ||
                    url.startsWith("tel:")
                ) {
                    val uri1 = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri1)
                    webView.context.startActivity(intent)
                    return true
                }
            }
        } catch (e: Exception) {
            return false
        }

        if (url != null && url.startsWith("zhimipay://")) {
            when (uri.authority) {
                "wechat" -> {
                    val weChatInstalled = WeChatChecker.isWeChatInstalled(webView.context)
                    if (!weChatInstalled) {
                        Toast.makeText(
                            webView.context.applicationContext,
                            "请先安装微信哦",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        // Returns true so the WebView does not try to load the zhimipay URL
                        // itself.
                        return true
                    }
                    try {
                        // Both the url and z_host query values are decoded as GBK. The decoded
                        // z_host becomes the Referer header of the reload, and any failure is only
                        // logged.
                        val url1 = URLDecoder.decode(uri.getQueryParameter("url"), "GBK")
                        val zHost = URLDecoder.decode(uri.getQueryParameter("z_host"), "GBK")
                        val headers = HashMap<String, String>()
                        headers["Referer"] = zHost
                        webView.loadUrl(url1, headers)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }
            }
            // A zhimipay URL with any other authority is still consumed, and nothing happens.
            return true
        }
        if (url != null && url.startsWith("zhimiweb://")) {
            // If the url parameter is missing, the link is swallowed without opening anything.
            val url1 = uri.getQueryParameter("url")?.let { URLDecoder.decode(it, "GBK") } ?: return true
            ElraVex.open(webView.context, url1)
            return true
        }
        if (url != null && url.startsWith("zhimijs://")) {
            UrlCommandHandler.handleCommand(webView.context, uri)
            return true
        }
        return false
    }

}
