/*
 * A single test publishes a newer app version, with release notes, on the shared server. It opens
 * settings through SettingsScreen, clicks 关于 and builds the About page from the recorded intent.
 * It then waits up to 40 s for an update dialog that carries those notes and the 去更新 button. A
 * freshly opened settings screen must then show "new" under 关于. The private texts() helper
 * flattens a view tree's texts so these checks can search it.
 */
package cn.edu.garmero.wordsnet_d.settings;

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
import org.robolectric.shadows.ShadowDialog;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ui.activity.AboutUsActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer app version on the server: the About page offers it in the update dialog, and settings mark 关于 "new". */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndTheBadge() throws Exception {
        // The release is registered before any screen opens, so both the About page's check and
        // the later settings badge see it.
        ApiServer.shared().releaseAppVersion(460, "新版本：复习更快");
        SettingActivity settings = SettingsScreen.open();
        SettingsScreen.click(settings, 0, "关于");
        // Robolectric only records the started activity, so the test builds the About page itself
        // from that intent.
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity aboutPage = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertTrue(texts(aboutPage.getWindow().getDecorView()).contains("版本 5.1.9"));
        long end = System.currentTimeMillis() + 40_000;
        // The latest dialog may be null or an earlier dialog, so the loop waits until one carries
        // the release notes.
        while (ShadowDialog.getLatestDialog() == null || !texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新版本：复习更快")) {
            assertTrue("no update dialog", System.currentTimeMillis() < end);
            SettingsScreen.idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("去更新"));

        // A new settings screen is opened so the badge is read after the About page's check has
        // run.
        View row = SettingsScreen.row(SettingsScreen.open(), 0, "关于");
        assertEquals("new", ((TextView) row.findViewById(R.id.settings_item_subtitle)).getText().toString());
    }

    /**
     * Walks the tree depth-first and joins each TextView's text followed by a newline; contains()
     * on the result then matches any single text or part of one.
     */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
