/*
 * Keeps a weak reference to the most recently started activity so code without an Activity handle
 * can reach the foreground screen. Starting an activity replaces the reference. Stopping one
 * clears it only when the stopped activity is the one held, so an earlier activity stopping after
 * a newer one started does not wipe the newer one.
 */
package cn.edu.garmero.wordsnet_d.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

class ActivityTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        if (activity == currentActivity?.get()) {
            currentActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /**
         * Lives in the companion, so every tracker instance shares it; get() can return null once
         * the activity has been collected.
         */
        private var currentActivity: WeakReference<Activity>? = null

        fun getCurrentActivity(): WeakReference<Activity>? {
            return currentActivity
        }
    }
}
