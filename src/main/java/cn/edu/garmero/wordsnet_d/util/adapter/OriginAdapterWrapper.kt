/*
 * Acts as an AdHelper that adds nothing to the wrapped adapter: positions pass through unchanged
 * in both directions, and the refresh, data-change and release hooks do nothing.
 */
package cn.edu.garmero.wordsnet_d.util.adapter

import android.app.Activity

import androidx.recyclerview.widget.RecyclerView

class OriginAdapterWrapper(originAdapter: RecyclerView.Adapter<*>?, activity: Activity?) :
    AdHelper(originAdapter, activity) {
    // Returns the adapter field held by the parent class
    override fun getOriginAdapter(): RecyclerView.Adapter<*> {
        return originAdapter
    }

    /**
     * Identity mapping, so position 3 stays 3.
     */
    override fun toOriginalPosition(position: Int): Int {
        return position
    }

    override fun toWrappedPosition(position: Int): Int {
        return position
    }


    override fun refresh() {

    }

    override fun onDataChanged() {

    }

    override fun onDataInvalidated() {

    }


    override fun release() {

    }

}
