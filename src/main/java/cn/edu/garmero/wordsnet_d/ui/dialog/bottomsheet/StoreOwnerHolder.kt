/*
 * Lets a known owner be passed where an owner-producing function is expected, such as
 * OwnerViewModelStoreProvider.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Lambda class to hold a ViewModelStoreOwner.
 */
class StoreOwnerHolder(private val owner: ViewModelStoreOwner)
    : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return owner
    }
}
