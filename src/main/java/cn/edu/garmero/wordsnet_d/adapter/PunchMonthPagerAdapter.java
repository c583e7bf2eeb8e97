package cn.edu.garmero.wordsnet_d.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.edu.garmero.wordsnet_d.bean.date.YearMonth;
import cn.edu.garmero.wordsnet_d.callback.PunchView;
import cn.edu.garmero.wordsnet_d.ui.fragment.CalendarPagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The punch-in calendar's month pages: page i is month index i (January of the current year is 0,
 * see bean.date.YearMonth), through December. The user's own calendar (self) reads each month's days
 * from the database; another user's gets them from the punch days given here (yyMMdd ints).
 */
public class PunchMonthPagerAdapter extends FragmentStatePagerAdapter {
    static final int YEARS = 1;

    private final PunchView punchView;
    private final boolean self;
    private final List<Integer> punchDays;

    public PunchMonthPagerAdapter(FragmentManager fm, PunchView punchView, boolean self, List<Integer> punchDays) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.punchView = punchView;
        this.self = self;
        this.punchDays = punchDays;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        CalendarPagerFragment fragment = new CalendarPagerFragment();
        Bundle args = new Bundle();
        args.putInt("monthIndex", position);
        args.putBoolean("self", self);
        if (!self) {
            YearMonth yearMonth = new YearMonth(position);
            int token = (yearMonth.year % 100) * 100 + yearMonth.month;
            ArrayList<Integer> days = new ArrayList<>();
            for (Integer date : punchDays) {
                if (date / 100 == token) {
                    days.add(date % 100);
                }
            }
            args.putIntegerArrayList("punchOutDays", days);
        }
        fragment.setArguments(args);
        fragment.listener = punchView::onMonthChanged;
        return fragment;
    }

    @Override
    public int getCount() {
        return YEARS * 12;
    }

    /** A refresh rebuilds the pages, so they show the punch days as they are now. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
