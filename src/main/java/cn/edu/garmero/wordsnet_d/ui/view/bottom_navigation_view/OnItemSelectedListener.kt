/*
 * Callback that receives the index of a tapped bottom-bar item.
 */
package cn.edu.garmero.wordsnet_d.ui.view.bottom_navigation_view

interface OnItemSelectedListener {

    fun onItemSelected(index: Int)
}
