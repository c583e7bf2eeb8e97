/*
 * Routes page errors to the listener and lets an ordered list of UrlInterceptor instances decide
 * URL overrides.
 */
package elravex.web

import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class ElraVexViewClient(
    private val interceptors: List<UrlInterceptor>,
    private val listener: WebViewListener?
) : WebViewClient() {

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        listener?.onPageError(errorCode, description, failingUrl)
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String?): Boolean {
        // Scanning stops at the first interceptor that returns true, so later interceptors are not
        // asked. If none returns true, the WebView loads the URL itself.
        return interceptors.firstOrNull { interceptor -> interceptor.shouldIntercept(webView, url) } != null
    }

}
