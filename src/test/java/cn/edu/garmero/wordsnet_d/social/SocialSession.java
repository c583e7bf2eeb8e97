package cn.edu.garmero.wordsnet_d.social;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.account.UserAccount;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.json.RegisterBean;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.util.CryptoHelper;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** A registered, logged-in user, made as RegisterFragment does (register call, then RegisterBean.saveData). */
final class SocialSession {
    private static final AtomicInteger SEQ = new AtomicInteger();

    final String loginId;
    final RegisterBean bean;

    private SocialSession(String loginId, RegisterBean bean) {
        this.loginId = loginId;
        this.bean = bean;
    }

    /** Registers a fresh account on the server stand-in and saves it as the app's logged-in user. */
    static SocialSession register(String name) {
        // A device that switches accounts starts from the local data a logout leaves.
        UserAccount.INSTANCE.clearLocalData();
        String loginId = name + System.nanoTime() % 1_000_000_000L + "x" + SEQ.incrementAndGet() + "@social.test";
        Map<String, String> param = new HashMap<>();
        param.put("loginId", CryptoHelper.getInstance().encrypt(loginId));
        param.put("password", CryptoHelper.getInstance().encrypt("pw-" + name));
        String reply = AppContainer.getInstance().api.register(param).blockingFirst();
        RegisterBean bean = AppContainer.getInstance().gson.fromJson(CryptoHelper.getInstance().decrypt(reply), RegisterBean.class);
        assertTrue(reply, bean.success);
        bean.setLoginId(loginId);
        bean.setLoginType(0);
        bean.saveData();
        return new SocialSession(loginId, bean);
    }

    /** Makes this account the app's logged-in user again (local data reset, its login saved). */
    void use() {
        UserAccount.INSTANCE.clearLocalData();
        bean.saveData();
    }

    /** MainActivity as BaseLoginFragment starts it, switched to a tab by a click on the bottom bar. */
    static MainActivity mainOnTab(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewGroup bar = main.findViewById(R.id.mainBottomNavigationView1);
        UserTap.tap(bar.getChildAt(index));
        idle();
        return main;
    }

    /**
     * What the system's first network callback makes NetworkMonitor do (a device calls it at once on
     * registration; the monitor is a static registered under an earlier test's application).
     */
    static void networkUp() {
        cn.edu.garmero.wordsnet_d.util.NetworkMonitor.getInstance().refreshState();
    }

    static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Texts of the visible TextViews under a view. */
    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static String allText(Activity a) {
        List<String> out = new java.util.ArrayList<>();
        texts(a.getWindow().getDecorView(), out);
        return String.join(" | ", out);
    }
}
