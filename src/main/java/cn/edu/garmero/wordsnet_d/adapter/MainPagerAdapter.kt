/*
 * Supplies five main tabs for a ViewPager2 by position. Index 2 is a fragment built by
 * FlutterBridge from the string "Exhibition", the other four are native fragments, and any index
 * past 3 falls to MineFragment.
 */
package cn.edu.garmero.wordsnet_d.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.edu.garmero.wordsnet_d.app.view.fragment.mine.MineFragment
import cn.edu.garmero.wordsnet_d.essay.fragment.EssayFragment2
import cn.edu.garmero.wordsnet_d.home.word.WordFragment
import cn.edu.garmero.wordsnet_d.ui.fragment.discovery.DiscoveryFragment
import cn.edu.garmero.wordsnet_d.util.FlutterBridge

class MainPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    override fun getItemCount(): Int {
        return 5
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> WordFragment()
            1 -> EssayFragment2()
            2 -> FlutterBridge.buildFragment("Exhibition")
            3 -> DiscoveryFragment()
            else -> MineFragment()
        }
    }

}
