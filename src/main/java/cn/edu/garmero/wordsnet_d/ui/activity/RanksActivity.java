/*
 * Shows three ranking lists in a ViewPager, one RanksListFragment per page, switched by three tab
 * labels. Tab clicks jump the pager without animation. onPageSelected recolors the tabs and
 * triggers each page's first load, tracked in loadedPages. Page 0 is marked loaded in onCreate, so
 * this activity never calls refreshList for it on selection. onResume blocks the screen with a
 * school prompt while no school is stored. The prompt's button opens AddSchoolActivity with
 * request code 0, and onActivityResult then reloads the current page.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.adapter.TypedFragmentPagerAdapter;
import cn.edu.garmero.wordsnet_d.dialog.CenteredDialog;
import cn.edu.garmero.wordsnet_d.fragment.RanksListFragment;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.AnalyticsEvents;
import cn.edu.garmero.wordsnet_d.util.ColorUtils;

public class RanksActivity extends BaseToolbarActivity implements View.OnClickListener {

    private ViewPager viewPager;

    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;

    private TypedFragmentPagerAdapter pagerAdapter;

    public boolean[] tabFlags = {false, false, false};
    public int[] tabCounts = {0, 0, 0};
    /**
     * One flag per page position 0 to 2, set once that page's list has been asked to load.
     */
    private final boolean[] loadedPages = new boolean[3];

    private CenteredDialog schoolDialog;
    /**
     * Builds the school prompt; touches outside it are ignored and the back key closes both the
     * prompt and the activity, so the ranks cannot be reached without a school.
     */
    private void showAddSchoolDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_view_select_school_hint, null);
        Button accept = v.findViewById(R.id.btn_determine);
        schoolDialog = new CenteredDialog(this, v, R.style.MyDialogStyle, false);
        schoolDialog.setCanceledOnTouchOutside(false);
        // Request code 0 is the value onActivityResult checks to reload the list.
        accept.setOnClickListener(view -> startActivityForResult(new Intent(RanksActivity.this, AddSchoolActivity.class), 0));

        schoolDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                schoolDialog.dismiss();
                RanksActivity.this.finish();
                return true;
            }
            // Other keys return false, so the dialog keeps its normal handling for them.
            return false;
        });
        schoolDialog.show();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, RanksActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the current page reloads however AddSchoolActivity ends;
        // firstLoad is set before refreshList is called.
        if (requestCode == 0) {
            ((RanksListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).firstLoad = true;
            ((RanksListFragment)pagerAdapter.getItem(viewPager.getCurrentItem())).refreshList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ranks_friends_main_ranks:
                // Passing false jumps without a smooth scroll; onPageSelected still fires and
                // recolors the tabs.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.ranks_friends_secondary_ranks:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.ranks_schoolmates_ranks:
            // Any other id also goes to the third page.
            default:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranks);

        pagerAdapter = new TypedFragmentPagerAdapter(getSupportFragmentManager());

        // Theme color for unselected tabs, with dark_white as the fallback.
        final int defaultColor = ColorUtils.INSTANCE.resolveThemeColor(this, R.attr.mainDividingColor, R.color.dark_white);
        viewPager = findViewById(R.id.vp_ranks_list);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every created page attached, so lists survive
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reset all three tabs first so that only the selected one keeps its accent color.
                firstTab.setTextColor(defaultColor);
                secondTab.setTextColor(defaultColor);
                thirdTab.setTextColor(defaultColor);
                if (position == 0) {
                    firstTab.setTextColor(Color.parseColor("#1997cb"));
                } else if (position == 1) {
                    secondTab.setTextColor(Color.parseColor("#66b443"));
                } else {
                    thirdTab.setTextColor(Color.parseColor("#ffa47c"));
                }

                // Each page loads its list only the first time it is shown
                if (!loadedPages[position]) {
                    ((RanksListFragment) pagerAdapter.getItem(position)).refreshList();
                    loadedPages[position] = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The page listener reads these fields, which works because it fires only on page changes
        // that happen after onCreate.
        firstTab = findViewById(R.id.ranks_friends_main_ranks);
        secondTab = findViewById(R.id.ranks_friends_secondary_ranks);
        thirdTab = findViewById(R.id.ranks_schoolmates_ranks);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);

        // onPageSelected does not fire for the starting page, so the first tab is colored here.
        firstTab.setTextColor(Color.parseColor("#1997cb"));

        for (int i = 0; i < 3; i++) {
            loadedPages[i] = false;
        }
        // Page 0 is the starting page and is marked loaded so that selecting it later does not
        // call refreshList.
        loadedPages[0] = true;

        AnalyticsEvents.logRanks(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A school id of -1 means no school is stored; an existing visible prompt is kept rather
        // than stacked.
        if (UserPreferences.getSchoolId() == -1) {
            if (schoolDialog != null && schoolDialog.isShowing()) {
                return;
            }
            showAddSchoolDialog();
        } else {
            // Once a school exists, for example after returning from AddSchoolActivity, the prompt
            // is closed.
            if (schoolDialog != null && schoolDialog.isShowing()) {
                schoolDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog's window is not left attached to a finished
        // activity.
        if (schoolDialog != null && schoolDialog.isShowing()) {
            schoolDialog.dismiss();
        }
        super.onDestroy();
    }
}
