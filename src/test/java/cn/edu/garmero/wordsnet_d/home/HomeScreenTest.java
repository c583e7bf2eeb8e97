/*
 * Drives the home screen on a built MainActivity against the shared ApiServer. One test checks the
 * plan card's text for a fixed book plan and that the pager reaches each of its other four pages.
 * The other lets a VIP run out on the server, waits until the app sees it, then checks the message
 * pop-up and where its button leads. Pop-ups are found through the window roots, not through the
 * activity.
 */
package cn.edu.garmero.wordsnet_d.home;

import android.content.Intent;
import android.view.View;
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
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.enums.VipStatus;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The home tab shows today's plan; the other four tabs open. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    static MainActivity openMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Moves the looper clock two seconds, not real time, so delayed posts run before the views
        // are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return c.get();
    }

    @Test
    public void homeShowsTodaysPlan() {
        // junior-high book (ind 3): 8 words, 5 a day
        StudyUser.loginWithPlan("home", 3, 5);
        MainActivity main = openMain();
        // The figures in the comment above are expected here: 5 a day, and the book's 8 words
        // shown as 8/8.
        assertEquals("初中英语核心词汇", ((TextView) main.findViewById(R.id.wordPlanBookNameTv)).getText().toString());
        assertEquals("5个/日", ((TextView) main.findViewById(R.id.wordPlanDailyCountTv)).getText().toString());
        assertEquals("8/8", ((TextView) main.findViewById(R.id.wordPlanProgressTv)).getText().toString());
        assertEquals("开始学习", ((TextView) main.findViewById(R.id.startStudyBtn)).getText().toString());

        ViewPager2 pager = main.findViewById(R.id.mainViewPager);
        for (int tab = 1; tab < 5; tab++) {
            // false skips the smooth scroll, so the page changes at once; a second of looper clock
            // lets its fragment build before the index is checked.
            pager.setCurrentItem(tab, false);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(tab, pager.getCurrentItem());
        }
    }

    /** A reading VIP that ran out shows the home screen's message pop-up under the message icon; 去续费 opens the VIP page. */
    @Test
    public void expiredVipShowsTheHomeMessage() throws Exception {
        String login = StudyUser.loginWithPlan("homemsg", 3, 5);
        // VIP kind 16 is granted, then two server days pass, so by the time the app asks it has
        // run out.
        ApiServer.shared().grantVip(login, 16, 1);
        ApiServer.shared().passDays(login, 2);
        VipManager.reset();
        // the app learns the VIP's state from the server, as at each start
        for (int i = 0; i < 100 && VipManager.getInstance().getVip2(16).getStatus() != VipStatus.VIP_TIMEOUT; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        MainActivity main = openMain();
        // the pop-up checks run one after another off the main thread
        for (int i = 0; i < 100 && messagePopup() == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View message = messagePopup();
        assertTrue("no message pop-up; VIP " + VipManager.getInstance().getVip2(16).getStatus(), message != null);
        assertTrue(((TextView) message.findViewById(R.id.msgContentTv)).getText().toString().contains("VIP 到期"));
        assertEquals("去续费", ((TextView) message.findViewById(R.id.msgBtnTv)).getText().toString());
        // 去续费: a tap on the message opens the reading VIP's page
        UserTap.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        shadowOf(getMainLooper()).idle();
        assertTrue("the pop-up stays after 去续费", messagePopup() == null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VipCommodityActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Scans every window root WindowManagerGlobal holds and returns the first that contains
     * msgContentTv, or null if none does, so a pop-up in any window is found.
     */
    private static View messagePopup() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.findViewById(R.id.msgContentTv) != null) return root;
        }
        return null;
    }
}
