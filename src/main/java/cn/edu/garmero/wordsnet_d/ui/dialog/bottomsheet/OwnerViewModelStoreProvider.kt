package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Lambda class to get ViewModelStore of an owner.
 */
class OwnerViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner)
    : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // Calls the producer on every invocation, so no owner is cached.
        return ownerProducer().viewModelStore
    }
}
