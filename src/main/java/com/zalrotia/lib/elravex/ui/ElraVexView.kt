/*
 * Inflates view_web into this FrameLayout and binds its WebView and progress bar once inflation
 * finishes. setupWebView must be called before a page loads. It checks that ElraVex is initialized
 * and installs a chrome client whose listener first moves this view's progress bar and then
 * forwards to the caller. It also builds the interceptor list for the view client, adds a download
 * listener, applies the web settings and removes one JavaScript interface. webView is lateinit and
 * only usable after onFinishInflate.
 */
package com.zalrotia.lib.elravex.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import cn.edu.garmero.wordsnet_d.R
import app.icons.ElraVex
import elravex.web.ExternalDownloadListener
import elravex.web.UrlInterceptor
import elravex.web.WebViewListener
import elravex.web.ElraVexChromeClient
import elravex.web.ElraVexViewClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

class ElraVexView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    lateinit var webView: WebView
        private set
    private lateinit var webProgressBar: ProgressBar

    init {
        // Attaches the view_web layout as children of this view.
        inflate(context, R.layout.view_web, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The child views exist only after inflation, so they are looked up here and not in the
        // constructor.
        webView = findViewById(R.id.webView)
        webProgressBar = findViewById(R.id.webProgressBar)
    }

    private fun configureSettings() {
        val settings = webView.settings

        // User agent modification
        val defaultUA = settings.userAgentString
        // Example: the default agent string gets "-exampleapp" appended to its end.
        val modifiedUA = "$defaultUA-exampleapp"
        settings.userAgentString = modifiedUA

        // Pinch zoom stays supported, but no on-screen zoom controls are shown.
        settings.builtInZoomControls = false
        settings.setSupportZoom(true)

        // Character encoding
        settings.defaultTextEncodingName = "UTF-8"

        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        // Wide viewport
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true

        // Form data
        settings.saveFormData = true

        // JavaScript
        settings.javaScriptEnabled = true

        settings.setAllowFileAccess(false)

        // DOM Storage
        settings.domStorageEnabled = true
        settings.databaseEnabled = true

        // AppCache
        settings.setAppCacheEnabled(true)
        settings.setAppCachePath(context.cacheDir.absolutePath)
        // 8 * 1024 * 1024 = 8388608 bytes, which is 8 MiB.
        settings.setAppCacheMaxSize((8 * 1024 * 1024).toLong())

        // Content
        settings.allowContentAccess = true

        settings.savePassword = false
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
    }

    private fun setProgressBarValue(progress: Int) {
        // Example: with a max of 100, a progress of 37 shows the bar at 37, while 100 or more
        // hides it.
        if (progress < webProgressBar.max) {
            if (webProgressBar.visibility != View.VISIBLE) webProgressBar.visibility = View.VISIBLE

            webProgressBar.progress = progress

        } else {
            webProgressBar.visibility = View.GONE
        }
    }

    fun setupWebView(listener: WebViewListener?, interceptor: UrlInterceptor?) {
        ElraVex.checkInitialized()
        val chromeClient = ElraVexChromeClient()
        // The wrapper updates this view's bar before forwarding. Error and title callbacks pass
        // straight through to the optional listener.
        chromeClient.listener = object : WebViewListener {
            override fun onProgressChanged(progress: Int) {
                setProgressBarValue(progress)
                listener?.onProgressChanged(progress)
            }

            override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
                listener?.onPageError(errorCode, description, failingUrl)
            }

            override fun onTitleReceived(title: String?) {
                listener?.onTitleReceived(title)
            }
        }
        chromeClient.fileChooser = ElraVex.fileChooser
        webView.webChromeClient = chromeClient

        // Without an interceptor the shared ElraVex.interceptors list is used as is. Otherwise a
        // copy gets the caller's interceptor at index 0 and the shared list is left unchanged.
        val interceptors = if (interceptor == null) ElraVex.interceptors else ArrayList<UrlInterceptor>().apply {
            addAll(ElraVex.interceptors)
            add(0, interceptor)
        }

        // The view client receives the same wrapped listener that the chrome client uses.
        val webViewClient = ElraVexViewClient(interceptors, chromeClient.listener)
        webView.webViewClient = webViewClient

        // webView下载监听
        webView.setDownloadListener(ExternalDownloadListener(context))

        // 配置WebSettings
        configureSettings()

        // Removes the JavaScript interface registered under this name, after all the settings have
        // been applied.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
    }
}
