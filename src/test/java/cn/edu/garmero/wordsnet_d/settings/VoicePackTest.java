/*
 * Tests the voice resource packs and their download client against the local server. The first
 * test opens the pack screen from settings and downloads the first US pack through DownloadService
 * until its row shows the check icon and a word plays. It then sees the second pack fail. The
 * other two tests drive DownloadClient directly: one with a binder that always reports a dead
 * service, and one with two listeners of which one is removed. wifiComesUp and awaitToast are also
 * used by other test classes, and download() relies on the service field set earlier in the same
 * test.
 */
package cn.edu.garmero.wordsnet_d.settings;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvelix.pyrus.lib.packdoanload.service.DownloadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.PackManageActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import cn.edu.garmero.wordsnet_d.util.PlayerManager;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoicePackTest {
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    /**
     * The controller of the DownloadService whose binder was registered, so download() can hand
     * the start intent to that same instance. A test that does not set it cannot use download().
     */
    private ServiceController<DownloadService> service;

    @Test
    public void voicePackDownloadsUnzipsAndPlaysAndMissingPackFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        wifiComesUp(app);
        SettingActivity settings = SettingsScreen.open();
        // The download service the screen binds (Robolectric hands out only the binder it was given last).
        Intent bind = new Intent(app, DownloadService.class);
        service = Robolectric.buildService(DownloadService.class, bind).create();
        // Registered before the pack screen exists, so any bind the screen makes gets this
        // instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
        SettingsScreen.click(settings, 0, "资源包管理");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PackManageActivity.class.getName(), open.getComponent().getClassName());
        PackManageActivity packs = Robolectric.buildActivity(PackManageActivity.class, open).setup().get();
        SettingsScreen.idle();

        ListView list = usPacks(packs);
        // The US list holds two packs: the local server has files for row 0 but none for row 1.
        assertEquals(2, list.getAdapter().getCount());
        View base = list.getAdapter().getView(0, null, list);
        download(app, base);
        awaitToast("装载成功");
        assertTrue(checked(base));

        // A fresh load of the list shows the pack as downloaded, and the word plays from its file.
        View again = usPacks(packs).getAdapter().getView(0, null, list);
        assertTrue(checked(again));
        assertTrue(PlayerManager.getInstance().playWordWithListener(WordDao.getInstance().getWordByIndex(1), null));

        // The server holds no sounds for the other pack: its download answers 404.
        View adv = list.getAdapter().getView(1, null, list);
        download(app, adv);
        awaitToast("下载失败");
        assertFalse(checked(adv));
    }

    /** The download service has died (its binder answers DeadObjectException): adding a pack returns instead of trying again for ever. */
    @Test
    public void packAddedWhileServiceIsDeadDoesNotHang() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A proxy binder: every transact throws DeadObjectException, other boolean methods answer
        // false, and the rest answer null.
        android.os.IBinder dead = (android.os.IBinder) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{android.os.IBinder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("transact")) throw new android.os.DeadObjectException();
                    return method.getReturnType() == boolean.class ? false : null;
                });
        shadowOf(app).setComponentNameAndServiceForBindService(new Intent(app, DownloadService.class).getComponent(), dead);
        app.download.DownloadClient client = new app.download.DownloadClient();
        // The callback ignores every call, because only whether addTask returns matters here.
        client.addListener(app, (app.listener.callback.DownloadCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{app.listener.callback.DownloadCallback.class}, (proxy, method, args) -> null));
        SettingsScreen.idle();
        // addTask runs on its own daemon thread, so a call that never returns cannot block the
        // test or keep the JVM alive. join waits at most five seconds.
        Thread add = new Thread(() -> client.addTask(new app.model.DownloadTask("", "us_base", "", 1, "http://127.0.0.1/us_base.zip", "us_base.zip", "", "", null)));
        add.setDaemon(true);
        add.start();
        add.join(5_000);
        assertFalse("addTask still looping", add.isAlive());
    }

    /** Two listeners on one client, one removed: the other still hears the service's progress. */
    @Test
    public void listenerLeftAfterAnotherIsRemovedStillHearsProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, DownloadService.class);
        service = Robolectric.buildService(DownloadService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        java.util.List<String> heard = new java.util.ArrayList<>();
        java.util.function.Function<java.util.List<String>, app.listener.callback.DownloadCallback> listener = log ->
                (app.listener.callback.DownloadCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{app.listener.callback.DownloadCallback.class},
                        (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : log.add(method.getName()));
        app.download.DownloadClient client = new app.download.DownloadClient();
        app.listener.callback.DownloadCallback gone = listener.apply(new java.util.ArrayList<>());
        client.addListener(app, gone);
        client.addListener(app, listener.apply(heard));
        SettingsScreen.idle();
        client.removeListener(app, gone);
        SettingsScreen.idle();
        // Progress is pushed straight from the service, as a half-done download, after the removal
        // has been processed.
        service.get().onDownloadProgress(new app.model.DownloadTask("", "us_base", "", 1, "http://127.0.0.1/us_base.zip", "us_base.zip", "", "", null), 0.5f, 1f);
        SettingsScreen.idle();
        // Exactly one entry means the kept listener got this one progress call and nothing else
        // since it was added.
        assertEquals(java.util.Collections.singletonList("onProgress"), heard);
    }

    /** The device is on Wi-Fi: the system announces the network to the app's callbacks (NetworkMonitor). */
    static void wifiComesUp(Application app) {
        // Made to exist before the capabilities change, so a monitor is there to hear the
        // announcement below.
        NetworkMonitor.getInstance();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // NetworkMonitor is a process-wide singleton: its callback may sit on an earlier test's ConnectivityManager.
        if (shadowOf(cm).getNetworkCallbacks().isEmpty()) NetworkMonitor.getInstance().refreshState();
        // Calls every registered callback as the system would when the active network comes up.
        // The assertion then requires the monitor to report Wi-Fi.
        for (android.net.ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(cm.getActiveNetwork());
        assertTrue(NetworkMonitor.getInstance().isWifiConnected());
    }

    private ListView usPacks(PackManageActivity packs) {
        // Tapping the US pack entry opens a dialog, and the list is taken from the latest dialog
        // once the looper has run.
        UserTap.tap(packs.findViewById(R.id.vocUsPack));
        SettingsScreen.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.findViewById(R.id.packageManagerList);
    }

    private void download(Application app, View row) {
        row.findViewById(R.id.adapter_download_icon).performClick();
        SettingsScreen.idle();
        // (Robolectric also lists the bind's intent among started services.)
        Intent start;
        // Drains the started-service queue until it reaches the intent with the download_package
        // extra. If the queue runs out, the assertion fails.
        do {
            start = shadowOf(app).getNextStartedService();
            assertNotNull(start);
        } while (!start.hasExtra("download_package"));
        // Robolectric does not run started services itself, so the intent is delivered to the
        // registered instance's onStartCommand with flags 0 and start id 1.
        service.withIntent(start).startCommand(0, 1);
    }

    static void awaitToast(String part) throws InterruptedException {
        // Polls for up to 40 seconds. Each pass idles for about one second and then checks whether
        // the latest toast contains the given text.
        long end = System.currentTimeMillis() + 40_000;
        while (System.currentTimeMillis() < end) {
            SettingsScreen.idle();
            String t = ShadowToast.getTextOfLatestToast();
            if (t != null && t.contains(part)) return;
        }
        throw new AssertionError("no toast with " + part + ", last: " + ShadowToast.getTextOfLatestToast());
    }

    private static boolean checked(View row) {
        ImageView icon = row.findViewById(R.id.adapter_download_icon);
        // A row counts as downloaded only when its icon is visible and its drawable was created
        // from list_check.
        return icon.getVisibility() == View.VISIBLE && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.list_check;
    }
}
