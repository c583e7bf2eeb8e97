/*
 * Static helpers for Robolectric screen tests that drive the main looper by hand through
 * shadowOf(getMainLooper()). startApp or startAppAsReturningUser prepare WorkManager and the app's
 * start-up before a screen is built. waitFor and shows run the looper until a view state appears.
 * texts and collectTexts read the visible TextView texts of a view tree, and save renders a view
 * to a PNG under target.
 */
package cn.edu.garmero.wordsnet_d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.ui.activity.WelcomeActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the app's start-up, waiting for a text, the texts a screen shows. */
public final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /** As WelcomeActivity's privacy "agree" does: the app's start-up work runs. */
    public static void startApp() {
        // getInstance throws IllegalStateException while WorkManager is uninitialized, so the
        // catch initializes it once with a default Configuration; later calls find it ready.
        try {
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        UserPreferences.setShowPrivacyDialog(true);
        ((ZMApplication) RuntimeEnvironment.getApplication()).initForProcess();
        // Gives posted start-up work 100 ms of looper time before returning.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the text shows; background work (Rx, Volley) posts back to it. */
    public static void waitFor(Activity activity, String text) {
        // The deadline is 20 seconds of wall-clock time. On timeout the assertion fails and
        // reports the activity's simple name and the texts it shows at that moment.
        long end = System.currentTimeMillis() + 20_000;
        while (!texts(activity).contains(text)) {
            assertTrue(activity.getClass().getSimpleName() + " shows " + texts(activity), System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static void collectTexts(View view, List<String> out) {
        // An INVISIBLE or GONE view is skipped with its whole subtree, and an empty TextView adds
        // nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    public static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Saves what the view shows at 480x800 to target/<name>.png. */
    public static void save(View v, String name) throws Exception {
        // The view is measured and laid out at exactly 480x800 whatever its own size. Unlike in
        // AppStart, target must already exist for the FileOutputStream to open.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(new File("target/" + name + ".png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The launcher's start-up as a returning user runs it: privacy accepted, splash, routed on. */
    public static void startAppAsReturningUser(String name) throws Exception {
        // Unlike startApp, this initializes WorkManager unconditionally, so it must run before
        // anything else initializes it in the same process.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        StudyUser.loginWithPlan(name, 0, 10);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The privacy dialog is accepted through pp_a only when it is showing; otherwise start-up
        // goes straight on.
        if (privacy != null && privacy.isShowing()) privacy.findViewById(R.id.pp_a).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 40_000;
        // Each round runs 500 ms of looper time and confirms any showing AlertDialog with its
        // positive button. It then checks for an activity the welcome screen started, stopping at
        // the first one or after 40 seconds.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()) ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            next = shadowOf(welcome).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        assertNotNull("the app's start-up routed nowhere", next);
    }

    /** A market app is installed that views this app's page, as AppLauncher.openMarket looks for one. */
    public static void installMarket() {
        android.content.pm.ResolveInfo market = new android.content.pm.ResolveInfo();
        market.activityInfo = new android.content.pm.ActivityInfo();
        market.activityInfo.packageName = "com.example.market";
        market.activityInfo.name = "MarketActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=cn.edu.garmero.wordsnet_d")), market);
    }

    /** Whether the view shows, with a height, once the main looper has run. */
    public static boolean shows(View view) {
        shadowOf(getMainLooper()).idle();
        // isShown also requires every ancestor to be visible, and a height of 0 counts as not
        // shown.
        return view.isShown() && view.getHeight() > 0;
    }
}
