/*
 * Gives every RecyclerView item the same fixed offsets on each side, as set in the constructor
 * (zero by default).
 */
package cn.edu.garmero.wordsnet_d.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val left: Int = 0, private val top: Int = 0, private val right: Int = 0, private val bottom: Int = 0): RecyclerView.ItemDecoration(){

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Replaces whatever offsets the superclass set, so only these four values apply.
        outRect.set(left, top, right, bottom)
    }
}
