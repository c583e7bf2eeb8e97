/*
 * Tests word book selection after a new account's login through BookFlow. Browsing covers the
 * catalogue's levels, a category's books and a book's introduction dialog. Choosing books covers
 * three cases: a free book handing a plan to SettingPlanActivity, a paid book's trial recorded on
 * the server, and a paid book staying locked after a failed recharge. A custom book's name is also
 * checked through WordDao.
 */
package cn.edu.garmero.wordsnet_d.book;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SettingPlanActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RechargeActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Word book selection after a new account's login. */
@RunWith(RobolectricTestRunner.class)
public class SelectBookTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** The catalogue by level and publisher, a category's books, and a book's introduction. */
    @Test
    public void browseCatalogueAndOpenIntroduction() {
        SelectBookActivity a = BookFlow.selectBookAfterLogin("browse");
        // "考研" is awaited first so that the catalogue has loaded before its texts are collected.
        BookFlow.shown(a, "考研");
        List<String> catalogue = BookFlow.texts(a.getWindow().getDecorView());
        assertTrue(catalogue.toString(), catalogue.containsAll(Arrays.asList("中学", "大学", "考研", "通用")));
        View row = BookFlow.openCategory(a, "大学", "通用", "四级", "四级核心词汇");
        // The row for "四级核心词汇" must show "18/18".
        assertTrue(BookFlow.texts(row).contains("18/18"));
        row.findViewById(R.id.bookIntroduceTv).performClick();
        // The introduction opens as a dialog, found through ShadowDialog once it shows.
        BookFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<String> intro = BookFlow.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(intro.toString(), intro.containsAll(Arrays.asList("四级核心词汇", "大学英语四级考试高频核心词汇", "选它")));
    }

    /** Choosing a free book hands a new plan for it to the plan screen. */
    @Test
    public void chooseFreeBookOpensPlanScreen() {
        Intent next = BookFlow.chooseFreeBook("free");
        assertEquals(SettingPlanActivity.class.getName(), next.getComponent().getClassName());
        // The plan for the free book arrives as the serializable extra "studyPlan".
        StudyPlan plan = (StudyPlan) next.getSerializableExtra("studyPlan");
        assertEquals(0, plan.getBookIndex());
        assertEquals(1, plan.getBookType());
        // The default -1 makes a missing "startMode" extra fail against the expected 0.
        assertEquals(0, next.getIntExtra("startMode", -1));
    }

    /** 现在试用 on the paid book starts the user's trial on the server, and the book opens for a plan. */
    @Test
    public void tryingPaidBookStartsTrial() throws Exception {
        SelectBookActivity a = BookFlow.selectBookAfterLogin("trial");
        // Clicking the paid book's row opens its dialog with the trial button.
        BookFlow.openCategory(a, "考研", "通用", "考研", "考研核心词汇").performClick();
        BookFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        BookFlow.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "现在试用").performClick();
        Intent next = BookFlow.next(a);
        // The next screen is taken first, then the toast "试用成功" is awaited.
        BookFlow.waitFor(() -> "试用成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SettingPlanActivity.class.getName(), next.getComponent().getClassName());
        // Asks the server directly with the account's token, so the trial is checked as stored
        // rather than as shown.
        java.net.URL url = new java.net.URL(ApiServer.shared().baseUrl() + "book/authority?t=" + cn.edu.garmero.wordsnet_d.data.UserPreferences.getToken());
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
            // The reply must contain "bookAuthority":3.
            assertTrue(in.next().contains("\"bookAuthority\":3"));
        }
    }

    /** The paid book shows its price; choosing it offers purchase, the payment answers unpaid, it stays locked. */
    /** A custom book is stored under its own name, brackets, percent and ampersand included. */
    @Test
    public void customBookKeepsItsName() {
        cn.edu.garmero.wordsnet_d.bean.json.CustomBook mine = new cn.edu.garmero.wordsnet_d.bean.json.CustomBook();
        // Saves a custom book directly through WordDao under id 70000001, then reads its name back
        // by the same id.
        mine.setId(70000001);
        mine.setBookname("考研[精选] 100% & more");
        mine.setEffectivewordcount(3);
        cn.edu.garmero.wordsnet_d.database.WordDao.getInstance().saveCustomBooks(Arrays.asList(mine));
        // The name read back must match the stored one exactly, including brackets, percent sign
        // and ampersand.
        assertEquals("考研[精选] 100% & more", cn.edu.garmero.wordsnet_d.database.WordDao.getInstance().getBookName(70000001));
    }

    @Test
    public void paidBookStaysLockedWhenUnpaid() {
        SelectBookActivity a = BookFlow.selectBookAfterLogin("paid");
        View row = BookFlow.openCategory(a, "考研", "通用", "考研", "考研核心词汇");
        // Before anything is clicked, the row must show the price and "可试用".
        assertTrue(BookFlow.texts(row).toString(), BookFlow.texts(row).containsAll(Arrays.asList("1200豆", "可试用")));
        row.performClick();
        BookFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(BookFlow.texts(sheet).toString(), BookFlow.texts(sheet).containsAll(Arrays.asList("1200豆", "当前拥有：0豆", "现在试用", "充值")));
        cn.edu.garmero.wordsnet_d.UserTap.tap(BookFlow.withText(sheet, "充值"));
        // Recharge is started for a result on the selection screen, so its end can be delivered
        // back below.
        org.robolectric.shadows.ShadowActivity.IntentForResult recharge = shadowOf(a).getNextStartedActivityForResult();
        RechargeActivity pay = Robolectric.buildActivity(RechargeActivity.class, recharge.intent).setup().get();
        // Recharge 600 beans with Alipay (the default): the payment stand-in answers unpaid
        android.widget.ListView amounts = pay.findViewById(R.id.list_pay_amounts);
        // The amounts load in the background, so the list is awaited before its first entry is
        // clicked.
        BookFlow.waitFor(() -> amounts.getCount() > 0);
        amounts.performItemClick(amounts.getChildAt(0), 0, 0);
        cn.edu.garmero.wordsnet_d.UserTap.tap(pay.findViewById(R.id.btn_recharge));
        // The recharge attempt ends with the toast "充值失败".
        BookFlow.waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        // Back from the recharge screen unpaid: the book still offers only trial and recharge
        shadowOf(a).receiveResult(recharge.intent, Activity.RESULT_CANCELED, null);
        // A condition that is always true still idles the main looper once, so the delivered
        // result is handled before the checks.
        BookFlow.waitFor(() -> true);
        // The same dialog must still offer only trial and recharge, with the balance unchanged at
        // 0 beans.
        assertTrue(BookFlow.texts(sheet).containsAll(Arrays.asList("1200豆", "当前拥有：0豆", "现在试用", "充值")));
        // The row must still show the price.
        assertTrue(BookFlow.texts(row).contains("1200豆"));
    }
}
