/*
 * Shows one month page of a calendar pager. newInstance stores the month index in the arguments
 * and onCreate reads it back. onCreateView then places a CalendarMonthView for that month inside
 * the inflated layout.
 */
package cn.edu.garmero.wordsnet_d.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.view.CalendarMonthView;
import cn.edu.garmero.wordsnet_d.view.DayClickListener;

public class CalendarPagerFragment extends Fragment {

    /**
     * Static, so all pages share one listener. It must be assigned before the pages create their
     * views, because each view receives whatever value the field holds at that moment.
     */
    public static DayClickListener dayClickListener;

    private int monthIndex;
    private Activity activity;

    public static CalendarPagerFragment newInstance(int monthIndex) {
        CalendarPagerFragment fragment = new CalendarPagerFragment();
        Bundle args = new Bundle();
        args.putInt("month_index", monthIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        monthIndex = getArguments().getInt("month_index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.calendar_pager_fragment_layout, null);

        // activity is set in onAttach, which runs before onCreateView.
        CalendarMonthView view = new CalendarMonthView(activity, monthIndex, dayClickListener);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainView.addView(view);

        return mainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

}
