/*
 * Holds a strong reference to the owner and returns it unchanged whenever invoked.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerHolderSupplier(private val owner: ViewModelStoreOwner)
    : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return owner
    }
}
