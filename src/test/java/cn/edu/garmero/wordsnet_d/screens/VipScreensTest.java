package cn.edu.garmero.wordsnet_d.screens;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;
import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.PurchaseRepository;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.ui.activity.ResPackDialogActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.StudyExtandActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.VocDownloadActivity;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;
import cn.edu.garmero.wordsnet_d.vip.base.VipFunctionRegistry;
import server.ApiServer;

import com.dalvelix.pyrus.lib.packdoanload.service.DownloadService;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.startApp;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.texts;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The study-pack screens (word pictures, mnemonics, voice packs) open from their Intents and show their content. */
@RunWith(RobolectricTestRunner.class)
public class VipScreensTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /**
     * The study-pack page shows the word-picture products (the 12-month one chosen) and its status; the pack
     * dialog offers a recharge to a user without beans; the voice-pack page lists the server's US packs.
     */
    @Test
    public void studyPackScreensShowTheirContent() {
        startApp();
        login("vip-screens");
        Activity study = Robolectric.buildActivity(StudyExtandActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudyExtandActivity.class)).setup().get();
        waitFor(study, "800知米豆");
        waitFor(study, "未开通");

        Activity dialog = Robolectric.buildActivity(ResPackDialogActivity.class, packIntent()).setup().get();
        waitFor(dialog, "充值");
        assertTrue(texts(dialog).toString(), texts(dialog).contains("单词配图") && texts(dialog).contains("800"));

        bindDownloadService();
        Activity voices = Robolectric.buildActivity(VocDownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VocDownloadActivity.class)).setup().get();
        waitFor(voices, "美音基础包");
    }

    /**
     * The word pictures' free trial, asked for on the study-pack page, is granted by the server and the page
     * shows the function on trial; the picture-pack list opens from the page.
     */
    @Test
    public void studyPackPageStartsThePictureTrial() {
        startApp();
        login("vip-trial");
        wifiComesUp();
        Activity study = Robolectric.buildActivity(StudyExtandActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudyExtandActivity.class)).setup().get();
        waitFor(study, "免费试用15天");
        study.findViewById(R.id.trial_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        waitFor(study, "试用中");

        bindDownloadService();
        study.findViewById(R.id.download_pic_tv).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.packageManagerList) != null);
    }

    /**
     * With beans enough, the dialog's button opens the word pictures: the server takes the price and grants
     * the function, and the dialog closes when the function's status turns open.
     */
    @Test
    public void beansOpenTheWordPictures() throws Exception {
        startApp();
        String loginId = login("vip-buy");
        Map<String, String> code = new HashMap<>();
        code.put("t", UserPreferences.getToken());
        code.put("c", "ZMGIFT1200");
        AppContainer.getInstance().api.exchangeCode(code).blockingFirst();
        PurchaseRepository.getInstance().fetchZmdBalance().blockingFirst();

        Activity dialog = Robolectric.buildActivity(ResPackDialogActivity.class, packIntent()).setup().get();
        waitFor(dialog, "我的知米豆：1200");
        dialog.findViewById(R.id.respackdialog_btn_ok).performClick();
        long end = System.currentTimeMillis() + 20_000;
        while (!dialog.isFinishing()) {
            assertTrue("dialog stays open: " + texts(dialog), System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        String balance = PurchaseRepository.getInstance().fetchZmdBalance().blockingFirst();
        assertTrue(balance, balance.contains("\"zmd\":400"));
        assertTrue(loginId, ApiServer.shared().lastOrderAmount(loginId) == 800);
    }

    /**
     * A voice pack tapped on the voice-pack page is downloaded and unpacked by the download service, and
     * the service's reports reach the pack's row through the page: the row ends with its check mark.
     */
    @Test
    public void voicePackPageInstallsAPack() {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        wifiComesUp();
        ServiceController<DownloadService> service = bindDownloadService();
        Activity voices = Robolectric.buildActivity(VocDownloadActivity.class, new Intent(app, VocDownloadActivity.class)).setup().get();
        waitFor(voices, "美音基础包");

        ListView list = (ListView) ((ViewPager) voices.findViewById(R.id.download_voice_pack_viewpager)).getChildAt(0);
        View base = list.getAdapter().getView(0, null, list);
        base.findViewById(R.id.adapter_download_icon).performClick();
        shadowOf(getMainLooper()).idle();
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!start.hasExtra("download_package"));
        service.withIntent(start).startCommand(0, 1);
        ImageView icon = base.findViewById(R.id.adapter_download_icon);
        long end = System.currentTimeMillis() + 40_000;
        while (icon.getVisibility() != View.VISIBLE || shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.list_check) {
            assertTrue("the pack is not installed: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The device is on Wi-Fi: the system announces the network to the app's callbacks (NetworkMonitor). */
    private static void wifiComesUp() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkMonitor.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        if (shadowOf(cm).getNetworkCallbacks().isEmpty()) NetworkMonitor.getInstance().refreshState();
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(cm.getActiveNetwork());
    }

    /** Robolectric binds no service by itself: the page's download client gets the service's binder. */
    private static ServiceController<DownloadService> bindDownloadService() {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, bind).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
        return service;
    }

    private static Intent packIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ResPackDialogActivity.class)
                .putExtra("functionEnumFlag", VipFunctionRegistry.PackageType.PIC);
    }

    /** A new user logs in; as after a logout (UserDataReset), no VIP state of an earlier user stays. */
    private static String login(String tag) {
        String loginId = StudyUser.loginWithPlan(tag, 0, 10);
        VipManager.reset();
        return loginId;
    }
}
