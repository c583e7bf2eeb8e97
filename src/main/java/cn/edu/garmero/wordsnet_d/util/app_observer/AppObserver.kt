package cn.edu.garmero.wordsnet_d.util.app_observer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Follows the process lifecycle to tell whether the app is in the foreground (some activity
 * started) or in the background.
 */
class AppObserver : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        foreground = true
    }

    override fun onStop(owner: LifecycleOwner) {
        foreground = false
    }

    companion object {
        @Volatile
        private var foreground = false

        fun isAppForeground(): Boolean = foreground
    }
}
