/*
 * Supplies two pages for a ViewPager2: the word detail page at position 0 and the exam page at
 * every other position, each created fresh when ViewPager2 asks for it.
 */
package cn.edu.garmero.wordsnet_d.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.edu.garmero.wordsnet_d.mnemonic.VipExamFragment
import cn.edu.garmero.wordsnet_d.mnemonic.WordDetailFragment

class LearnPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {

    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment = if (position == 0) {
        WordDetailFragment()
    } else {
        VipExamFragment()
    }

}
