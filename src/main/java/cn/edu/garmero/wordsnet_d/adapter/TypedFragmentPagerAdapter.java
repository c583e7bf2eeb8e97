/*
 * Supplies three RanksListFragment pages. Each page is created on its first request, given its
 * page index under "type", and cached in an array, so later requests for the same index return the
 * same instance.
 */
package cn.edu.garmero.wordsnet_d.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.edu.garmero.wordsnet_d.fragment.RanksListFragment;

public class TypedFragmentPagerAdapter extends FragmentPagerAdapter {

    private final RanksListFragment[] fragments;

    public TypedFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        // The array size matches getCount, so indices run from 0 to 2.
        fragments = new RanksListFragment[3];
    }

    /**
     * 根据下标获取当前的Fragment
     */
    @Override
    public Fragment getItem(int index) {
        // Builds the fragment lazily the first time an index is requested. For example, index 1
        // yields a fragment whose "type" argument is 1.
        if (fragments[index] == null) {
            fragments[index] = new RanksListFragment();
            Bundle mBundle = new Bundle();
            mBundle.putInt("type", index);
            fragments[index].setArguments(mBundle);
        }
        return fragments[index];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
