/*
 * Drives the lock-screen wallpaper flow from the settings screen, through the wallpaper picker,
 * into the bundled-wallpaper grid and back with a result. Robolectric does not run started
 * activities, so each next screen is built from the intent the previous one started, and the
 * grid's result is handed back to the picker by hand. The test then checks the stored preferences,
 * and checks that both the open picker and a newly built one show a preview.
 */
package cn.edu.garmero.wordsnet_d.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ui.activity.DefaultWallpaperSelectActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.LockWallpaperSelectActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockWallpaperTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, before any test builds a screen.
        ApiServer.shared();
    }

    @Test
    public void pickBundledWallpaperIsStoredAndShown() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = SettingsScreen.open();
        // The row on page 0 opens page 4, whose row starts the picker activity.
        SettingsScreen.click(settings, 0, "锁屏设置");
        SettingsScreen.click(settings, 4, "锁屏壁纸更换");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LockWallpaperSelectActivity.class.getName(), open.getComponent().getClassName());

        // The picker is built from the very intent the settings screen started, so it gets any
        // extras that were sent.
        LockWallpaperSelectActivity select = Robolectric.buildActivity(LockWallpaperSelectActivity.class, open).setup().get();
        UserTap.tap(select.findViewById(R.id.lock_wallpaper_select_text_view_select_default));
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(DefaultWallpaperSelectActivity.class.getName(), pick.intent.getComponent().getClassName());

        DefaultWallpaperSelectActivity grid = Robolectric.buildActivity(DefaultWallpaperSelectActivity.class, pick.intent).setup().get();
        GridView gridView = grid.findViewById(R.id.gv_wallpapers);
        assertEquals(DefaultWallpaperSelectActivity.WALLPAPERS.length, gridView.getAdapter().getCount());
        // Clicks the tile at position 3. The assertions below expect this to store
        // lock_screen_bg3.webp, so tile position and file number line up.
        gridView.performItemClick(gridView.getAdapter().getView(3, null, gridView), 3, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        // Robolectric does not return results to the caller by itself. Passing the request intent
        // lets it match the pending request and call the picker's onActivityResult with RESULT_OK
        // and no data.
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, null);

        assertEquals("default", UserPreferences.getLockScreenWallpaper());
        assertEquals("lock_screen_bg3.webp", UserPreferences.getDefaultWallpaperImage());
        ImageView preview = select.findViewById(R.id.lock_wallpaper_select_image_view_preview);
        assertNotNull(preview.getDrawable());
        // A fresh load of the picker shows the stored choice.
        LockWallpaperSelectActivity again = Robolectric.buildActivity(LockWallpaperSelectActivity.class).setup().get();
        assertNotNull(((ImageView) again.findViewById(R.id.lock_wallpaper_select_image_view_preview)).getDrawable());
    }
}
