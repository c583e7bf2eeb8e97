/*
 * Serializable so that an interceptor can travel as an Intent extra, as ElraVex.open does.
 */
package elravex.web

import com.tencent.smtt.sdk.WebView
import java.io.Serializable

interface UrlInterceptor : Serializable {

    fun shouldIntercept(webView: WebView, url: String?): Boolean

}
