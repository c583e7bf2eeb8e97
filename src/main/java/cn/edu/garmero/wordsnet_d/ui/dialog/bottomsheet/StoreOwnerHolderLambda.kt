/*
 * Function object that returns the owner given at construction on every call.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog.bottomsheet

import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerHolderLambda(private val owner: ViewModelStoreOwner)
    : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return owner
    }
}
