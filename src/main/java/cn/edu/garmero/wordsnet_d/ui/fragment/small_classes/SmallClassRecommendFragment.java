/*
 * Shows a tabbed pager of small-class pages. onCreateView inflates the layout, then
 * onActivityCreated looks up the tab bar and the pager and wires them together through a pager
 * adapter; the lookup has to run first because setupViewPager reads both fields.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.small_classes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.SmallClassPagerAdapter;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.AdBannerListener;

import com.google.android.material.tabs.TabLayout;

public class SmallClassRecommendFragment extends BaseFragment implements View.OnClickListener, AdBannerListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Relies on getView, so it only works after onCreateView has returned the inflated layout.
     */
    private void findViews() {
        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);

    }

    /**
     * The adapter is set before setupWithViewPager so the tab bar can build its tabs from the
     * adapter's pages; the offscreen limit of 2 keeps up to two pages on each side of the current
     * one alive.
     */
    private void setupViewPager() {
        SmallClassPagerAdapter adapter = new SmallClassPagerAdapter(this, activity, viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setupViewPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classroom_1, container, false);
    }

    @Override
    public void onClick(View view) {

    }

}
