/*
 * Tests the bean wallet screens against the shared test server: redeeming codes, an unpaid
 * recharge, and the consume-record lists. The private redeem helper types a code into
 * ExchangeActivity, taps submit and waits for an exact toast. The tests use it to fund accounts
 * before checking balances through VipTestSupport.get. Record screens are checked by waiting for a
 * known row text, and the refresh test earns a bean through WealthEarnHelper while the list is
 * open. The list is then pulled down, and the test checks that the new row appears without the old
 * one being repeated.
 */
package cn.edu.garmero.wordsnet_d.vip;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.account.WealthEarnHelper;
import cn.edu.garmero.wordsnet_d.bean.enums.UserWealthEarnEnum;
import cn.edu.garmero.wordsnet_d.ui.activity.ConsumeRecordActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ExchangeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity;
import cn.edu.garmero.wordsnet_d.ui.view.XListView.XListView;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** A recharge through Alipay stays unpaid; the consume record lists the user's bean records. */
    @Test
    public void rechargeStaysUnpaidAndRecordsList() throws Exception {
        VipTestSupport.signUp("recharge");
        // Funding the account first gives a nonzero balance, so the unpaid recharge can be shown
        // to leave it unchanged.
        redeem(Robolectric.buildActivity(ExchangeActivity.class).setup().get(), "ZMWELCOME2026", "恭喜您成功兑换100知米豆");

        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ListView amounts = recharge.findViewById(R.id.list_pay_amounts);
        // The amount list fills from the server; the first amount is picked only once the adapter
        // has rows.
        VipTestSupport.await(() -> amounts.getAdapter().getCount() > 0);
        amounts.performItemClick(amounts.getChildAt(0), 0, 0);
        UserTap.tap(recharge.findViewById(R.id.btn_recharge));
        VipTestSupport.await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        // Still 100 after the failed payment: nothing was credited.
        assertTrue(VipTestSupport.get("user/zmd").contains("\"zmd\":100"));

        Activity records = Robolectric.buildActivity(ConsumeRecordActivity.class).setup().get();
        // The redemption recorded earlier appears under its code's label once the records load.
        VipTestSupport.await(() -> VipTestSupport.texts(records.getWindow().getDecorView()).toString().contains("新年兑换码"));
        List<String> texts = VipTestSupport.texts(records.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.toString().contains("新年兑换码"));
    }

    /** Pulling the income list down reloads it from the first page: a bean earned since it opened shows, and no row twice. */
    @Test
    public void refreshedIncomeListReloadsFromTheFirstPage() throws Exception {
        VipTestSupport.signUp("income");
        redeem(Robolectric.buildActivity(ExchangeActivity.class).setup().get(), "ZMWELCOME2026", "恭喜您成功兑换100知米豆");
        ConsumeRecordActivity records = Robolectric.buildActivity(ConsumeRecordActivity.class).setup().get();
        VipTestSupport.await(() -> VipTestSupport.texts(records.getWindow().getDecorView()).contains("新年兑换码"));

        AtomicBoolean earned = new AtomicBoolean();
        // The bean is earned outside the screen; the AtomicBoolean carries the callback's result
        // to the polling wait, whatever thread the callback runs on.
        WealthEarnHelper.getInstance().earnWealth(records, UserWealthEarnEnum.punch.type, false).subscribe(ok -> earned.set(true));
        VipTestSupport.await(earned::get);
        ViewPager pager = records.findViewById(R.id.vp_consume_record);
        ((XListView) pager.getChildAt(0).findViewById(R.id.balance_lv)).startRefresh();
        // The 打卡 row can only appear if the refresh fetched the list again.
        VipTestSupport.await(() -> VipTestSupport.texts(records.getWindow().getDecorView()).contains("打卡"));
        List<String> texts = VipTestSupport.texts(records.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("打卡"));
        // Exactly one redemption row shows that the reload replaced the list instead of appending
        // to it.
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "新年兑换码"));
    }

    /** A code works once: the reward is added once, a used or unknown code shows the server's refusal; the history shows the newest first. */
    @Test
    public void redeemCodeWorksOnce() throws Exception {
        VipTestSupport.signUp("redeem");
        Activity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        redeem(exchange, "ZMWELCOME2026", "恭喜您成功兑换100知米豆");
        redeem(exchange, "ZMGIFT1200", "恭喜您成功兑换1200知米豆");
        // The same code a second time must be refused.
        redeem(exchange, "ZMGIFT1200", "此兑换码已经被人捷足先登了");
        redeem(exchange, "ZMNOSUCHCODE", "不是有效兑换码，请核对后输入");
        // 100 plus 1200 makes 1300; neither refused code added anything.
        assertTrue(VipTestSupport.get("user/zmd").contains("\"zmd\":1300"));

        Activity reopened = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        // A new screen loads the history from the server rather than keeping rows from the earlier
        // screen.
        VipTestSupport.await(() -> VipTestSupport.texts(reopened.getWindow().getDecorView()).toString().contains("1200知米豆奖励"));
        List<String> texts = VipTestSupport.texts(reopened.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("兑换"));
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "恭喜你！获得了知米背单词提供的1200知米豆奖励。"));
        // The 1200 reward was redeemed after the 100 one, so a lower index proves the newest is
        // listed first.
        assertTrue(texts.toString(), texts.indexOf("恭喜你！获得了知米背单词提供的1200知米豆奖励。") < texts.indexOf("恭喜你！获得了知米背单词提供的100知米豆奖励。"));
    }

    private static void redeem(Activity exchange, String code, String expectedToast) throws Exception {
        // Clearing the toasts makes sure the wait below needs a new toast, not one left by an
        // earlier step.
        ShadowToast.reset();
        ((EditText) exchange.findViewById(R.id.et1)).setText(code);
        UserTap.tap(exchange.findViewById(R.id.submit));
        VipTestSupport.await(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }
}
