/*
 * Long-press handler that reveals a book row's clear group.
 */
package cn.edu.garmero.wordsnet_d.adapter

import android.view.View
import kotlinx.android.synthetic.main.item_book2.view.*

internal class ShowClearGroupListener(private val itemView: View) : View.OnLongClickListener {
    // Returning true consumes the press, so no click fires on release.
    override fun onLongClick(v: View?): Boolean {
        itemView.bookClearGroup.visibility = View.VISIBLE
        return true
    }

}
