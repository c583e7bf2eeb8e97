/*
 * Click listener that ignores the clicked view and only calls reload.
 */
package cn.edu.garmero.wordsnet_d.vm.base

import android.view.View

internal class RetryClickListener(private val reload: () -> Unit): View.OnClickListener {
    override fun onClick(v: View?) {
        reload()
    }
}
