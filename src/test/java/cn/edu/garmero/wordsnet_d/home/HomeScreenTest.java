package cn.edu.garmero.wordsnet_d.home;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Job 1: the home tab shows today's plan; the other four tabs open. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    static MainActivity openMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return c.get();
    }

    @Test
    public void homeShowsTodaysPlan() {
        // junior-high book (ind 3): 8 words, 5 a day
        StudyUser.loginWithPlan("home", 3, 5);
        MainActivity main = openMain();
        assertEquals("初中英语核心词汇", ((TextView) main.findViewById(R.id.wordPlanBookNameTv)).getText().toString());
        assertEquals("5个/日", ((TextView) main.findViewById(R.id.wordPlanDailyCountTv)).getText().toString());
        assertEquals("8/8", ((TextView) main.findViewById(R.id.wordPlanProgressTv)).getText().toString());
        assertEquals("开始学习", ((TextView) main.findViewById(R.id.startStudyBtn)).getText().toString());

        ViewPager2 pager = main.findViewById(R.id.mainViewPager);
        for (int tab = 1; tab < 5; tab++) {
            pager.setCurrentItem(tab, false);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(tab, pager.getCurrentItem());
        }
    }
}
