/*
 * Builds one month page of a calendar pager from a month index and a "self" flag in its arguments.
 * When self is set, the punch-out days come from WordDao; otherwise they come from the
 * "punchOutDays" argument. A CalendarView in month mode is then added to the inflated layout. The
 * page also registers with CalendarView's static addListener so that ripple events reach every
 * live page, and each page shows the ripple only when the target equals its own month index.
 * Registration happens in onActivityCreated and is undone in onDestroyView.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.date.YearMonth;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.callback.MonthSelectListener;
import cn.edu.garmero.wordsnet_d.fragment.base.BaseFragment;
import cn.edu.garmero.wordsnet_d.ui.view.CalendarView;
import cn.edu.garmero.wordsnet_d.ui.view.RippleLayout;

import java.util.ArrayList;
import java.util.List;

public class CalendarPagerFragment extends BaseFragment implements CalendarView.CalendarRippleListener {
    public MonthSelectListener listener;

    private int monthIndex;
    private boolean self;
    private ViewGroup parentView;
    private RippleLayout rippleCircle;
    private List<Integer> punchOutDays = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root has no layout params from the container;
        // onActivityCreated adds the calendar view to this root later.
        parentView = (ViewGroup) inflater.inflate(R.layout.fragment_calendar_pager_item, null);
        return parentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        monthIndex = getArguments().getInt("monthIndex");
        self = getArguments().getBoolean("self");
        if (self) {
            YearMonth yearMonth = new YearMonth(monthIndex);
            punchOutDays = WordDao.getInstance().getPunchOutDays(yearMonth.year, yearMonth.month);
        } else {
            punchOutDays = getArguments().getIntegerArrayList("punchOutDays");
        }

        rippleCircle = parentView.findViewById(R.id.calendarView_rippleCircle);
        // 0: 月视图模式
        CalendarView calendarView = new CalendarView(activity, monthIndex,listener, 0, punchOutDays, self);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        calendarView.setLayoutParams(p);
        parentView.addView(calendarView);
        // This static registration is paired with removeListener in onDestroyView, so each page
        // stops receiving ripple calls once its view is gone.
        CalendarView.addListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CalendarView.removeListener(this);
    }

    @Override
    public void hideRipple() {
        // Hides this page's ripple without checking the month, so every registered page resets on
        // the same call.
        rippleCircle.reset();
        rippleCircle.setVisibility(View.GONE);
    }

    @Override
    public void showRipple(int target, int x, int y, int measuredWidth, int measuredHeight) {
        // Every registered page gets this call. Only the page whose month matches places and sizes
        // its ripple at the given position, sets the radius to the width and starts it.
        if (monthIndex == target) {
            rippleCircle.setVisibility(View.VISIBLE);
            rippleCircle.setX(x);
            rippleCircle.setY(y);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(measuredWidth, measuredHeight);
            rippleCircle.setLayoutParams(lp);
            rippleCircle.setmRippleRadius(measuredWidth);
            rippleCircle.start();
        }
    }
}
