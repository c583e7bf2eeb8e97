/*
 * Shows one web page in a WebView, taking the page address from the launching intent's "url" extra
 * and the window title from its "title" extra when that extra is present.
 */
package cn.edu.garmero.wordsnet_d.ui.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import cn.edu.garmero.wordsnet_d.R

class SimpleWebViewActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_web)
        intent.getStringExtra("title")?.let { title = it }
        val url = intent.getStringExtra("url") ?: ""
        findViewById<WebView>(R.id.simpleWebView).loadUrl(url)
    }
}
