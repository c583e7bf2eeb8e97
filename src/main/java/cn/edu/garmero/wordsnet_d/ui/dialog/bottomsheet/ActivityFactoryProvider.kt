/*
 * Resolves the factory lazily, so this object can be built before the fragment attaches to an
 * activity.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Lambda class to get ViewModelProvider.Factory of activity.
 */
class ActivityFactoryProvider(private val fragment: Fragment)
    : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // Throws while the fragment is detached.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
