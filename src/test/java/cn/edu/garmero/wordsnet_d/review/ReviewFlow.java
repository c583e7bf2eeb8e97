package cn.edu.garmero.wordsnet_d.review;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.RegisterBean;
import cn.edu.garmero.wordsnet_d.bean.word.UserWordLog;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.home.word.ReviewHomeFragment;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.util.CryptoHelper;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import cn.edu.garmero.wordsnet_d.util.LevelManager;
import cn.edu.garmero.wordsnet_d.util.StudyPlanUtil;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the review tests: a logged-in user with a chosen book and learned words, and the review tab. */
final class ReviewFlow {
    private ReviewFlow() {
    }

    /** Registers and logs in a fresh account as RegisterFragment/BaseLoginFragment do, and picks book index 0 (CET-4). */
    static String loginWithBook(String name) {
        return loginWithBook(name, 0);
    }

    /** As above with the given word book index; the level follows the book as StudyPlanViewModel sets it. */
    static String loginWithBook(String name, int bookIndex) {
        // A previous test's user may have left data behind: cleared as the app's logout does.
        cn.edu.garmero.wordsnet_d.logic.UserDataReset.resetUserData();
        String loginId = name + System.nanoTime() + "@review.test";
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
        int today = DateUtil.getTodayDateInt();
        StudyPlanUtil.INSTANCE.saveSecondPlan(bookIndex, today, true, 0, today + 10000, 10);
        LevelManager.INSTANCE.setLevel(LevelManager.INSTANCE.getLevelByBook(bookIndex).getCode(), false);
        return loginId;
    }

    /** The device is on Wi-Fi (the app's network monitor reads it again, as on a network change). */
    static void onWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        cn.edu.garmero.wordsnet_d.util.NetworkMonitor.getInstance().refreshState();
        // The pack downloader binds the app's DownloadService; here the binding reaches the real service.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, com.dalvelix.pyrus.lib.packdoanload.service.DownloadService.class);
        android.os.IBinder binder = Robolectric.buildService(com.dalvelix.pyrus.lib.packdoanload.service.DownloadService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
    }

    /** Words learned but not yet known (sense degree 20..59), as the learning flow leaves them today. */
    static void learnUnknown(int... ids) {
        for (int id : ids) save(id, 10, 30);
    }

    /** Words mastered (degree 20, sense 60) more than three days ago, as StudyPushManager's reset dates them. */
    static void learnMastered(int... ids) {
        for (int id : ids) save(id, 20, 60);
        WordDao.getInstance().resetNextTestTimes(4);
    }

    private static void save(int id, int degree, int sense) {
        WordDao dao = WordDao.getInstance();
        WordBean word = dao.getWordById(id);
        UserWordLog stats = word.getStats();
        stats.setDegreeFm(degree);
        stats.setSenseDegreeFm(sense);
        dao.saveWordLog(word);
    }

    /** The review tab of the home screen: MainActivity, word tab, then a click on the "复习" tab. */
    static ReviewHomeFragment reviewHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TabLayout tabs = main.findViewById(R.id.wordFragmentTabLayout);
        tabs.getTabAt(1).select();
        ReviewHomeFragment[] home = new ReviewHomeFragment[1];
        waitFor(() -> (home[0] = find(main.getSupportFragmentManager())) != null && home[0].getView() != null);
        idle();
        return home[0];
    }

    private static ReviewHomeFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ReviewHomeFragment) return (ReviewHomeFragment) f;
            ReviewHomeFragment inner = f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Clicks a view and returns the screen it starts. */
    static Intent clickOpens(Activity from, View view) {
        view.performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static void idle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it), up to 40 s. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, () -> "");
    }

    /** As above; the message tells what showed when it timed out. */
    static void waitFor(BooleanSupplier condition, java.util.function.Supplier<String> shown) {
        long end = System.currentTimeMillis() + 40_000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out; showing: " + shown.get());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static String allText(Activity a) {
        List<String> out = new ArrayList<>();
        texts(a.getWindow().getDecorView(), out);
        return String.join(" | ", out);
    }

    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * The audio modes first offer the voice pack download; with online voice chosen in the
     * settings, the user declines it and the review plays voices online.
     */
    static void declineVoicePack() {
        View[] cancel = new View[1];
        java.util.function.Supplier<String> shown = () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            List<String> out = new ArrayList<>();
            if (d != null) texts(d.getWindow().getDecorView(), out);
            return out + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        };
        waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            cancel[0] = d == null || !d.isShowing() ? null : d.findViewById(R.id.res_pack_cancel_button);
            return cancel[0] != null && d.findViewById(R.id.res_pack_confirm_buttons).getVisibility() == View.VISIBLE;
        }, shown);
        cancel[0].performClick();
        idle();
    }

    /** One words_log value of a word, read through the app's own word query. */
    static UserWordLog log(int id) {
        return WordDao.getInstance().getWordById(id).getStats();
    }
}
