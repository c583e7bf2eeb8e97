/*
 * Builds a twelve-month year page by adding, for each of the twelve slots in monthTagViews, a
 * year-mode CalendarView for month monthIndex + i. When the "self" flag is set, each month's
 * punch-out days come from WordDao; otherwise getDaysForMonth filters the "punchOutDays" argument
 * list down to that month. Tapping a slot reports its month index to listener only when self is
 * set. So listener must be assigned before a slot can be clicked.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.date.YearMonth;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.callback.MonthSelectListener;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.CalendarView;

import java.util.ArrayList;
import java.util.List;

public class CalendarYearPagerFragment extends BaseFragment {
    public MonthSelectListener listener;

    private int monthIndex;
    private boolean self;
    private ViewGroup parentView;
    /**
     * Slots are filled by index i, in parallel with monthTagViews; both hold twelve entries,
     * matching the loop bound.
     */
    private LinearLayout[] einMonat = new LinearLayout[12];
    private List<Integer> punchOutDays;
    private int[] monthTagViews = {R.id.month_january,
            R.id.month_february, R.id.month_march, R.id.month_april,
            R.id.month_may, R.id.month_june, R.id.month_july, R.id.month_august,
            R.id.month_september,R.id.month_october,R.id.month_november,
            R.id.month_december};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = (ViewGroup) inflater.inflate(R.layout.fragment_calendar_year_pager_item, null);
        return parentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        monthIndex = getArguments().getInt("monthIndex");
        self = getArguments().getBoolean("self");
        // Read only for the non-self path; getDaysForMonth iterates over it, so it must be present
        // when self is false.
        punchOutDays = getArguments().getIntegerArrayList("punchOutDays");
        for (int i = 0; i < 12; i++) {
            einMonat[i] = parentView.findViewById(monthTagViews[i]);
            CalendarView calendarView;
            // 1: 年视图模式
            if(self){
                YearMonth yearMonth = new YearMonth(this.monthIndex + i);
                List<Integer> pod = WordDao.getInstance().getPunchOutDays(yearMonth.year, yearMonth.month);
                calendarView = new CalendarView(activity, monthIndex + i, listener, 1, pod, self);
            }else{
                calendarView = new CalendarView(activity, monthIndex + i, listener, 1, getDaysForMonth(monthIndex + i), self);
            }
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            calendarView.setLayoutParams(p);
            einMonat[i].addView(calendarView);
            // Copied into a final local so that each click lambda keeps its own offset from
            // monthIndex.
            final int finalI = i;
            einMonat[i].setOnClickListener(v -> {
                if (self) {
                    listener.onMonthSelected(monthIndex + finalI);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Treats month index 0 as January of the current year. Month 14 gives the current year plus
     * one and month 14 % 12 + 1 = 3, so the token is (year % 100) * 100 + 3. An entry packed as
     * two-digit year, month and day passes when entry / 100 equals the token, and entry % 100, its
     * day, is kept.
     */
    private List<Integer> getDaysForMonth(int month){
        List<Integer> result = new ArrayList<>();
        int year = DateUtil.getCurrentYear() + month / 12;
        month = month % 12 + 1;
        int token = ((year%100) * 100) + month;
        result.clear();
        for (Integer date : punchOutDays) {
            if(date/100 == token){
                result.add(date%100);
            }
        }
        return result;
    }
}
