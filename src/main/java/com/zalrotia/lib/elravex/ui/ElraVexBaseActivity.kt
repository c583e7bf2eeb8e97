/*
 * Inflates activity_web in onCreate, binds the toolbar, the centred title and the ElraVexView, and
 * makes the toolbar the support action bar. onCreateOptionsMenu inflates the menu, tints the more
 * and back icons with the theme's colorOnSurface, and asks the subclass whether to show the more
 * item. Menu selections go to the subclass's copyUrl and openInBrowser, to a reload, or to back
 * navigation. Back navigation walks the web history before leaving the activity. onDestroy
 * detaches the view's children and destroys the WebView. The lateinit views exist only after
 * onCreate, so the public setters that touch them throw if called earlier.
 */
package com.zalrotia.lib.elravex.ui

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cn.edu.garmero.wordsnet_d.R
import icon.font.GpIcon
import icon.font.ThemeColors
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.actionBar
import com.mikepenz.iconics.utils.colorInt

/**
 * Hosts a toolbar with a centred title above a ElraVexView. Subclasses decide whether the more menu
 * shows and implement its actions.
 */
abstract class ElraVexBaseActivity : AppCompatActivity() {

    /**
     * Assigned only in onCreate. Subclasses can read it but not replace it.
     */
    protected lateinit var elraVexView: ElraVexView
        private set
    private lateinit var webToolbar: Toolbar
    private lateinit var webCenterTitle: TextView
    /**
     * Stays null until onCreateOptionsMenu runs, so setMoreVisible and setMoreIconColor do nothing
     * before then.
     */
    private var moreMenuItem: MenuItem? = null

    // Abstract methods for subclasses to implement
    protected abstract fun shouldShowMore(): Boolean
    protected abstract fun openInBrowser()
    protected abstract fun copyUrl()

    fun setMoreVisible(visible: Boolean) {
        moreMenuItem?.isVisible = visible
    }
    
    protected fun getCenterTitle(): TextView {
        return webCenterTitle
    }

    protected fun setCenterTitle(title: String) {
        // The first call makes the title visible, whatever its visibility was in the layout.
        if (webCenterTitle.visibility != View.VISIBLE) webCenterTitle.visibility = View.VISIBLE
        webCenterTitle.text = title
    }

    fun setCenterTitleColor(@ColorInt color: Int) {
        webCenterTitle.setTextColor(color)
    }

    fun setToolbarBackgroundColor(@ColorInt color: Int) {
        webToolbar.setBackgroundColor(color)
    }

    fun setToolbarVisible(visible: Int) {
        // Only the value 1 shows the toolbar. Example: 0, 2 or any other value sets it to GONE.
        webToolbar.visibility = if (visible == 1) View.VISIBLE else View.GONE
    }

    fun setMoreIconColor(@ColorInt color: Int) {
        val item = moreMenuItem ?: return
        // Each call builds a new icon drawable, tinted with the given colour and sized by
        // actionBar().
        item.icon = IconicsDrawable(this, GpIcon.GP_MORE).apply {
            apply { colorInt = color }
            actionBar()
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setBackIconColor(@ColorInt color: Int) {
        // Any exception is logged and swallowed, so a failed tint leaves the old indicator in
        // place.
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // Returns without a tint when there is no support action bar yet, which is the case
            // before onCreate's setSupportActionBar.
            val actionBar = supportActionBar ?: return
            actionBar.setHomeAsUpIndicator(IconicsDrawable(
                this,
                GpIcon.GP_NAVIGATION_BACK
            ).apply {
                apply { colorInt = color }
                actionBar()
            })
        } catch (e: Exception) {
            Log.e("WebView", "需要在OnCreateOptionMenu或者在override initBars()中调用 setBackIconColor()")
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Uses the same history-first rule as the subclass's back key, so going back leaves the
        // activity only when the WebView has no earlier page.
        if (elraVexView.webView.canGoBack()) {
            elraVexView.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        webToolbar = findViewById(R.id.webToolbar)
        webCenterTitle = findViewById(R.id.webCenterTitle)
        elraVexView = findViewById(R.id.elraVexView)
        setSupportActionBar(webToolbar)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The superclass result is kept and returned, instead of a hard-coded true.
        val result = super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_web, menu)
        moreMenuItem = menu?.findItem(R.id.menu_web_more)
        // The same colorOnSurface value tints both the more icon and the back icon.
        val onSurfaceColor = ThemeColors.getThemeColor(this, R.attr.colorOnSurface)
        setMoreIconColor(onSurfaceColor)
        setBackIconColor(onSurfaceColor)
        // Applied here because setMoreVisible calls made before the menu existed had no item to
        // change.
        moreMenuItem?.isVisible = shouldShowMore()
        return result
    }

    override fun onDestroy() {
        // Child views and the tag are cleared before destroy. Destroy errors are only printed, so
        // super.onDestroy always runs.
        elraVexView.removeAllViews()
        elraVexView.tag = null
        try {
            elraVexView.webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_web_copy_url -> copyUrl()
            R.id.menu_web_open_with_browse -> openInBrowser()
            R.id.menu_web_refresh -> reloadWebView()
            // The toolbar up arrow goes through onBackPressed, so it also steps back through the
            // web history.
            android.R.id.home -> onBackPressed()
        }
        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item)
    }

    private fun reloadWebView() {
        elraVexView.webView.reload()
    }

}
