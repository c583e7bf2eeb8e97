/*
 * Hosts the small-class home tabs: a TabLayout bound to a ViewPager whose pages come from
 * SmallClassPagerAdapter, built from this fragment, the activity and the pager.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.smallclass.SmallClassPagerAdapter;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;

public class TabsFragment extends BaseFragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs in onViewCreated because getView is non-null only after onCreateView has returned;
        // the pager has to be found before setupViewPager uses it.
        initViews();
        setupViewPager();
    }

    @Override
    public void onClick(View v) {
    }

    private void initViews() {
        tabLayout = getView().findViewById(R.id.small_class_home_tab_layout);
        viewPager = getView().findViewById(R.id.small_class_home_view_pager);
    }

    private void setupViewPager() {
        SmallClassPagerAdapter adapter = new SmallClassPagerAdapter(this, requireActivity(), viewPager);
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive instead of the default single
        // page.
        viewPager.setOffscreenPageLimit(2);
        // Called after setAdapter so the tabs are built from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
