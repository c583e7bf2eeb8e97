package cn.edu.garmero.wordsnet_d.book;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The study plan after choosing a book. */
@RunWith(RobolectricTestRunner.class)
public class SettingPlanTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** The daily new-word count chosen on the wheel is saved and the main screen shows it. */
    @Test
    public void setDailyCountAndLandOnMain() {
        Intent plan = BookFlow.chooseFreeBook("plan");
        SettingPlanActivity a = Robolectric.buildActivity(SettingPlanActivity.class, plan).setup().get();
        // The first start opens the daily-count page for the chosen book; pick 20 a day on the wheel
        BookFlow.shown(a, "四级核心词汇");
        android.widget.ScrollView wheel = BookFlow.page(a).findViewById(R.id.settingPlanCountWheel);
        wheel.scrollTo(0, 3 * wheel.getHeight() / 5);
        wheel.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        BookFlow.waitFor(() -> "20".contentEquals(((android.widget.TextView) BookFlow.page(a).findViewById(R.id.planTotalNewTv)).getText()));
        BookFlow.page(a).findViewById(R.id.planTotalSureBtn).performClick();
        // Back on the plan page, the word book's section shows 20 new words a day; saving opens the main screen
        BookFlow.waitFor(() -> BookFlow.page(a).findViewById(R.id.settingPlanWordContainer) != null
                && "20".contentEquals(((android.widget.TextView) BookFlow.page(a).findViewById(R.id.settingPlanWordContainer).findViewById(R.id.planNewCountTv)).getText()));
        BookFlow.page(a).findViewById(R.id.planTotalSureBtn).performClick();
        Intent[] next = new Intent[1];
        BookFlow.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        BookFlow.shown(main, "20个/日");
    }

    /** A daily count of 15 chosen on the wheel is where the wheel stands each time the count page opens again. */
    @Test
    public void reopenedWheelShowsChosenCount() {
        Intent plan = BookFlow.chooseFreeBook("wheel");
        SettingPlanActivity a = Robolectric.buildActivity(SettingPlanActivity.class, plan).setup().get();
        BookFlow.shown(a, "四级核心词汇");
        android.widget.ScrollView wheel = BookFlow.page(a).findViewById(R.id.settingPlanCountWheel);
        wheel.scrollTo(0, 2 * wheel.getHeight() / 5);
        wheel.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        for (int open = 0; open < 2; open++) {
            BookFlow.waitFor(() -> "15".contentEquals(((android.widget.TextView) BookFlow.page(a).findViewById(R.id.planTotalNewTv)).getText()));
            BookFlow.page(a).findViewById(R.id.planTotalSureBtn).performClick();
            BookFlow.waitFor(() -> BookFlow.page(a).findViewById(R.id.settingPlanWordContainer) != null);
            UserTap.tap(BookFlow.page(a).findViewById(R.id.settingPlanWordContainer).findViewById(R.id.planChangeCountBtn));
            BookFlow.waitFor(() -> BookFlow.page(a).findViewById(R.id.settingPlanCountWheel) != null);
            android.widget.ScrollView again = BookFlow.page(a).findViewById(R.id.settingPlanCountWheel);
            BookFlow.waitFor(() -> again.getHeight() > 0 && again.getScrollY() == 2 * (again.getHeight() / 5));
        }
    }
}
