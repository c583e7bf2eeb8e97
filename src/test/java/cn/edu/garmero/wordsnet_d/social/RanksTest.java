/*
 * Robolectric tests of the ranks screen. Each test registers fresh accounts through SocialSession,
 * stores clock-in days or a school id, builds RanksActivity and runs its looper with
 * SocialSession.idle before it checks what the board shows. Every registration clears local data
 * and saves the new account as the logged-in user, so the account registered last is the one
 * viewing the board. The three tests cover the order of the check-in board with the no-school
 * dialog, the tab that moves the pager, and paging through the list footer.
 */
package cn.edu.garmero.wordsnet_d.social;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.shadows.ShadowDialog;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ui.activity.AddSchoolActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.LoadMoreFooterView;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RanksTest {
    @BeforeClass
    public static void server() throws Exception {
        // Obtained once before any test so the server the app's api calls reach exists before the
        // first account is registered.
        ApiServer.shared();
    }

    private static String day(int back) {
        // Subtracts whole days of 86,400,000 ms from now and formats the result as yyyyMMdd, so
        // back = 1 gives yesterday. The L suffix keeps the product in long arithmetic.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - back * 86_400_000L));
    }

    /** Clock-in days stored for the session's user, as PunchManager.punch sends them. */
    private static void punch(SocialSession s, int back) {
        // The punched day is day(back) with its first two digits cut, giving yyMMdd, followed by
        // "T0000". The third argument is today as yyyyMMdd. blockingFirst waits for the reply, so
        // the day is stored before the next step runs.
        String reply = AppContainer.getInstance().api.punch(s.bean.getT(), day(back).substring(2) + "T0000", day(0), 0).blockingFirst();
        // The reply doubles as the assertion message, so a failure shows what the server answered.
        assertTrue(reply, reply.contains("\"success\":true"));
    }

    @Test
    public void checkInBoardListsUsersByStoredDays() {
        // rtwo stores two days (yesterday and today) and rone only today, so rtwo must rank above
        // rone. rview is registered last and is therefore the logged-in viewer.
        SocialSession two = SocialSession.register("rtwo");
        punch(two, 1);
        punch(two, 0);
        SocialSession one = SocialSession.register("rone");
        punch(one, 0);
        SocialSession.register("rview");

        RanksActivity ranks = Robolectric.buildActivity(RanksActivity.class).setup().get();
        SocialSession.idle();
        String shown = SocialSession.allText(ranks);
        // Positions of both nicknames in the joined visible text: rtwo must be present and come
        // before rone.
        int a = shown.indexOf(two.bean.getN()), b = shown.indexOf(one.bean.getN());
        assertTrue(shown, a >= 0 && b > a);

        // The user has no school yet: the dialog's button opens the school picker.
        UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_determine));
        // Tapping btn_determine on the latest dialog must start AddSchoolActivity for a result.
        assertEquals(AddSchoolActivity.class.getName(), shadowOf(ranks).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** With a school, no dialog covers the board; the 经验榜 tab shows the experience board. */
    @Test
    public void expTabShowsExperienceBoard() {
        SocialSession.register("rexp");
        // The school id is set after registration because register clears local data.
        UserPreferences.setSchoolId(1);
        RanksActivity ranks = Robolectric.buildActivity(RanksActivity.class).setup().get();
        SocialSession.idle();
        UserTap.tap(ranks.findViewById(R.id.ranks_friends_secondary_ranks));
        SocialSession.idle();
        assertEquals(1, ((ViewPager) ranks.findViewById(R.id.vp_ranks_list)).getCurrentItem());
    }

    /** Below the first ten rows, a tap on the footer (上拉查看更多) loads the next rows of the board. */
    @Test
    public void footerTapLoadsNextRows() {
        // Fourteen accounts punching today, plus the viewer, give more rows than the first ten, so
        // a further page exists to load.
        for (int i = 0; i < 14; i++) punch(SocialSession.register("rpage" + i), 0);
        SocialSession.register("rpageview");
        UserPreferences.setSchoolId(1);
        RanksActivity ranks = Robolectric.buildActivity(RanksActivity.class).setup().get();
        SocialSession.idle();
        ListView board = ranks.findViewById(R.id.listview_classmate);
        // Scrolling to the last position makes the list lay out its footer as the last visible
        // child.
        board.setSelection(board.getCount() - 1);
        SocialSession.idle();
        int rows = board.getCount();
        // After the scroll, the footer is taken to be the last child the list draws.
        LoadMoreFooterView footer = (LoadMoreFooterView) board.getChildAt(board.getChildCount() - 1);
        UserTap.tap(footer);
        SocialSession.idle();
        // A second idle gives the reply roughly another 0.6 s of real time (30 rounds of 20 ms
        // sleep) before the row counts are compared.
        SocialSession.idle();
        assertTrue(board.getCount() + " rows, before the tap " + rows, board.getCount() > rows);
    }
}
