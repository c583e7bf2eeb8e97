package cn.edu.garmero.wordsnet_d.social;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void discoveryTabShowsEntriesThatOpenTheirScreens() {
        SocialSession.register("disc");
        MainActivity main = SocialSession.mainOnTab(3);
        System.out.println("DISCOVERY: " + SocialSession.allText(main));
        main.findViewById(R.id.discovery_ranks_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(RanksActivity.class.getName(), next.getComponent().getClassName());
    }
}
