/*
 * Builds BookIntroduceActivity directly from an Intent after a fresh account's login. It checks
 * that the book's title and price load from the server by id, and that the recharge button starts
 * RechargeActivity.
 */
package cn.edu.garmero.wordsnet_d.book;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.BookIntroduceActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The activity form of the book introduction, opened from its Intent after login. */
@RunWith(RobolectricTestRunner.class)
public class BookIntroduceActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** A paid book that may be tried: loaded from the server by id, with the try and recharge buttons. */
    @Test
    public void paidBookLoadsFromServerAndOffersTrialAndRecharge() {
        // Logging in first gives the account whose balance, 0 beans, is shown.
        SelectBookActivity select = BookFlow.selectBookAfterLogin("intro");
        // Grants the CAN_TRY authority. It is passed as JSON through the app's own Gson, which is
        // how the activity reads the "authority" extra.
        UserBookAuthority canTry = new UserBookAuthority(UserBookAuthority.Authority.CAN_TRY.getValue(), null);
        Intent intent = new Intent(select, BookIntroduceActivity.class)
                .putExtra("bookId", 4)
                .putExtra("bookType", 1)
                .putExtra("authority", AppContainer.getInstance().gson.toJson(canTry));
        BookIntroduceActivity a = Robolectric.buildActivity(BookIntroduceActivity.class, intent).setup().get();
        // The title "考研核心词汇" is awaited because it arrives from the server, not from the Intent.
        BookFlow.shown(a, "考研核心词汇");
        List<String> shown = BookFlow.texts(a.getWindow().getDecorView());
        // The price, balance, try button and recharge button must all be shown.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("1200豆", "当前拥有：0豆", "现在试用", "充值")));
        cn.edu.garmero.wordsnet_d.UserTap.tap(BookFlow.shown(a, "充值"));
        // The recharge button must start RechargeActivity.
        assertEquals(RechargeActivity.class.getName(), BookFlow.next(a).getComponent().getClassName());
    }
}
