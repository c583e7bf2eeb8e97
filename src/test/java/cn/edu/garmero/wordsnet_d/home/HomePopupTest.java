package cn.edu.garmero.wordsnet_d.home;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ScreenTestSupport;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.api.ApiService;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.database.WordsDatabase;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's pop-ups: one-off events, shown once, not again when the home screen is built anew; their buttons lead where they say. */
@RunWith(RobolectricTestRunner.class)
public class HomePopupTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void updatePopupShowsOnceAcrossARebuild() throws Exception {
        ApiServer.shared().releaseAppVersion(460, "新版本：复习更快");
        StudyUser.loginWithPlan("popup", 3, 5);
        ActivityController<MainActivity> home = openHome();
        PopupWindow shown = latestPopup();
        assertEquals("新版本：复习更快", ((TextView) shown.getContentView().findViewById(R.id.msgContentTv)).getText().toString());

        // Rebuilt as after a configuration change: the same view model, a new activity and home fragment.
        home.recreate();
        for (int i = 0; i < 20; i++) idle();
        assertSame(shown, latestPopup());
    }

    /** After seven clock-in days the praise pop-up asks for a rating; 去好评 opens the app market, and back from it the server pays the reward. */
    @Test
    public void praisePopupOpensTheMarket() throws Exception {
        StudyUser.loginWithPlan("praisepop", 3, 5);
        for (int day = 1; day <= 7; day++) WordDao.getInstance().insertPunchOutDate(250100 + day);
        ScreenTestSupport.installMarket();
        MainActivity main = openHome().get();
        // The device's days outlive this test; the other tests' users have none.
        WordsDatabase.getInstance().getDatabase().execSQL("delete from punch_out_log");
        PopupWindow shown = latestPopup();
        assertEquals("去好评", ((TextView) shown.getContentView().findViewById(R.id.msgBtnTv)).getText().toString());
        UserTap.tap(shown.getContentView());
        idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=cn.edu.garmero.wordsnet_d", market.getDataString());
        ApiService api = AppContainer.getInstance().api;
        int beans = zmd(api.getZmd(UserPreferences.getToken()).blockingFirst());
        int reward = api.getGivePraise(UserPreferences.getToken(), 1, true).blockingFirst().getData().getRewardAmout();
        // The callback arms the reward a second later; the home screen then gets its window focus back.
        Thread.sleep(1300);
        idle();
        main.onWindowFocusChanged(true);
        long end = System.currentTimeMillis() + 10_000;
        while (!api.getGivePraise(UserPreferences.getToken(), 1, true).blockingFirst().getData().isReceive()) {
            assertTrue("no reward", System.currentTimeMillis() < end);
            idle();
        }
        assertEquals(beans + reward, zmd(api.getZmd(UserPreferences.getToken()).blockingFirst()));
        while (org.robolectric.shadows.ShadowDialog.getLatestDialog() == null) {
            assertTrue("no thanks", System.currentTimeMillis() < end);
            idle();
        }
        assertEquals("感谢你的帮助，" + reward + "积分豆已入账", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_msg_tv)).getText().toString());
    }

    private static int zmd(String json) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"zmd\":(\\d+)").matcher(json);
        assertTrue(json, m.find());
        return Integer.parseInt(m.group(1));
    }

    /** Opens the home screen and waits for its first pop-up. */
    private static ActivityController<MainActivity> openHome() {
        // As on a device, the home screen is laid out before the server answers: the app's io work waits until then
        // (a pop-up event that comes before any observer is dropped, as one-off events are).
        TestScheduler network = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(io -> network);
        ActivityController<MainActivity> home;
        try {
            home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
            idle();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        network.triggerActions();
        long end = System.currentTimeMillis() + 40_000;
        while (latestPopup() == null) {
            assertTrue("no pop-up", System.currentTimeMillis() < end);
            idle();
        }
        return home;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
