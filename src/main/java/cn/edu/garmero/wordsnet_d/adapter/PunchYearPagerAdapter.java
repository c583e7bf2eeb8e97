package cn.edu.garmero.wordsnet_d.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.edu.garmero.wordsnet_d.callback.PunchView;
import cn.edu.garmero.wordsnet_d.ui.fragment.CalendarYearPagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The punch-in calendar's year pages, each with its twelve months: page i starts at month index
 * 12 * i. Tapping a month of the user's own calendar tells the screen to show that month.
 */
public class PunchYearPagerAdapter extends FragmentStatePagerAdapter {
    private final PunchView punchView;
    private final boolean self;
    private final List<Integer> punchDays;

    public PunchYearPagerAdapter(FragmentManager fm, PunchView punchView, boolean self, List<Integer> punchDays) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.punchView = punchView;
        this.self = self;
        this.punchDays = punchDays;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        CalendarYearPagerFragment fragment = new CalendarYearPagerFragment();
        Bundle args = new Bundle();
        args.putInt("monthIndex", position * 12);
        args.putBoolean("self", self);
        args.putIntegerArrayList("punchOutDays", new ArrayList<>(punchDays));
        fragment.setArguments(args);
        fragment.listener = punchView::onMonthChanged;
        return fragment;
    }

    @Override
    public int getCount() {
        return PunchMonthPagerAdapter.YEARS;
    }

    /** A refresh rebuilds the pages, so they show the punch days as they are now. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
