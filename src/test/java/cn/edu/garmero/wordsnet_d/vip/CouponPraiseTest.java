/*
 * Checks the coupon list and the praise reward against the shared test server, one freshly
 * signed-up account per test. Each test drives a real screen under Robolectric and waits with
 * VipTestSupport.await or settle for the asynchronous loads to reach the main looper. It then
 * checks what is on screen and reads the account's state back from the server. The server's clock
 * for an account is moved with passDays to expire coupons, and the praise test runs the same
 * screen twice to prove the reward is given only once.
 */
package cn.edu.garmero.wordsnet_d.vip;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ScreenTestSupport;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.CouponListActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.GivePraiseActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponPraiseTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Touching the shared server before any test makes it available to every test; since the
        // instance is shared, each test signs up its own account instead of relying on a clean
        // server.
        ApiServer.shared();
    }

    /** Ten days after sign-up the 7-day coupon shows as expired beside the 30-day one, still valid, whose 去使用 opens its VIP product. */
    @Test
    public void couponListShowsValidAndExpired() throws Exception {
        // signUp makes the login id unique with System.nanoTime, so running this test again never
        // meets an account left by an earlier run.
        String login = VipTestSupport.signUp("coupon");
        // Ten days is past the 7-day coupon's life but within the 30-day one's, so exactly one row
        // should turn expired.
        ApiServer.shared().passDays(login, 10);
        Activity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        // The list fills asynchronously; waiting for the title text keeps the row count below from
        // reading an empty RecyclerView.
        VipTestSupport.await(() -> VipTestSupport.texts(coupons.getWindow().getDecorView()).toString().contains("会员优惠券"));
        androidx.recyclerview.widget.RecyclerView list = coupons.findViewById(R.id.couponRecyclerView);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = VipTestSupport.texts(list.getChildAt(i));
            // A row counts as valid when it shows the coupon title; the two asserts that follow
            // require a valid row to show both the use button and the countdown, and an expired
            // row neither, with the row's texts as the failure message.
            boolean valid = row.contains("会员优惠券");
            assertEquals(row.toString(), valid, row.contains("去使用"));
            assertEquals(row.toString(), valid, row.toString().contains("距离失效"));
            // Only the valid row is clicked, so the next started activity can only come from the
            // 30-day coupon.
            if (valid) list.getChildAt(i).findViewById(R.id.btn_to_use).performClick();
        }
        Intent next = shadowOf(coupons).getNextStartedActivity();
        assertEquals(cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing productId extra fail the check instead of passing as 0.
        assertEquals(201, next.getIntExtra("productId", -1));
    }

    /** A reload that finds no coupons, after some were shown, leaves none of the old ones on screen. */
    @Test
    public void emptyReloadClearsTheList() throws Exception {
        VipTestSupport.signUp("couponempty");
        // Typed as CouponListActivity rather than Activity so its view model can be reached.
        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        VipTestSupport.await(() -> VipTestSupport.texts(coupons.getWindow().getDecorView()).toString().contains("会员优惠券"));
        // Pushing an empty list into the coupons LiveData stands in for a reload that found
        // nothing, without another server call.
        coupons.getViewModel().getCoupons().setValue(java.util.Collections.emptyList());
        // settle idles the looper for about a second so the list observer redraws before the texts
        // are read.
        VipTestSupport.settle();
        assertFalse(VipTestSupport.texts(coupons.getWindow().getDecorView()).toString().contains("会员优惠券"));
    }

    /** Back from the market, the praise reward is granted and shown; a second request adds nothing. */
    @Test
    public void givePraiseRewardsOnce() throws Exception {
        VipTestSupport.signUp("praise");
        // The praise flow leaves for a market app and comes back, so one has to be installed in
        // the test environment.
        ScreenTestSupport.installMarket();
        // What the home screen's popup check stores before it offers this screen.
        UserPreferences.setGivePraiseBean(AppContainer.getInstance().api.getGivePraise(UserPreferences.getToken(), 1, true).blockingFirst().getData());
        // Two rounds on fresh screens: the first must pay the reward, the second must add nothing.
        for (int round = 0; round < 2; round++) {
            GivePraiseActivity praise = Robolectric.buildActivity(GivePraiseActivity.class).setup().get();
            android.widget.ImageView pic = praise.findViewById(R.id.givePraiseImg);
            // The praise picture loads asynchronously; the instanceof check only makes sense once
            // a drawable is set.
            VipTestSupport.await(() -> pic.getDrawable() != null);
            assertTrue(pic.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); // the server's praise picture
            UserTap.tap(praise.findViewById(R.id.toGivePraise));
            // Real time passes between leaving for the market and returning, and settle then runs
            // whatever the tap queued.
            Thread.sleep(1300);
            VipTestSupport.settle();
            // Giving the window focus again is how the return from the market is simulated.
            praise.onWindowFocusChanged(true);
            if (round == 0) {
                VipTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                assertTrue(VipTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("感谢你的帮助，100积分豆已入账"));
                ShadowDialog.getLatestDialog().dismiss();
            } else {
                // The second round only lets pending work run; the balance check after the loop is
                // what proves no second reward.
                VipTestSupport.settle();
            }
        }
        // One reward of 100 leaves the new account at exactly 100; a second grant would show 200.
        assertTrue(VipTestSupport.get("user/zmd").contains("\"zmd\":100"));
        // The same praise query as the one stored before the loop now reports the reward as
        // received.
        assertTrue(VipTestSupport.get("praise?type=1&isAndroid=true").contains("\"isReceive\":true"));
    }
}
