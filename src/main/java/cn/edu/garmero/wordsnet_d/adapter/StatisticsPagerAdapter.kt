/*
 * Supplies three statistics pages for a ViewPager2: review at index 1, a FlutterBridge fragment
 * for "home_statistics" at 2, and study for 0 or any other index. The nullable arguments are
 * forced non-null, so a null argument throws at construction.
 */
package cn.edu.garmero.wordsnet_d.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.edu.garmero.wordsnet_d.home.word.ReviewHomeFragment
import cn.edu.garmero.wordsnet_d.home.word.StudyHomeFragment
import cn.edu.garmero.wordsnet_d.util.FlutterBridge

class StatisticsPagerAdapter(fm: FragmentManager?, lifecycle: Lifecycle?) : FragmentStateAdapter(fm!!, lifecycle!!) {

    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment = when(position) {
        1 -> ReviewHomeFragment()
        2 -> FlutterBridge.buildFragment("home_statistics")
        else -> StudyHomeFragment()
    }

}
