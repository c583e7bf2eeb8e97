/*
 * Holds the day, night or follow-system choice. getMode reads the stored value from
 * UserPreferences and caches it in currentMode, and isNightMode, wrapContext, dimViews and
 * refreshIfSystem read only that cache. So getMode, applyNightMode or setMode must run first:
 * until then currentMode is null and everything reports day. setMode stores the choice, applies it
 * to AppCompat, and pushes the resolved day or night value to the Flutter side over a method
 * channel.
 */
package cn.edu.garmero.wordsnet_d.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import cn.edu.garmero.wordsnet_d.R
import cn.edu.garmero.wordsnet_d.app.ZMApplication
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import flutter.container.FlutterContainerPlugin
import io.flutter.plugin.common.MethodChannel

/**
 * 主题管理：统一处理日夜间模式状态读写、Context 包装与应用。
 */
object ThemeManager {

    /**
     * Null until getMode or setMode runs.
     */
    private var currentMode: ThemeMode? = null

    enum class ThemeMode(val modeValue: Int, val label: String) {
        Day(AppCompatDelegate.MODE_NIGHT_NO, "日间模式"),
        Night(AppCompatDelegate.MODE_NIGHT_YES, "夜间模式"),
        System(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, "跟随系统");

        companion object {
            /**
             * Any stored value matching no entry, such as a missing or old preference, falls back
             * to System.
             */
            fun fromValue(value: Int): ThemeMode = values().firstOrNull { it.modeValue == value } ?: System
        }
    }

    // 当前是否处于夜间模式
    @JvmStatic
    fun isNightMode(): Boolean {
        if (currentMode == ThemeMode.Night) {
            return true
        } else if (currentMode == ThemeMode.System) {
            // In follow-system mode, the answer comes from the night bits of the application
            // context's current configuration.
            return isSystemNightMode(ZMApplication.appContext)
        }
        return false
    }

    /**
     * 返回是否是系统夜间模式
     */
    private fun isSystemNightMode(context: Context): Boolean {
        val mode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return mode == Configuration.UI_MODE_NIGHT_YES
    }
    /**
     * 将当前实际的日/夜间模式同步到 Flutter 端。
     */
    private fun persistMode() {
        FlutterContainerPlugin.setThemeMode(object : MethodChannel.Result {
            override fun success(result: Any?) {}

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Logger.logDebug("===>$errorMessage")
            }

            override fun notImplemented() {}
        }, (if (isNightMode()) ThemeMode.Night else ThemeMode.Day).modeValue)
    }

    // 通过修改Configuration，设置上下文
    fun wrapContext(context: Context): Context {
        val uiMode = if (isNightMode()) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        val config = Configuration(context.resources.configuration)
        // Clears only the night bits of the existing uiMode and ors in the chosen ones, so the
        // device-type bits survive.
        config.uiMode = uiMode or (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
        return context.createConfigurationContext(config)
    }

    // 读取并缓存当前主题模式
    fun getMode(): ThemeMode {
        val stored = UserPreferences.getDayNightMode()
        val resolved = ThemeMode.fromValue(stored)
        currentMode = resolved
        return resolved
    }

    // 为整个 App 设置主题
    fun applyNightMode() {
        AppCompatDelegate.setDefaultNightMode(getMode().modeValue)
    }

    // 处于“跟随系统”时同步一次主题到 Flutter 端
    fun refreshIfSystem(context: Context) {
        // Nothing is sent for a fixed Day or Night choice, since Flutter already received it in
        // setMode.
        if (currentMode == ThemeMode.System) {
            persistMode()
        }
    }

    // 直接设置主题模式并持久化，自动应用并刷新 Flutter 端
    fun setMode(mode: ThemeMode, activity: Activity) {
        currentMode = mode
        UserPreferences.setDayNightMode(mode.modeValue)
        activity.window.setWindowAnimations(R.style.WindowTheme)
        AppCompatDelegate.setDefaultNightMode(mode.modeValue)
        persistMode()
    }

    // 夜间模式下降低 View 的不透明度
    fun dimViews(vararg views: View) {
        if (!isNightMode()) {
            return
        }
        for (view in views) {
            if (view is ImageView) {
                // imageAlpha runs from 0 to 255, and 178/255 ≈ 0.7, matching the 0.7f alpha given
                // to other views.
                view.imageAlpha = 178
            } else {
                view.alpha = 0.7f
            }
        }
    }

}
