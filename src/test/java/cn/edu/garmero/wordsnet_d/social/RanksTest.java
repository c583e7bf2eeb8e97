package cn.edu.garmero.wordsnet_d.social;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import server.ApiServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RanksTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    private static String day(int back) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - back * 86_400_000L));
    }

    /** Clock-in days stored for the session's user, as PunchManager.punch sends them. */
    private static void punch(SocialSession s, int back) {
        String reply = AppContainer.getInstance().api.punch(s.bean.getT(), day(back).substring(2) + "T0000", day(0), 0).blockingFirst();
        assertTrue(reply, reply.contains("\"success\":true"));
    }

    @Test
    public void checkInBoardListsUsersByStoredDays() {
        SocialSession two = SocialSession.register("rtwo");
        punch(two, 1);
        punch(two, 0);
        SocialSession one = SocialSession.register("rone");
        punch(one, 0);
        SocialSession.register("rview");

        RanksActivity ranks = Robolectric.buildActivity(RanksActivity.class).setup().get();
        SocialSession.idle();
        String shown = SocialSession.allText(ranks);
        int a = shown.indexOf(two.bean.getN()), b = shown.indexOf(one.bean.getN());
        assertTrue(shown, a >= 0 && b > a);
    }
}
