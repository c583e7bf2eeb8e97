/*
 * Checks the clock-in completion card against days stored on the local server. The helper
 * registers a user, records a clock-in for the previous day directly through the app's API,
 * refreshes the punch info and syncs the punch date. It then builds PunchOutCompleteActivity with
 * key_earn_zmd set. One test expects the card's text to show two days, and the other taps the
 * share button and checks the toast it produces.
 */
package cn.edu.garmero.wordsnet_d.social;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.account.PunchManager;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PunchOutCompleteActivity;
import cn.edu.garmero.wordsnet_d.util.EmptyObserver;
import cn.edu.garmero.wordsnet_d.util.PunchUtil;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PunchTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    /** A user who clocked in yesterday (stored on the server) clocks in today, as the rest screen's ClockInViewModel does. */
    private static PunchOutCompleteActivity clockInAndComplete() {
        SocialSession me = SocialSession.register("punch");
        // Yesterday is formatted with a two-digit year as yyMMdd and today with a four-digit year
        // as yyyyMMdd, both from the device clock. 86,400,000 ms is one day.
        String yesterday = new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis() - 86_400_000L));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The server must answer "success":true, or the checks below would run without yesterday's
        // record.
        assertTrue(AppContainer.getInstance().api.punch(me.bean.getT(), yesterday + "T0000", today, 0).blockingFirst().contains("\"success\":true"));
        // EmptyObserver ignores the refresh result, and idling lets the refresh finish before the
        // date sync.
        PunchManager.getInstance().refreshPunchInfo().subscribe(new EmptyObserver<>());
        SocialSession.idle();
        PunchUtil.syncPunchDate(-1);
        SocialSession.idle();
        Intent intent = new Intent().putExtra("key_earn_zmd", true);
        PunchOutCompleteActivity done = Robolectric.buildActivity(PunchOutCompleteActivity.class, intent).setup().get();
        SocialSession.idle();
        return done;
    }

    @Test
    public void clockInShowsServerDaysOnTheCompletionCard() {
        PunchOutCompleteActivity done = clockInAndComplete();
        String shown = SocialSession.allText(done);
        assertTrue(shown, shown.contains("2天"));
    }

    @Test
    public void sharingTheCardReportsTheStandInsAnswer() {
        PunchOutCompleteActivity done = clockInAndComplete();
        UserTap.tap(done.findViewById(R.id.punchCompleteShareWechat));
        SocialSession.idle();
        assertEquals("安装微信客户端后才能分享哦", ShadowToast.getTextOfLatestToast());
    }
}
