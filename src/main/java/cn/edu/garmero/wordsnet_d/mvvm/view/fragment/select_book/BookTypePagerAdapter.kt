/*
 * Supplies a ViewPager2 with pageCount SelectBookFragment2 pages, each given its position as
 * "index" and the shared bookType through its arguments.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.fragment.select_book

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class BookTypePagerAdapter(parent: Fragment, private val pageCount: Int, val bookType: Int) : FragmentStateAdapter(parent) {
    override fun createFragment(position: Int): Fragment {
        val args = Bundle()
        // These keys must match the ones SelectBookFragment2 reads in onViewCreated.
        args.putInt("index", position)
        args.putInt("bookType", bookType)
        return SelectBookFragment2().apply { arguments = args }
    }

    override fun getItemCount(): Int {
        return pageCount
    }

}
