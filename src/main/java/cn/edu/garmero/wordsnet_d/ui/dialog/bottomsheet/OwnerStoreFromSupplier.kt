/*
 * Adapts a function that yields a store owner into one that yields that owner's view model store.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerStoreFromSupplier(private val ownerProducer: () -> ViewModelStoreOwner)
    : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // Asks the producer anew on each call.
        return ownerProducer().viewModelStore
    }
}
