package cn.edu.garmero.wordsnet_d.essay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.json.RegisterBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.logic.EssayConfig2;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import cn.edu.garmero.wordsnet_d.util.CryptoHelper;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.collectTexts;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A registered, logged-in user as RegisterFragment/BaseLoginFragment make one, and small UI waits. */
final class EssayTestSupport {
    private EssayTestSupport() {
    }

    /**
     * The privacy dialog agreed to, as the start screen's agree button does (the app's setup runs), then a
     * fresh e-mail account registered and logged in: register, sync from register, save, mark logged in.
     */
    static String registerAndLogin(String name) {
        EssayConfig2.getInstance().clearEssayConfig(); // the previous test's user logged out
        UserPreferences.setShowPrivacyDialog(true);
        try {
            // the start-up provider that sets WorkManager up in the app does not run under Robolectric
            WorkManager.getInstance(ZMApplication.instance);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(ZMApplication.instance, new Configuration.Builder().build());
        }
        ZMApplication app = (ZMApplication) ZMApplication.instance;
        app.initForProcess();
        waitFor("app setup", () -> app.crashLogEnabled);
        networkUp();
        String loginId = name + System.nanoTime() + "@essay.test";
        Map<String, String> param = new HashMap<>();
        param.put("loginId", CryptoHelper.getInstance().encrypt(loginId));
        param.put("password", CryptoHelper.getInstance().encrypt("secret1"));
        String body = AppContainer.getInstance().api.register(param).blockingFirst();
        RegisterBean bean = AppContainer.getInstance().gson.fromJson(CryptoHelper.getInstance().decrypt(body), RegisterBean.class);
        assertTrue(body, bean.success);
        bean.setLoginId(loginId);
        bean.setLoginType(0);
        UserAccount.AppConfigHolder.onLoginStart();
        assertTrue(SyncController.getInstance().startSync(SyncController.SyncSource.FROM_REGISTER, bean.getT()).blockingLast());
        bean.saveData();
        VipManager.getInstance().refresh();
        UserPreferences.setLogin(true);
        UserAccount.AppConfigHolder.onLoginFinish();
        return loginId;
    }

    /** The device is on Wi-Fi: the system reports the active network's capabilities and calls the network callbacks. */
    static void networkUp() {
        NetworkMonitor.getInstance();
        ConnectivityManager cm = (ConnectivityManager) ZMApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onAvailable(network);
        // NetworkMonitor is a process singleton: after an earlier test its callback sits with that test's application
        NetworkMonitor.getInstance().refreshState();
        assertTrue(NetworkMonitor.getInstance().isConnected());
    }

    /** Runs the main looper (its clock moving on, for delayed posts and frames) until the condition holds; background Rx work posts back to it. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40_000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }
}
