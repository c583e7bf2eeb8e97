package cn.edu.garmero.wordsnet_d;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.WelcomeActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user sees the privacy dialog; accepting it leads on to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void newUserAcceptsPrivacyAndReachesLogin() throws Exception {
        // As androidx.startup's InitializationProvider does on a device; Robolectric starts no providers.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.pp_a).performClick();
        // The permission prompts that follow are each answered by leaving them; then the splash
        // waits for the app's start-up work (background threads) before it routes on.
        Intent next = null;
        long end = System.currentTimeMillis() + 40_000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()) ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            next = shadowOf(welcome).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }
}
