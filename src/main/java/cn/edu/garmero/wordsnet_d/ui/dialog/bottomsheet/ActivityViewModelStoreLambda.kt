/*
 * Function object that returns the view model store of the fragment's host activity, read at call
 * time.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreLambda(private val fragment: Fragment) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
