/*
 * Looks up the host activity's store on each call, so view models kept there are shared with the
 * activity.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Lambda class to get ViewModelStore of activity.
 */
class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // Throws while the fragment is detached.
        return fragment.requireActivity().viewModelStore
    }
}
