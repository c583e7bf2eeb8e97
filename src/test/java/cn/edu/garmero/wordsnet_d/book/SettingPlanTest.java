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
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The study plan after choosing a book (issue 6, job 4). */
@RunWith(RobolectricTestRunner.class)
public class SettingPlanTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** Job 4: the daily new-word count chosen on the wheel is saved and the main screen shows it. */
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

    /** Job 5: from the home screen's plan entry, 更换 picks another book; saved, the home screen shows it. */
    @Test
    public void changeBookFromHome() {
        SettingPlanActivity first = Robolectric.buildActivity(SettingPlanActivity.class, BookFlow.chooseFreeBook("change")).setup().get();
        BookFlow.shown(first, "四级核心词汇");
        BookFlow.page(first).findViewById(R.id.planTotalSureBtn).performClick();
        BookFlow.waitFor(() -> BookFlow.page(first).findViewById(R.id.settingPlanWordContainer) != null);
        BookFlow.page(first).findViewById(R.id.planTotalSureBtn).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, BookFlow.next(first)).setup().get();
        BookFlow.shown(main, "四级核心词汇");

        BookFlow.shown(main, "更改计划").performClick();
        SettingPlanActivity plan = Robolectric.buildActivity(SettingPlanActivity.class, BookFlow.next(main)).setup().get();
        BookFlow.shown(plan, "更换").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult select = shadowOf(plan).getNextStartedActivityForResult();
        SelectBookActivity books = Robolectric.buildActivity(SelectBookActivity.class, select.intent).setup().get();
        // The book pages open on the current book's level (大学); choose 六级核心词汇 there
        View[] category = new View[1];
        BookFlow.waitFor(() -> books.findViewById(R.id.selectBookViewPager) != null
                && (category[0] = BookFlow.withText(books.findViewById(R.id.selectBookViewPager), "六级")) != null);
        ((View) category[0].getParent()).performClick();
        ((View) BookFlow.shown(books, "六级核心词汇").getParent().getParent()).performClick();
        BookFlow.waitFor(books::isFinishing);
        shadowOf(plan).receiveResult(select.intent, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());
        BookFlow.waitFor(() -> BookFlow.texts(BookFlow.page(plan)).contains("六级核心词汇"));
        BookFlow.page(plan).findViewById(R.id.planTotalSureBtn).performClick();
        MainActivity after = Robolectric.buildActivity(MainActivity.class, BookFlow.next(plan)).setup().get();
        BookFlow.shown(after, "六级核心词汇");
    }
}
