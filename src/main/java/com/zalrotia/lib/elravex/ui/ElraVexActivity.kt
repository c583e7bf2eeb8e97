/*
 * Reads page parameters from the launching intent's extras, then loads that page in the
 * ElraVexView that the base activity inflates. The page is loaded with a plain GET, or with a POST
 * when a request body is given. The activity registers itself as the WebViewListener in
 * setupWebView, so page titles come back through onTitleReceived. onCreate must run super.onCreate
 * first, because init and loadPage use the views that the base class binds. A usable title from
 * the intent fixes the toolbar text, and pages cannot change it.
 */
package com.zalrotia.lib.elravex.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import elravex.web.UrlInterceptor
import elravex.web.WebViewListener

class ElraVexActivity : ElraVexBaseActivity(), WebViewListener {

    /**
     * Comes from the "url" extra and is passed unchanged to loadUrl or postUrl.
     */
    private var url: String? = null
    /**
     * A null value means GET. init turns an empty string or the literal "null" into null.
     */
    private var postData: String? = null
    /**
     * After init this is null when the intent gave no usable title, which lets page titles fill
     * the toolbar.
     */
    private var title: String? = ""
    private var showMore = false
    private var interceptor: UrlInterceptor? = null

    /**
     * The base onCreateOptionsMenu reads this to set whether the more menu item is visible.
     */
    override fun shouldShowMore(): Boolean = showMore

    override fun openInBrowser() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(elraVexView.webView.url))
        startActivity(intent)
    }

    override fun onTitleReceived(pageTitle: String?) {
        // Example: when launched with title "Help", every page title is ignored. When title is
        // null, each title that arrives replaces the toolbar text.
        if (!title.isNullOrEmpty()) return
        setCenterTitle(pageTitle!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base onCreate inflates the layout and binds elraVexView and the title view, and init
        // and loadPage depend on them.
        super.onCreate(savedInstanceState)
        init()
        loadPage()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back steps through the web history first. It falls through to the default handling only
        // when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && elraVexView.webView.canGoBack()) {
            elraVexView.webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun copyUrl() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is the current toolbar text and the clip content is the URL of the page
        // now shown.
        val clip = ClipData.newPlainText(getCenterTitle().text, elraVexView.webView.url)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "网址已复制", Toast.LENGTH_SHORT).show()
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
    }

    override fun onProgressChanged(progress: Int) {
    }

    private fun loadPage() {
        // Passing this as the listener sends title callbacks here. The intent's interceptor is
        // included in the client's list.
        elraVexView.setupWebView(this, interceptor)
        if (postData == null) {
            elraVexView.webView.loadUrl(url)
        } else {
            // The body is encoded with toByteArray's default UTF-8 charset.
            elraVexView.webView.postUrl(url, postData!!.toByteArray())
        }
    }

    private fun init() {
        url = intent.getStringExtra("url")
        title = intent.getStringExtra("title")
        showMore = intent.getBooleanExtra("showMore", false)
        postData = intent.getStringExtra("postData")
        // Example: "" or "null" becomes null, so the page loads with GET.
        if (postData != null && (postData!!.isEmpty() || "null" == postData)) {
            postData = null
        }
        if (intent.hasExtra("interceptor")) {
            // The safe cast leaves interceptor null when the extra is not a UrlInterceptor.
            interceptor = intent.getSerializableExtra("interceptor") as? UrlInterceptor
        }

        // If the options menu does not exist yet this does nothing. onCreateOptionsMenu applies
        // shouldShowMore later anyway.
        setMoreVisible(showMore)

        // 设置标题
        if (title.isNullOrEmpty() || title!!.trim { it <= ' ' }.isEmpty() || title!!.trim { it <= ' ' } == "null") {
            // Example: " null " trims to "null", so title becomes null and page titles are used.
            title = null
        } else {
            setCenterTitle(title!!)
        }
    }
}
