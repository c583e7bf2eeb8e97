package cn.edu.garmero.wordsnet_d.social;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.VipCommodityActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.DyWordActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalAccountActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassHomeActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    private static void opens(MainActivity main, int viewId, Class<?> screen) {
        View v = main.findViewById(viewId);
        assertNotNull(screen.getSimpleName(), v);
        v.performClick();
        SocialSession.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void discoveryTabShowsEntriesThatOpenTheirScreens() {
        SocialSession.register("disc");
        SocialSession.networkUp();
        MainActivity main = SocialSession.mainOnTab(3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.discovery_ranks_layout).getVisibility());
        opens(main, R.id.discovery_ranks_layout, RanksActivity.class);
        opens(main, R.id.discovery_small_class_layout, SmallClassHomeActivity.class);
        opens(main, R.id.discovery_dy_word_layout, DyWordActivity.class);
    }

    @Test
    public void mineTabShowsTheUserAndOpensSettingsProfileAndVip() {
        SocialSession me = SocialSession.register("mine");
        MainActivity main = SocialSession.mainOnTab(4);
        assertEquals(me.bean.getN(), ((TextView) main.findViewById(R.id.mineNickTv)).getText().toString());
        opens(main, R.id.mineSettingLayout, SettingActivity.class);
        opens(main, R.id.mineAvatar, PersonalAccountActivity.class);
        opens(main, R.id.mineVipLayout, VipCommodityActivity.class);
    }
}
