package cn.edu.garmero.wordsnet_d.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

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
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.essay.viewmodel.EssayVipViewModel;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCommodityActivity.class);
        intent.putExtra("buyVip", ContentType.CET4_ESSAY.getCode());
        intent.putExtra("productId", -1);
        Activity activity = Robolectric.buildActivity(VipCommodityActivity.class, intent).setup().get();
        VipTestSupport.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && VipTestSupport.texts(d.getWindow().getDecorView()).toString().contains("月卡");
        });
        List<String> list = VipTestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(list.toString(), list.contains("解锁四级、六级阅读文章"));
        List<String> sheet = VipTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(sheet.toString(), sheet.contains("月卡") && sheet.contains("800豆") && sheet.contains("知米豆不足，需支付8元"));
    }

    /** Paying the price sheet by Alipay: the order is made, Alipay answers unpaid, the app says so and no VIP opens. */
    @Test
    public void buyingVipStaysUnpaid() throws Exception {
        VipTestSupport.signUp("buy");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCommodityActivity.class);
        intent.putExtra("buyVip", ContentType.CET4_ESSAY.getCode());
        intent.putExtra("productId", -1);
        Robolectric.buildActivity(VipCommodityActivity.class, intent).setup();
        VipTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.vipCommodityDetailAlipayBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.vipCommodityDetailAlipayBtn).performClick();
        VipTestSupport.await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        VipManager.reset();
        assertTrue(VipManager.getInstance().fetchAll().blockingFirst());
        assertFalse(VipManager.getInstance().getVip(ContentType.CET4_ESSAY.getCode()).isVipActive());
        assertTrue(EssayVipViewModel.isNotVip());
    }
}
