/*
 * Follows the reading VIP's free trial through the shop against the shared test server: opening
 * it, refusing a second one, and expiring it. The shop is opened and waited for by openShop.
 * Buttons are pressed by visible text through click, which first narrows the search to the reading
 * VIP's row with row and then searches depth-first with find. VIP state is read through
 * EssayVipViewModel.isNotVip. Expiry is simulated by moving the account's server clock with
 * passDays and resetting VipManager before the shop is opened again.
 */
package cn.edu.garmero.wordsnet_d.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayVipViewModel;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipTrialTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** The shop's trial for the reading VIP opens the essays once; a second trial is refused; after its days it locks again. */
    @Test
    public void trialOpensOnceThenExpires() throws Exception {
        // The login id is kept so the server's clock can be moved for this account later.
        String login = VipTestSupport.signUp("trial");
        Activity shop = openShop();
        assertTrue(EssayVipViewModel.isNotVip());
        click(shop.getWindow().getDecorView(), "试用");
        VipTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        // The confirm dialog holds no commodity row, so click falls back to searching the whole
        // dialog.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认开通");
        VipTestSupport.await(() -> "四六级阅读会员功能试用已开通".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("四六级阅读会员功能试用已开通", ShadowToast.getTextOfLatestToast());
        assertFalse(EssayVipViewModel.isNotVip());

        // A second trial asked for directly through VipManager must come back false and show the
        // refusal toast.
        assertFalse(VipManager.getInstance().tryFreeVip(true, Arrays.asList(16, 17), "四六级阅读会员").blockingFirst());
        VipTestSupport.await(() -> "你已经试用过或者已经开通该功能".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("你已经试用过或者已经开通该功能", ShadowToast.getTextOfLatestToast());

        // Four days later the trial is over; VipManager is reset, as signUp does, before the shop
        // opens again.
        ApiServer.shared().passDays(login, 4);
        VipManager.reset();
        Activity again = openShop();
        assertTrue(EssayVipViewModel.isNotVip());
        // An expired trial shows the renew label in the row.
        assertTrue(VipTestSupport.texts(again.getWindow().getDecorView()).contains("续费"));
    }

    /**
     * No extras are passed, so the shop opens without a preset product; the wait ends once the
     * reading VIP row is drawn.
     */
    private static Activity openShop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCommodityActivity.class);
        Activity shop = Robolectric.buildActivity(VipCommodityActivity.class, intent).setup().get();
        VipTestSupport.await(() -> VipTestSupport.texts(shop.getWindow().getDecorView()).contains("解锁四级、六级阅读文章"));
        return shop;
    }

    /** Clicks the visible TextView with this text, in the reading VIP's row when there are rows. */
    private static void click(View root, String text) {
        // With no matching row, the search covers the whole tree from root.
        View row = row(root);
        View v = find(row != null ? row : root, text);
        // A missing button fails with every text on screen, which shows what was there instead.
        if (v == null) throw new AssertionError("no " + text + " in " + VipTestSupport.texts(root));
        v.performClick();
    }

    /**
     * Depth-first search for the first RecyclerView child whose texts include the reading VIP
     * line; a RecyclerView without such a child yields null, and the search goes on with its
     * siblings.
     */
    private static View row(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) if (VipTestSupport.texts(g.getChildAt(i)).contains("解锁四级、六级阅读文章")) return g.getChildAt(i);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE, whether invisible or gone, hides its whole subtree from the
        // search.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters of any CharSequence, so a styled text still
        // matches a plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
