/*
 * One test covers lock-screen study from its setting to the lock screen and back. It logs in with
 * a plan, opens the lock-screen settings and forces the toggle off, then turns it on and expects
 * LockService to be started. It builds that service from the recorded intent, broadcasts
 * screen-off and expects LockActivity to be launched. With the keyguard locked, the lock screen
 * must stay up, page between two different words and finish after a slow upward swipe. Turning the
 * toggle off at the end must stop the service. Because Robolectric only records starts and stops,
 * the test creates the service and the activity itself from the captured intents.
 */
package cn.edu.garmero.wordsnet_d.settings;

import cn.edu.garmero.wordsnet_d.home.StudyUser;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.service.LockService;
import cn.edu.garmero.wordsnet_d.ui.activity.LockActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenStudyTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void lockScreenStudyOnShowsWordsAndOff() {
        StudyUser.loginWithPlan("lock", 1, 10);
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = SettingsScreen.open();
        // Moves into the lock-screen settings rows, where the following clicks find the 锁屏复习单词
        // toggle.
        SettingsScreen.click(settings, 0, "锁屏设置");
        // Lock-screen study is on by default: the first click turns it off, the second on again.
        if (UserPreferences.isLockScreen()) SettingsScreen.click(settings, 4, "锁屏复习单词");
        assertFalse(UserPreferences.isLockScreen());
        // Clears earlier records so that the next started service can only come from the toggle
        // being turned on.
        shadowOf(app).clearStartedServices();
        SettingsScreen.click(settings, 4, "锁屏复习单词");
        assertTrue(UserPreferences.isLockScreen());
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());

        // The service is created and started from the recorded intent so that it is running before
        // the screen-off broadcast is sent.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class, started).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the broadcast; the service is expected to react by starting
        // LockActivity.
        SettingsScreen.idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());

        // The screen went off, so the keyguard is locked when the lock activity comes up.
        shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        org.robolectric.android.controller.ActivityController<LockActivity> lockScreen = Robolectric.buildActivity(LockActivity.class, lock).setup();
        LockActivity activity = lockScreen.get();
        SettingsScreen.idle();
        // With the keyguard locked, the lock screen must stay open rather than finish at once.
        assertFalse(activity.isFinishing());
        ViewPager pager = activity.findViewById(R.id.lock_activity_view_pager);
        // At least two cards are needed so that moving to item 1 shows a different word.
        assertTrue(pager.getAdapter().getCount() >= 2);
        String first = shownWord(pager);
        // Switching without smooth scrolling makes the change immediate; the idle lets the pager
        // lay the page out.
        pager.setCurrentItem(1, false);
        SettingsScreen.idle();
        assertNotEquals(first, shownWord(pager));

        // A slow swipe up over the words unlocks the screen.
        swipeUp(activity);
        SettingsScreen.idle();
        assertTrue(activity.isFinishing());
        // The lifecycle is driven down to destroy so that the finished lock screen is gone before
        // the toggle changes.
        lockScreen.pause().stop().destroy();

        SettingsScreen.click(settings, 4, "锁屏复习单词");
        assertFalse(UserPreferences.isLockScreen());
        // Turning the toggle off is expected to stop the same service that was started earlier.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(LockService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
    }

    /** A finger going up from near the bottom of the lock screen to near its top, one step a second. */
    private static void swipeUp(LockActivity activity) {
        // The gesture is in window coordinates: the root's window offset plus half its width,
        // starting at 90% of its height. With a height of 800, y starts at top + 720 and falls by
        // 40 on each of 16 moves to top + 80. The moves are 1 s apart, and the up event comes at
        // 17 s.
        android.view.View root = activity.findViewById(R.id.lock_activity_view_root);
        int[] at = new int[2];
        root.getLocationInWindow(at);
        float x = at[0] + root.getWidth() / 2f;
        float y = at[1] + root.getHeight() * 0.9f;
        // A zero height would leave every move at the same point, so the root must already be laid
        // out.
        assertTrue(root.getHeight() > 0);
        android.view.View window = activity.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 16; i++) {
            y -= root.getHeight() * 0.05f;
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 1000L, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 17_000L, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The card on screen is the one whose left edge equals the pager's scroll offset; with pages
     * as wide as a 480 px pager, item 1 has scrollX 480 and a card at left 480. If no card lines
     * up, the method throws.
     */
    private static String shownWord(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View card = pager.getChildAt(i);
            if (card.getLeft() - pager.getScrollX() == 0) return ((TextView) card.findViewById(R.id.word_card_head_tv)).getText().toString();
        }
        throw new AssertionError("no card shown");
    }
}
