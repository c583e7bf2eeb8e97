/*
 * Hosts each subclass screen inside a shared toolbar layout: onCreate installs that layout and
 * makes its toolbar the action bar, and the overridden setContentView calls put the subclass's own
 * views into the content area. getBarStyle picks the bar's look and decides whether colours come
 * from the activity itself or from a themed wrapper kept in toolbarContext. Styling waits until
 * the options menu is built, when initBars tints the back arrow, moves the title into a centred
 * text view, and colours the bar and status bar. Titles set through setTitle take the same centred
 * path, and the error view and bottom divider are inflated from stubs only when first shown.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintSet

import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.util.ColorUtils
import cn.edu.garmero.wordsnet_d.util.Logger
import cn.edu.garmero.wordsnet_d.util.ScreenUtil
import cn.edu.garmero.wordsnet_d.util.ThemeManager
import cn.edu.garmero.wordsnet_d.util.ViewUtil
import cn.edu.garmero.wordsnet_d.util.ZmIcon

import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp
import com.mikepenz.iconics.utils.size
import com.mikepenz.iconics.utils.padding

import kotlinx.android.synthetic.main.base_activity_toolbar.*

open class BaseToolbarActivity : BaseActivity() {

    // Inflated from errorViewStub on the first showErrorView call and reused after that; null
    // until then.
    private var errorView: View? = null
    // Filled by showBottomDivider from its stub, so hideBottomDivider does nothing before the
    // first show.
    private var bottomDivider: View? = null
    /** The toolbar's colours come from here; its overlay theme stays off the activity's content. */
    private var toolbarContext: Context = this

    /**
     * 获取toolbar背景色
     */
    private val toolbarBackgroundColor: Int
        get() = ColorUtils.resolveThemeColor(toolbarContext, android.R.attr.background)

    /**
     * 获取toolbar Title颜色
     */
    private val toolbarTitleColor: Int
        get() = ColorUtils.resolveThemeColor(toolbarContext, R.attr.titleTextColor)

    /**
     * 是否显示状态栏
     * @param visible   true - 显示， false - 不显示
     */
    private fun setStatusBarVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden placeholder takes no space in the layout.
        baseStatusBar.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            val params = baseStatusBar.layoutParams
            // When shown, the placeholder is sized to the real status bar height taken from the
            // window.
            params.height = ScreenUtil.getStatusBarHeight(window)
            baseStatusBar.layoutParams = params
        }
    }

    /**
     * errorView 被点击时隐藏自身并转发点击事件
     * @param clickListener 点击事件的监听器
     */
    private fun dispatchErrorClick(clickListener: View.OnClickListener, view: View) {
            // Hides before forwarding, so the listener sees the error view already gone and may
            // show it again.
            errorView?.visibility = View.GONE
            clickListener.onClick(view)
    }

    /**
     * show errorView
     */
    fun showErrorView(clickListener: View.OnClickListener) {
        // Only the first call inflates the stub and binds clickListener; later calls just make the
        // view visible again, so the listener from the first call stays in use. With no stub and
        // no view, nothing happens.
        if (errorView == null && errorViewStub != null) {
            errorView = errorViewStub.inflate()
            errorView?.setOnClickListener { view -> dispatchErrorClick(clickListener, view) }
        } else {
            errorView?.visibility = View.VISIBLE
        }
    }

    /**
     * 隐藏toolbar 底部的分隔线
     */
    fun hideBottomDivider() {
        this.bottomDivider?.visibility = View.GONE
    }

    /**
     * 显示toolbar 底部的分隔线
     */
    fun showBottomDivider() {
        // Inflates the stub once; each later call only sets the view visible again.
        if (bottomDivider == null && toolBarBottomDivider != null) {
            bottomDivider = toolBarBottomDivider.inflate()
        } else {
            bottomDivider?.visibility = View.VISIBLE
        }
    }

    /**
     * @param icon icon-type, eg: ZM_BACK
     * @return 创建一个 Drawable, 颜色为 resolveThemeColor actionMenuTextColor
     */
    @CallSuper
    open fun getIconDrawable(icon: ZmIcon): Drawable {
        // The colour comes from getIconColor, so a subclass overriding that changes every icon
        // built here.
        return createIconDrawable(icon, getIconColor())
    }

    @CallSuper
    open fun createIconDrawable(icon: ZmIcon, color: Int): Drawable {
        // Fixed 20dp size; the colour is the caller's ARGB int.
        val drawable = IconicsDrawable(this, icon)
        drawable.apply {
            colorInt = color
            sizeDp = 20
        }
        return drawable
    }

    /**
     * iconColor, 默认使用 R.attr.actionMenuTextColor 的颜色
     */
    @CallSuper
    open fun getIconColor(): Int {
        // The color is resolved from toolbarContext, so the theme onCreate gives it for
        // PRIMARY and FLOATING changes the result.
        return ColorUtils.resolveThemeColor(toolbarContext, R.attr.actionMenuTextColor)
    }

    @CallSuper
    open fun getBarStyle(): BarStyle {
        // SURFACE leaves toolbarContext as the activity, so bar colours come from the activity's
        // own theme.
        return BarStyle.SURFACE
    }

    protected fun hideBackIcon() {
        // Any exception from the action bar is logged with a hint about where to call this, not
        // rethrown.
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        } catch (e: Exception) {
            Logger.logError("需要在OnCreateOptionMenu或者在override initBars()中调用 setBackIconColor()")
            e.printStackTrace()
        }

    }

    /**
     * 如果是使用系统自带的toolbar, 应该在override的OnCreateOptionMenu或者
     * 或者在override @link initBars 中调用此方法
     * build toolbar back icon, tint color
     * @param color - 着色
     */
    @CallSuper
    open fun setBackIconColor(color: Int) {
        try {
            // Turns on the home-as-up button, then swaps its indicator for a tinted back icon with
            // 2dp padding; with no action bar the null-safe calls skip both steps.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.let { actionBar ->
                val backDrawable = IconicsDrawable(this, ZmIcon.ZM_BACK)
                backDrawable.apply {
                    colorInt = color
                    size = IconicsSize.TOOLBAR_ICON_SIZE
                    padding = IconicsSize.dp(2)
                }
                actionBar.setHomeAsUpIndicator(backDrawable)
            }
        } catch (e: Exception) {
            Logger.logError("需要在OnCreateOptionMenu或者在override initBars()中调用 setBackIconColor()")
            e.printStackTrace()
        }

    }

    /**
     *
     * 如果 title 为空且当前已有标题， 则保留原标题
     * @param title - 显示的title text
     */
    @CallSuper
    open fun updateCenterTitle(title: CharSequence) {
        // An empty title never wipes a shown one: with "Words" displayed, passing "" returns and
        // "Words" stays; with nothing displayed, the empty title is still applied.
        if (title.isEmpty() && baseCenterTitle.text.isNotEmpty()) {
            return
        }
        setCenterTitle(title)
    }

    /**
     * call `setActionBarTitle("")` to remove original title
     * @param title - 显示的title text
     */
    @CallSuper
    open fun setCenterTitle(title: CharSequence) {
        // Clearing the stock action bar title keeps the text from showing twice, once at the start
        // and once centred.
        setActionBarTitle("")
        baseCenterTitle.visibility = View.VISIBLE
        baseCenterTitle.text = title
        // Removes any drawables beside the title so only the text shows.
        baseCenterTitle.setCompoundDrawables(null, null, null, null)
    }

    /**
     * set title color
     * @param colorRes - 著色
     */
    open fun setCenterTitleColor(@ColorInt colorRes: Int) {
        baseCenterTitle.setTextColor(colorRes)
    }

    /**
     * 显示或者隐藏ToolBar
     * @param visible   true - 显示， false - 不显示
     */
    protected fun setActionBarVisible(visible: Boolean) {
        if (visible) {
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
        }
    }

    /**
     * 配置状态栏/background
     * @param color 背景着色
     * @param darkText 是否字体为黑色
     */
    protected fun applyToolbarStyle(color: Int, darkText: Boolean) {
        // The toolbar and status bar get the same colour; darkText asks for dark status bar icons
        // on light backgrounds.
        setToolbarBackground(color)
        setStatusBarStyle(color, darkText)
    }

    /**
     * @param backgroundColor   背景色
     */
    protected fun setStatusBarStyle(@ColorInt backgroundColor: Int, darkText: Boolean) {
        ViewUtil.setStatusBarStyle(this, backgroundColor, darkText)
    }

    /**
     * @param color Toolbar里面的背景色
     */
    protected fun setToolbarBackground(@ColorInt color: Int) {
        baseToolbar.setBackgroundColor(color)
    }

    /**
     * used for subclass, Can override this method
     */
    @CallSuper
    open fun applyFloatingLayout() {
        // The placeholder is sized and shown, the window lays out under the status bar, and the
        // status bar becomes transparent so what lies behind it shows through.
        setStatusBarVisible(true)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        // Copies the current constraints of baseLayout, changes only the content area's top link,
        // then writes them back.
        val set = ConstraintSet()
        set.clone(baseLayout)
        // 内容区顶部对齐父布局顶部
        set.connect(baseContentLayout.id, 3, 0, 3)
        set.applyTo(baseLayout)
    }

    protected fun showBackIcon() {
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
            Logger.logError("需要在OnCreateOptionMenu或者在override initBars()中调用 setBackIconColor()")
            e.printStackTrace()
        }

    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Has to run before super.onCreate and before any content is set, since window features
        // cannot be requested later.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Set after super.onCreate but before the layout is inflated, so the inflated views pick
        // up this theme.
        setTheme(R.style.BaseThemeOverlay) //必须使用不带 NoTitleBar的主题
        //必须首先调用
        super.setContentView(R.layout.base_activity_toolbar)
        // The base layout goes through super.setContentView because this class's own overrides
        // fill baseContentLayout, which exists only once that layout is in place.
        setSupportActionBar(baseToolbar)
        // Styles are compared by identity: PRIMARY wraps toolbarContext and adds the menu text
        // style to the activity theme, FLOATING only wraps toolbarContext, NONE hides the bar,
        // SURFACE changes nothing.
        if (getBarStyle() === BarStyle.PRIMARY) {
            toolbarContext = ContextThemeWrapper(this, R.style.BaseToolbarStyle)
            // The bar's menu items take their text colour from the activity's theme.
            theme.applyStyle(R.style.BaseToolbarMenuText, true)
        } else if (getBarStyle() === BarStyle.FLOATING) {
            toolbarContext = ContextThemeWrapper(this, R.style.BaseFloatingToolBarStyle)
        } else if (getBarStyle() === BarStyle.NONE) {
            setActionBarVisible(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Bar setup runs each time the options menu is created, not in onCreate, so it repeats
        // whenever the menu is rebuilt.
        initBars()
        return super.onCreateOptionsMenu(menu)
    }

    protected open fun initBars() {
        setupToolbar()
    }

    private fun setupToolbar() {
        // NONE skips all styling and leaves the hidden bar as it is.
        if (getBarStyle() === BarStyle.NONE) {
            return
        }
        setBackIconColor(getIconColor())
        // Moves the activity's current title into the centred view; an empty title keeps any text
        // already shown.
        updateCenterTitle(getTitle().toString())
        setCenterTitleColor(toolbarTitleColor)
        // Day mode is treated as a light background, so dark status bar text is requested; night
        // mode requests light text.
        val isLightBg = !ThemeManager.isNightMode()
        applyToolbarStyle(toolbarBackgroundColor, isLightBg)
        // The floating layout comes last, after the bar and status bar colours are set.
        if (getBarStyle() === BarStyle.FLOATING) {
            applyFloatingLayout()
        }
    }


    // Read only in onOptionsItemSelected; true by default.
    private var backNavigationEnabled = true

    /**
     * false turns off the toolbar's back (home) navigation, e.g. on an entry screen.
     */
    fun setBackNavigationEnabled(enabled: Boolean) {
        backNavigationEnabled = enabled
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 点击后退按钮时执行 onBackPressed()
        if (item.itemId == android.R.id.home && backNavigationEnabled) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setContentView(layoutResID: Int) {
        // Replaces only the content area's children, so the toolbar from the base layout stays;
        // passing baseContentLayout as parent attaches the inflated views to it.
        baseContentLayout.removeAllViews()
        layoutInflater.inflate(layoutResID, baseContentLayout)
    }

    override fun setTitle(title: CharSequence?) {
        // Clears the stock title every time; a null title leaves the centred title as it was.
        setActionBarTitle("")
        if (title != null) {
            updateCenterTitle(title)
        }
    }

    open fun setActionBarTitle(title: CharSequence?) {
        // Goes straight to the framework setTitle, skipping the override above, which would
        // otherwise loop back here.
        super.setTitle(title)
    }

    override fun setContentView(view: View) {
        baseContentLayout.removeAllViews()
        // The view is sized to fill the content area; any layout params it carried are replaced.
        baseContentLayout.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }


    fun getToolbar(): Toolbar {
        return baseToolbar
    }

    // SURFACE uses the activity theme, PRIMARY and FLOATING use their own toolbar styles, and NONE
    // hides the bar and skips setup.
    enum class BarStyle {
        SURFACE, PRIMARY, FLOATING, NONE
    }



}
