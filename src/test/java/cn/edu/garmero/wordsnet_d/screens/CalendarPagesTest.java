/*
 * Hosts the punch-out calendar's month and year fragments in a bare activity laid out at 700 by
 * 700 pixels, then samples rendered pixels to check which days are filled. dayColour maps a day to
 * its cell in a seven-by-seven grid whose first row is not days, draws the CalendarView into a
 * bitmap and reads one pixel inside that day's circle. The month test stores one punch day in the
 * database, checks its fill and sends raw touch events to check the ripple. The year test passes a
 * friend's days as an argument, checks that they are filtered by month, and compares what month
 * taps hand to the listener for a friend's page and for one's own.
 */
package cn.edu.garmero.wordsnet_d.screens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.fragment.CalendarPagerFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.CalendarYearPagerFragment;
import cn.edu.garmero.wordsnet_d.ui.view.CalendarView;
import cn.edu.garmero.wordsnet_d.util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The punch-out calendar's month and year pages, shown after the app's start-up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarPagesTest {
    /**
     * The fill expected for an own punched day on the month page; BLUE is the fill expected for a
     * friend's day on the year page.
     */
    private static final int GREEN = 0xff2ea05a;
    private static final int BLUE = 0xff2f7cd8;

    /**
     * The root needs a generated id so the fragment transaction has a container, and commitNow
     * makes the fragment's view exist before the method returns. The explicit measure and layout
     * give every view a real size. Without them getWidth would be 0, and Bitmap.createBitmap in
     * dayColour rejects a zero width.
     */
    private static FragmentActivity host(Fragment page) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        activity.setContentView(root, new ViewGroup.LayoutParams(700, 700));
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), page).commitNow();
        root.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 700, 700);
        return activity;
    }

    /**
     * Depth-first search that returns the first CalendarView found under the view, or null if
     * there is none.
     */
    private static CalendarView calendarIn(View view) {
        if (view instanceof CalendarView) return (CalendarView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarView c = calendarIn(((ViewGroup) view).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /** The colour inside the circle of a day of the given month, a little right of its number. */
    private static int dayColour(CalendarView view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // The day of week of the 1st, counted from Sunday as 0, is the column of day 1, and later
        // days follow on. For example, if the 1st is a Wednesday (DAY_OF_WEEK 4), the offset is 3,
        // so day 3 lands in cell 5: column 5, first day row.
        int cell = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        float w = view.getWidth() / 7f, h = view.getHeight() / 7f;
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The row is cell/7 + 1 because the top band of the seven rows holds no days. The x shift
        // of 0.3 of the smaller cell side moves off the number onto the circle's fill. For a 700
        // by 700 view, w and h are 100, so cell 5 samples x 580, y 150.
        return shot.getPixel((int) (w * (cell % 7) + w / 2 + Math.min(w, h) * 0.3f), (int) (h * (cell / 7 + 1) + h / 2));
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same instant and the meta state is 0; the event goes
        // straight to dispatchTouchEvent without the looper.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Your own month page fills the days stored in punch_out_log and ripples under a tapped day. */
    @Test
    public void monthPageShowsOwnPunchDaysAndRipplesUnderTappedDay() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        // The day is stored as a number of the form yymmdd, the last two digits of the year, then
        // the month, then the day, here the 3rd of the current month.
        WordDao.getInstance().insertPunchOutDate((year % 100) * 10000 + month * 100 + 3);
        CalendarPagerFragment page = new CalendarPagerFragment();
        Bundle args = new Bundle();
        // monthIndex is zero-based, hence month - 1; self marks the page as the user's own, which
        // reads the punch days from the database.
        args.putInt("monthIndex", month - 1);
        args.putBoolean("self", true);
        page.setArguments(args);
        host(page);
        CalendarView calendar = calendarIn(page.getView());
        assertEquals(GREEN, dayColour(calendar, year, month, 3));
        assertNotEquals(GREEN, dayColour(calendar, year, month, 4));

        View ripple = page.getView().findViewById(R.id.calendarView_rippleCircle);
        float w = calendar.getWidth() / 7f, h = calendar.getHeight() / 7f;
        // The touch is the centre of column 6 and the third day row. The ripple's left edge should
        // be the column's left edge, truncated to an int, so for a w of 100 the ripple sits at x
        // 600.
        touch(calendar, MotionEvent.ACTION_DOWN, w * 6.5f, h * 3.5f);
        assertEquals(View.VISIBLE, ripple.getVisibility());
        assertEquals(6 * (int) w, (int) ripple.getX());
        touch(calendar, MotionEvent.ACTION_UP, w * 6.5f, h * 3.5f);
        // Lifting the finger hides the ripple entirely, so it is GONE rather than INVISIBLE.
        assertEquals(View.GONE, ripple.getVisibility());
    }

    /** A friend's year page draws the given days in their month and hands no tap on; your own forwards it. */
    @Test
    public void yearPageFiltersFriendsDaysByMonthAndForwardsOwnMonthTaps() {
        int nextYear = DateUtil.getCurrentYear() + 1;
        ArrayList<Integer> days = new ArrayList<>();
        // The friend's single day is packed as yymmdd too: the 10th of February of next year.
        days.add(((nextYear % 100) * 100 + 2) * 100 + 10);
        CalendarYearPagerFragment friend = new CalendarYearPagerFragment();
        Bundle args = new Bundle();
        args.putInt("monthIndex", 12);
        args.putBoolean("self", false);
        args.putIntegerArrayList("punchOutDays", days);
        friend.setArguments(args);
        List<Integer> picked = new ArrayList<>();
        // The listener is set before the page is hosted; picked records every value the page hands
        // on.
        friend.listener = picked::add;
        host(friend);
        CalendarView february = calendarIn(friend.getView().findViewById(R.id.month_february));
        assertEquals(BLUE, dayColour(february, nextYear, 2, 10));
        // The same day number in March must not be filled, which shows each month draws only its
        // own days from the list.
        assertNotEquals(BLUE, dayColour(calendarIn(friend.getView().findViewById(R.id.month_march)), nextYear, 3, 10));
        friend.getView().findViewById(R.id.month_february).performClick();
        // Tapping a month on a friend's page hands nothing to the listener.
        assertEquals(0, picked.size());

        CalendarYearPagerFragment own = new CalendarYearPagerFragment();
        Bundle ownArgs = new Bundle();
        ownArgs.putInt("monthIndex", 12);
        ownArgs.putBoolean("self", true);
        own.setArguments(ownArgs);
        own.listener = picked::add;
        host(own);
        own.getView().findViewById(R.id.month_march).performClick();
        // The own page hands on exactly one value, 14, for the March tap.
        assertEquals(java.util.Collections.singletonList(14), picked);
    }
}
