/*
 * Opens activities from a table whose rows give the activity class, a starting Intent with its
 * extras, one expected text and, in some rows, an action run after setup. For each row the loop
 * sets the class on the Intent, builds and sets up the activity, and idles the main looper. When
 * there is an action, it runs it and idles again for 500 ms. It then gathers every text under the
 * decor view with collectTexts and checks for the expected one. The second test builds a tap from
 * raw touch events on the help list's footer row and checks that nothing was started.
 */
package cn.edu.garmero.wordsnet_d.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.activity.AppRecommendActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.AppShowActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ChangePwdWithCodeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ConfirmCodeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.FeedBackForUMengActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ForgetPwdActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.GuideActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.HelpCenterActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.HelpCenterAnswerActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.HuanboSettingActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ThirdLoginActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.WebViewActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ZmdActivity;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.collectTexts;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.startApp;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens under ui/activity that nothing in the app opens yet: each opens from its Intent and shows its content. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    /**
     * Obtains the shared ApiServer once before any test of the class runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachScreenOpensAndShowsItsContent() {
        startApp();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Each row is {activity class, Intent, expected text} with an optional fourth entry, a
        // Consumer that acts on the opened screen. The HuanboSetting row expects the current
        // interval preference followed by "s".
        Object[][] screens = {
                {AppRecommendActivity.class, new Intent(), "应用推荐"},
                {HuanboSettingActivity.class, new Intent(), UserPreferences.getHuanboIntervalTime() + "s"},
                {ForgetPwdActivity.class, new Intent(), "发送验证码"},
                {ConfirmCodeActivity.class, new Intent().putExtra("email", "a@test.example"), "a@test.example"},
                {ChangePwdWithCodeActivity.class, new Intent().putExtra("loginId", "a@test.example").putExtra("code", "1"), "确定"},
                {HelpCenterActivity.class, new Intent(), app.getString(R.string.help_center_Q0)},
                {HelpCenterAnswerActivity.class, new Intent().putExtra("question", app.getString(R.string.help_center_Q9))
                        .putExtra("answer", app.getString(R.string.help_center_A9)), app.getString(R.string.help_center_A9_1)},
                {FeedBackForUMengActivity.class, new Intent(), app.getString(R.string.feedback_welcome_info)},
                {ThirdLoginActivity.class, new Intent(), "新浪"},
                {AppShowActivity.class, new Intent(), app.getString(R.string.app_show_download)},
                // Today's word count rises to its end.
                {ZmdActivity.class, new Intent(), String.valueOf(WordDao.getInstance().getTodayWordQuota()), (Consumer<Activity>) a ->
                        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))},
                // The web screen loads the address it is given, with the scheme it lacks.
                {WebViewActivity.class, new Intent().putExtra("webview_url", "localhost/notice"), "更多", (Consumer<Activity>) a ->
                        assertEquals("http://localhost/notice", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl())},
                // The guide's entry buttons show on its last page; a user with no book gets the new-user pair.
                {GuideActivity.class, new Intent(), "先看看", (Consumer<Activity>) a ->
                        ((ViewPager) a.findViewById(R.id.flipper)).setCurrentItem(1)},
        };
        for (Object[] screen : screens) {
            Class<? extends Activity> screenClass = (Class<? extends Activity>) screen[0];
            // setClass changes the row's Intent and returns it, which points it at that row's
            // activity.
            Intent intent = ((Intent) screen[1]).setClass(app, screenClass);
            Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only rows with a fourth entry carry an action; the extra 500 ms idle lets the screen
            // redraw after that action.
            if (screen.length > 3) {
                ((Consumer<Activity>) screen[3]).accept(activity);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            // The failure message names the screen and lists all the texts it showed.
            assertTrue(screenClass.getSimpleName() + " shows " + texts, texts.contains((String) screen[2]));
        }
    }

    /** A tap on the help list's last row beside its ask button opens nothing and does not crash. */
    @Test
    public void helpFooterTapBesideTheAskButton() {
        startApp();
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        ListView list = help.findViewById(R.id.help_center_lv);
        // The user scrolls to the end of the list.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The ask button's parent is the footer, and the next line checks that the footer is a
        // direct child of the list, that is, its last row.
        View footer = (View) help.findViewById(R.id.ask_btn).getParent();
        assertEquals(list, footer.getParent());
        // The point lies 4 px inside the footer's top-left corner, in list coordinates, because
        // the footer is a child of the list.
        float x = footer.getLeft() + 4, y = footer.getTop() + 4;
        long t = SystemClock.uptimeMillis();
        // A DOWN event followed 50 ms later by an UP event at the same point makes a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Nothing was started by the tap, and reaching this line shows the touch did not crash.
        assertNull(shadowOf(help).getNextStartedActivity());
    }
}
