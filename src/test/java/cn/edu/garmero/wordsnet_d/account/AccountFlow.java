package cn.edu.garmero.wordsnet_d.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the account tests: the app's own screens, driven as a user would. */
final class AccountFlow {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private AccountFlow() {
    }

    /** A fresh e-mail address for this JVM (the server's state lives across test classes). */
    static String newEmail(String tag) {
        return tag + System.nanoTime() % 100000 + "x" + SEQ.incrementAndGet() + "@test.example";
    }

    /** Runs the main looper, its clock moving on (delayed posts too), until the condition holds (network calls run on Rx io threads). */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 40_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The device is on Wi-Fi (the app's network monitor reads it again, as on a network change). */
    static void onWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        cn.edu.garmero.wordsnet_d.util.NetworkMonitor.getInstance().refreshState();
    }

    /** The login screen as WelcomeActivity opens it for a user who is not logged in. */
    static ActivityController<LoginActivity> openLogin() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("isAfterLogout", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /** The fragment the login navigation graph shows now. */
    static Fragment current(FragmentActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.loginHostFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** On the login screen: the register button, then the register form filled and sent. */
    static void submitRegistration(LoginActivity login, String email, String password) {
        current(login).requireView().findViewById(R.id.registerBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = current(login).requireView();
        ((TextView) form.findViewById(R.id.registerEmailTv)).setText(email);
        ((TextView) form.findViewById(R.id.registerPwdTv)).setText(password);
        UserTap.tap(form.findViewById(R.id.registerBtn));
    }

    /** On the login screen: the e-mail login page, opened from the chooser; returns its view. */
    static View openEmailLogin(LoginActivity login) {
        // The chooser's buttons ignore taps within 600 ms of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UserTap.tap(current(login).requireView().findViewById(R.id.loginByEmailBtn));
        shadowOf(Looper.getMainLooper()).idle();
        return current(login).requireView();
    }

    /** On the e-mail login page: the form filled and sent. */
    static void submitLogin(View form, String email, String password) {
        ((TextView) form.findViewById(R.id.login_email)).setText(email);
        ((TextView) form.findViewById(R.id.login_pwd)).setText(password);
        form.findViewById(R.id.login_btn).performClick();
    }

    /**
     * Hands the logout's intent to the running main screen, as Android does for the manifest's launch mode
     * (singleTask: onNewIntent, not a new instance); returns the intent of the screen it opens then.
     */
    static Intent deliverToMain(Intent toMain) throws Exception {
        android.content.pm.ActivityInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(toMain.getComponent(), 0);
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.newIntent(toMain);
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /**
     * Registers through the app and waits until it routes on and its device token is answered (else the answer may land in
     * a later test's settings); returns the next screen's intent.
     */
    static Intent register(String email, String password) {
        LoginActivity login = openLogin().get();
        submitRegistration(login, email, password);
        waitUntil(login::isFinishing);
        waitUntil(() -> !cn.edu.garmero.wordsnet_d.data.UserPreferences.getStringPref("device_token").isEmpty());
        return shadowOf((Activity) login).getNextStartedActivity();
    }
}
