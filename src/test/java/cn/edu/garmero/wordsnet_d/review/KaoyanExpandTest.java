package cn.edu.garmero.wordsnet_d.review;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.enums.VipStatus;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MoreStudyActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.review.KaoyanExpandActivity;
import cn.edu.garmero.wordsnet_d.ui.view.ReviewItemView;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.review.ReviewFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The kaoyan-expand review, opened from the more-study screen, is behind the VIP state the server decides. */
@RunWith(RobolectricTestRunner.class)
public class KaoyanExpandTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    /**
     * The expand range counts words changed since 8:00 local time (DateUtil.getEightAmDayRange), and a change is stamped
     * in local seconds (DateUtil.getCurrentEpochSeconds adds the zone's offset): at GMT+8 a change made now counts at any hour.
     */
    @Before
    public void atGmtPlus8() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+8"));
    }

    private static Activity openExpand() {
        learnUnknown(45, 49, 51);
        Activity more = Robolectric.buildActivity(MoreStudyActivity.class).setup().get();
        ReviewItemView row = more.findViewById(R.id.moreStudyKaoYanExpand);
        waitFor(() -> allText(more).contains("考研拓展(3)"), () -> allText(more));
        Intent intent = clickOpens(more, row);
        assertEquals(KaoyanExpandActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(KaoyanExpandActivity.class, intent).setup().get();
    }

    /**
     * A new user gets the free trial the app asks for (KaoyanExpandEssay.onTrialAvailable); once
     * the user's VIP has run out (here: a zero-day grant, so no trial is left) the content stays locked.
     */
    @Test
    public void lockedWhenTheVipHasRunOut() throws Exception {
        String loginId = loginWithBook("kynovip", 2);
        ApiServer.shared().grantVip(loginId, 18, 0);
        waitFor(() -> {
            VipManager.getInstance().refresh();
            return VipManager.getInstance().getVip2(18).getStatus() == VipStatus.VIP_TIMEOUT;
        });
        Activity expand = openExpand();
        waitFor(() -> allText(expand).contains("考研拓展为VIP专属内容"), () -> allText(expand));
        assertFalse(allText(expand).contains("释义"));
    }

    @Test
    public void openAfterTheServerGrantsVip() throws Exception {
        String loginId = loginWithBook("kyvip", 2);
        ApiServer.shared().grantVip(loginId, 18, 30);
        waitFor(() -> {
            VipManager.getInstance().refresh();
            return VipManager.getInstance().getVip2(18).isVipActive();
        });
        Activity expand = openExpand();
        waitFor(() -> allText(expand).contains("释义") || allText(expand).contains("暂无考研拓展内容"));
        assertFalse(allText(expand).contains("考研拓展为VIP专属内容"));
        assertTrue(allText(expand), allText(expand).contains("释义"));
    }
}
