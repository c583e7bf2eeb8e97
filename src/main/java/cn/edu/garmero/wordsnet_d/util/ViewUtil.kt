package cn.edu.garmero.wordsnet_d.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.view.WindowCompat

/**
 * Small view helpers: clears texts, sets visibility on many views, styles the status bar, and
 * measures the status bar height once and keeps it.
 */
object ViewUtil {
    /**
     * -1 means not measured yet.
     */
    private var cachedStatusBarHeight = -1

    @JvmStatic
    fun clearTexts(vararg textViews: TextView) {
        for (t in textViews) t.text = ""
    }

    @JvmStatic
    fun setVisibilityAll(visibility: Int, vararg views: View?) {
        for (v in views) {
            // Null views are skipped.
            v?.visibility = visibility
        }
    }

    /**
     * Colours the status bar and picks dark (darkText) or light icons and text on it.
     */
    @JvmStatic
    fun setStatusBarStyle(activity: Activity, @ColorInt backgroundColor: Int, darkText: Boolean) {
        val window = activity.window
        window.statusBarColor = backgroundColor
        // The light-status-bar flag gives dark icons and text; a null insets controller leaves
        // them as they are.
        WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars = darkText
    }

    fun getStatusBarHeight(window: Window?): Int {
        // A measured height of 0 is not kept, so the next call with a window measures again.
        if (cachedStatusBarHeight <= 0 && window != null) {
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)
            // The top of the window's visible frame is taken as the status bar height.
            cachedStatusBarHeight = rect.top
        }
        return cachedStatusBarHeight
    }
}
