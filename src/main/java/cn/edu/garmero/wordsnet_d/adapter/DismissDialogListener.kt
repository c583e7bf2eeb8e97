/*
 * Click listener that dismisses the dialog it was constructed with, whichever view was clicked.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.view.View
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog

internal class DismissDialogListener(private val dialog: CenteredDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
