/*
 * Shows a single web page in a `WebView` under a toolbar, taking the page address and the title
 * from the launching intent, and treats the toolbar's up arrow as back.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cn.edu.garmero.wordsnet_d.R

class SimpleWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_web_view)
        setSupportActionBar(findViewById<Toolbar>(R.id.simpleWebViewToolbar))
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        // Missing extras become empty strings, so `setTitle` and `loadUrl` never receive null.
        val title = intent.getStringExtra("title") ?: ""
        val url = intent.getStringExtra("url") ?: ""
        setTitle(title)
        findViewById<WebView>(R.id.simpleWebView).loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up is handled as a back press, and the item is still passed to `super` afterwards.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
