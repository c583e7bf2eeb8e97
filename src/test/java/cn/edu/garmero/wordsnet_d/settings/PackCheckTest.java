/*
 * Checks that both ways of refreshing the resource packs replace the cached UK voice list with a
 * new object: the update button on the pack screen, and an UpdateResourceWorker run through
 * WorkManager. The test first waits for the list to load at all, then compares references, so only
 * a fresh load passes and an equal list does not. A single deadline governs every wait: 40 seconds
 * for the first load and the button, and 40 more for the worker.
 */
package cn.edu.garmero.wordsnet_d.settings;

import android.app.Application;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dalvelix.pyrus.lib.packdoanload.service.DownloadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.ResourceManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PackManageActivity;
import cn.edu.garmero.wordsnet_d.works.UpdateResourceWorker;
import server.ApiServer;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The resource packs' update checks ask the server for the pack list again. */
@RunWith(RobolectricTestRunner.class)
public class PackCheckTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    /** The pack screen's "check for updates" and the background resource work each load the list anew. */
    @Test
    public void packChecksLoadTheListFromTheServerAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VoicePackTest.wifiComesUp(app);
        SettingsScreen.initWorkManager();
        ResourceManager resources = ResourceManager.getInstance();
        // The first loop gives up after 40 seconds, and each pass idles the main looper for about
        // a second.
        long end = System.currentTimeMillis() + 40_000;
        while (resources.getUkVoices() == null) {
            assertTrue("no pack list", System.currentTimeMillis() < end);
            SettingsScreen.idle();
        }
        List<?> loaded = resources.getUkVoices();

        // The download service the pack screen binds (Robolectric hands out only the binder it was given).
        Intent bind = new Intent(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(DownloadService.class, bind).create().get().onBind(bind));
        PackManageActivity packs = Robolectric.buildActivity(PackManageActivity.class).setup().get();
        packs.findViewById(R.id.updateResource).performClick();
        VoicePackTest.awaitToast("资源包信息已更新");
        List<?> checked = resources.getUkVoices();
        // This compares identity, not equality: the same server data gives an equal list, so only
        // a new list object shows that the check reloaded it.
        assertNotSame(loaded, checked);

        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(UpdateResourceWorker.class));
        while (resources.getUkVoices() == checked) {
            // The limit is the shared end plus 40 seconds, which is up to 80 seconds from the
            // start of the test.
            assertTrue("the resource work did not load the list", System.currentTimeMillis() < end + 40_000);
            SettingsScreen.idle();
        }
    }
}
