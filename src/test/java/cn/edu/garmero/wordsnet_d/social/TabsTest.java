/*
 * Robolectric tests of MainActivity's discovery and mine tabs. Each test registers an account,
 * opens MainActivity on a bottom-bar tab through SocialSession.mainOnTab, and clicks entries
 * through opens. opens asserts that the click starts the expected screen and returns the started
 * Intent so the test can read its extras. The discovery test also fetches, over plain HTTP, the
 * shop page whose url the server gave.
 */
package cn.edu.garmero.wordsnet_d.social;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.CreditActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.DyWordActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalAccountActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassHomeActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @BeforeClass
    public static void server() throws Exception {
        // Obtained before any test; discoveryTabShowsEntriesThatOpenTheirScreens later reads its
        // baseUrl.
        ApiServer.shared();
    }

    private static Intent opens(MainActivity main, int viewId, Class<?> screen) {
        View v = main.findViewById(viewId);
        assertNotNull(screen.getSimpleName(), v);
        // performClick is followed by idle so that any asynchronous work behind the click can
        // start the screen.
        v.performClick();
        SocialSession.idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only what the
        // latest click started.
        Intent next = shadowOf(main).getNextStartedActivity();
        // When nothing was started, the message includes the latest toast text.
        assertNotNull(screen.getSimpleName() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void discoveryTabShowsEntriesThatOpenTheirScreens() throws Exception {
        SocialSession me = SocialSession.register("disc");
        // Must run before MainActivity is built so NetworkMonitor already reports a connection.
        SocialSession.networkUp();
        // Bottom-bar child 3 is the discovery tab here, and child 4 is the mine tab in the next
        // test.
        MainActivity main = SocialSession.mainOnTab(3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.discovery_ranks_layout).getVisibility());
        opens(main, R.id.discovery_ranks_layout, RanksActivity.class);
        opens(main, R.id.discovery_small_class_layout, SmallClassHomeActivity.class);
        opens(main, R.id.discovery_dy_word_layout, DyWordActivity.class);
        // The translation plan (begun, per the server) shows its picture, which opens the essays of its link.
        assertEquals(5, opens(main, R.id.discovery_ad_image, MainActivity.class).getIntExtra("flag", -1));
        // The bean shop opens at the address the server gives for this student, where the server shows the student's beans.
        String url = opens(main, R.id.discovery_feature_layout, CreditActivity.class).getStringExtra("url");
        // The url must begin with the base url, shop and this student's id. Further parameters may
        // follow.
        assertTrue(url, url.startsWith(ApiServer.shared().baseUrl() + "shop?studentId=" + me.bean.getId()));
        // The \A delimiter makes a single next() return the whole page.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            // A freshly registered account must show its nickname with 0 beans.
            assertTrue(in.next().contains(me.bean.getN() + "：0 知米豆"));
        }
    }

    @Test
    public void mineTabShowsTheUserAndOpensSettingsProfileAndVip() {
        SocialSession me = SocialSession.register("mine");
        MainActivity main = SocialSession.mainOnTab(4);
        // The mine tab must show the nickname the server gave at registration.
        assertEquals(me.bean.getN(), ((TextView) main.findViewById(R.id.mineNickTv)).getText().toString());
        opens(main, R.id.mineSettingLayout, SettingActivity.class);
        opens(main, R.id.mineAvatar, PersonalAccountActivity.class);
        opens(main, R.id.mineVipLayout, VipCommodityActivity.class);
    }
}
