package cn.edu.garmero.wordsnet_d.util.app_observer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cn.edu.garmero.wordsnet_d.data.UserPreferences
import cn.edu.garmero.wordsnet_d.sync.SyncController
import cn.edu.garmero.wordsnet_d.util.rx.EmptyObserver

/**
 * Syncs the user's study data when the app goes to the background, so the server has the latest
 * progress. Nothing is sent without a logged-in token.
 */
class SyncAppObserver : DefaultLifecycleObserver {

    override fun onStop(owner: LifecycleOwner) {
        if (!UserPreferences.getToken().isNullOrEmpty()) {
            SyncController.getInstance().sync(SyncController.SyncSource.FROM_AUTO).subscribe(EmptyObserver())
        }
    }
}
