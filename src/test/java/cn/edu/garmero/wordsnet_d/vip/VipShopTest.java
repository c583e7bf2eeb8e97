/*
 * Exercises the VIP shop screen and its price-sheet dialog against the shared test server, each
 * test with a fresh account. Every test opens VipCommodityActivity with the buyVip and productId
 * extras and waits, through VipTestSupport.await, for the latest Robolectric dialog to become the
 * price sheet. Amounts are then checked three ways: on the sheet's texts, in the server's last
 * order amount, and in the account's bean balance and bought list. The bean test first redeems a
 * code on ExchangeActivity to fund the account, then opens the shop a second time to see the price
 * after a first purchase.
 */
package cn.edu.garmero.wordsnet_d.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.enums.ContentType;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ExchangeActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipShopTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** As MainActivity opens it for an essay VIP: the list and the price sheet come from the server. */
    @Test
    public void shopShowsServerCommoditiesAndPrices() throws Exception {
        VipTestSupport.signUp("shop");
        // The extras mirror what MainActivity sends: the content type to buy, and -1 for
        // productId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCommodityActivity.class);
        intent.putExtra("buyVip", ContentType.CET4_ESSAY.getCode());
        intent.putExtra("productId", -1);
        Activity activity = Robolectric.buildActivity(VipCommodityActivity.class, intent).setup().get();
        // The sheet is a dialog that opens after the commodities load, so the wait checks that the
        // latest dialog is showing and already lists the 月卡 row.
        VipTestSupport.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && VipTestSupport.texts(d.getWindow().getDecorView()).toString().contains("月卡");
        });
        List<String> list = VipTestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(list.toString(), list.contains("解锁四级、六级阅读文章"));
        List<String> sheet = VipTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A new account has no beans, so the sheet asks to pay the 800豆 price in money instead.
        assertTrue(sheet.toString(), sheet.contains("月卡") && sheet.contains("800豆") && sheet.contains("知米豆不足，需支付8元"));
    }

    /**
     * Paying the price sheet by Alipay with the new user's coupon: the order is priced as the sheet says (first-purchase
     * price less the coupon), Alipay answers unpaid, the app says so and nothing is bought.
     */
    @Test
    public void buyingVipStaysUnpaid() throws Exception {
        // The login id is kept to ask the server for this account's last order amount.
        String login = VipTestSupport.signUp("buy");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCommodityActivity.class);
        intent.putExtra("buyVip", ContentType.Mnemonic.getCode());
        intent.putExtra("productId", -1);
        Robolectric.buildActivity(VipCommodityActivity.class, intent).setup();
        // Waiting for the pay button to exist, not just for any dialog, makes sure the click lands
        // on the price sheet.
        VipTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.vipCommodityDetailAlipayBtn) != null);
        List<String> sheet = VipTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The sheet's text is the expected arithmetic: a first-purchase price of 12 less the
        // coupon's 2 leaves 10.
        assertTrue(sheet.toString(), sheet.contains("使用优惠券抵扣2元，仍需支付10元"));
        ShadowDialog.getLatestDialog().findViewById(R.id.vipCommodityDetailAlipayBtn).performClick();
        VipTestSupport.await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        // The order the server recorded carries the 10 shown on the sheet; the 0.001 delta is the
        // tolerance for comparing doubles.
        assertEquals(10.0, ApiServer.shared().lastOrderAmount(login), 0.001);
        // An unpaid order must leave the bought list empty.
        assertTrue(VipTestSupport.get("user/bought").contains("\"boughtAll\":[]"));
    }

    /**
     * With beans enough for the sheet's first-purchase price, the bean button opens the VIP and charges that price; after
     * it, the 月卡 row shows its full price, as the sheet's hint charges it.
     */
    @Test
    public void openingWithBeansChargesTheShownPrice() throws Exception {
        VipTestSupport.signUp("beans");
        Activity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        ((EditText) exchange.findViewById(R.id.et1)).setText("ZMGIFT1200");
        exchange.findViewById(R.id.submit).performClick();
        // Redeeming 1200 beans funds the account before the shop opens, so the sheet can offer
        // opening with beans.
        VipTestSupport.await(() -> "恭喜您成功兑换1200知米豆".equals(ShadowToast.getTextOfLatestToast()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCommodityActivity.class);
        intent.putExtra("buyVip", ContentType.Mnemonic.getCode());
        intent.putExtra("productId", -1);
        Robolectric.buildActivity(VipCommodityActivity.class, intent).setup();
        // The open-with-beans button is waited on until it is visible, not merely inflated, before
        // it is clicked.
        VipTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.vipCommodityDetailOpenBtn) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.vipCommodityDetailOpenBtn).getVisibility() == android.view.View.VISIBLE);
        ShadowDialog.getLatestDialog().findViewById(R.id.vipCommodityDetailOpenBtn).performClick();
        // A failed request counts as not yet done and is polled again; a balance of 0 from 1200
        // shows that exactly 1200 beans were charged.
        VipTestSupport.await(() -> {
            try {
                return VipTestSupport.get("user/zmd").contains("\"zmd\":0");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(VipTestSupport.get("user/bought").contains("\"productId\":201"));
        // The first sheet is remembered so the wait below only accepts the dialog from the
        // reopened shop.
        Dialog first = ShadowDialog.getLatestDialog();
        // The same intent reopens the shop as a returning buyer.
        Robolectric.buildActivity(VipCommodityActivity.class, intent).setup();
        VipTestSupport.await(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() != null
                && VipTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("月卡"));
        List<String> sheet = VipTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // After the first purchase the row shows its full 1800豆 with no zero-discount label, and
        // the hint charges 18 less the coupon's 2, leaving 16.
        assertTrue(sheet.toString(), sheet.contains("1800豆") && !sheet.contains("0.00折") && sheet.contains("使用优惠券抵扣2元，仍需支付16元"));
    }
}
