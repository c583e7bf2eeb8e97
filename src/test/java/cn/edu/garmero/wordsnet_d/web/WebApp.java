/*
 * Brings the app to its state after start-up inside a Robolectric test, and plays the Dart side of
 * the Flutter method channel named by CHANNEL. start() makes sure WorkManager is initialized and
 * runs the application's per-process start-up. It then polls dart() until the platform answers
 * "nativeDBName" with a value. Every wait goes through idle(), which advances the paused main
 * looper and then briefly sleeps so work on other threads can post back. openMain() and next()
 * build screens and read which activity a screen started.
 */
package cn.edu.garmero.wordsnet_d.web;

import android.app.Activity;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.idlefish.flutterboost.FlutterBoost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app after its start-up work (privacy accepted), and the Dart side of its Flutter channel. */
final class WebApp {
    static final String CHANNEL = "wordsnet_flutter_container";

    private WebApp() {
    }

    /** As WelcomeActivity's privacy "agree" does: the app's start-up work runs; waits for its Flutter side. */
    static void start() {
        try {
            // getInstance throws IllegalStateException while WorkManager is not yet initialized.
            // Initializing only in that case avoids the error a second initialize would raise when
            // start() runs again in the same process.
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        UserPreferences.setShowPrivacyDialog(true);
        ((ZMApplication) RuntimeEnvironment.getApplication()).initForProcess();
        // Allows 40 seconds of wall-clock time. Each round asks for "nativeDBName" and advances
        // 100 ms of looper time. A null answer means start-up has not finished yet, while an error
        // answer throws out of dart() at once instead of being retried.
        long end = System.currentTimeMillis() + 40_000;
        while (dart("nativeDBName", null) == null) {
            assertTrue("start-up work did not finish", System.currentTimeMillis() < end);
            idle(100);
        }
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the next millis of simulated time. The
        // real 20 ms sleep then gives background threads time to post what the next round will
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends a call as the Dart side would, waits for the platform's answer and returns it. */
    static Object dart(String method, Object arguments) {
        // The answer is wrapped in a one-element array so that a successful null result can be
        // told apart from no answer yet. Error and not-implemented answers are stored as
        // AssertionErrors and thrown on the calling thread below, not inside the callback.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        FlutterBoost.instance().getEngine().getDartExecutor().sendFromDart(CHANNEL, new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer.set(new Object[]{result});
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        answer.set(new Object[]{new AssertionError(code + ": " + message)});
                    }

                    @Override
                    public void notImplemented() {
                        answer.set(new Object[]{new AssertionError("not implemented: " + method)});
                    }
                });
        // Polls for up to 40 s of real time, advancing 20 ms of looper time per round, because the
        // answer may only arrive once posted work has run.
        long end = System.currentTimeMillis() + 40_000;
        while (answer.get() == null) {
            assertTrue("no answer to " + method, System.currentTimeMillis() < end);
            idle(20);
        }
        Object value = answer.get()[0];
        if (value instanceof AssertionError) throw (AssertionError) value;
        return value;
    }

    static ActivityController<MainActivity> openMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start and resume. The 2-second idle then runs
        // the work the screen posted.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(2000);
        return c;
    }

    static Intent next(Activity from) {
        // Robolectric removes the intent from the shadow's queue, so each call returns the next
        // activity started from this one. Null means none is left.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no screen was opened from " + from.getClass().getSimpleName());
        return next;
    }
}
