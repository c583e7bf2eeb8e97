/*
 * Shows the user's balance, read from the local WordDao, with pages of records in tabs below it.
 * BalancePagerAdapter supplies the pages, and the TabLayout builds its tabs from the ViewPager.
 * The records button opens the credit screen through UiHelper.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.BalancePagerAdapter;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.util.UiHelper;

import com.google.android.material.tabs.TabLayout;

import org.jetbrains.annotations.NotNull;

public class ConsumeRecordActivity extends BaseToolbarActivity {
    private BalancePagerAdapter pagerAdapter;
    private TextView countView;
    private TextView recordsButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void bindViews() {
        countView = findViewById(R.id.tv_consume_record_count);
        recordsButton = findViewById(R.id.tv_consume_record_records);
        tabLayout = findViewById(R.id.tl_consume_record);
        viewPager= findViewById(R.id.vp_consume_record);
    }

    private void initView() {
        pagerAdapter = new BalancePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs are built from the adapter's pages and their titles.
        tabLayout.setupWithViewPager(viewPager);
        recordsButton.setOnClickListener(view -> UiHelper.openCredit(this));
        // Read once when the screen is created, so the value does not refresh while the screen is
        // open. The concatenation hands setText text rather than a number.
        countView.setText(WordDao.getInstance().getWealthZmd() + "");
    }

    @NotNull
    @Override
    public BarStyle getBarStyle() {
        // Asks the base toolbar activity for the primary bar style.
        return BarStyle.PRIMARY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_record);
        bindViews();
        initView();
    }
}
