/*
 * Test helpers that open the app's settings screen and act on its rows the way a user would.
 * open() first does the setup a device would supply (WorkManager initialised, the preferences
 * service bound) and then builds SettingActivity. The row helpers find a page's fragment by its
 * tag, rebuild its rows from the list adapter and match them by title text. Each action ends with
 * idle(), so background work and posted callbacks finish before the caller checks anything.
 */
package cn.edu.garmero.wordsnet_d.settings;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.fragment.LockScreenFragment;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import cn.edu.garmero.wordsnet_d.util.SettingItem;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen as MineFragment opens it, and its rows as SettingListBinder shows them. */
public final class SettingsScreen {
    private SettingsScreen() {}

    public static SettingActivity open() {
        initWorkManager();
        connectPreferencesService();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Lets work started during setup finish before the caller reads any row.
        idle();
        return activity;
    }

    /** As androidx.startup does on a device (the manifest here has no InitializationProvider). */
    static void initWorkManager() {
        // getInstance throws IllegalStateException until WorkManager is initialised, so trying it
        // first keeps initialize to the case where no instance exists yet, and tests may call this
        // helper any number of times.
        try {
            androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            androidx.work.WorkManager.initialize(org.robolectric.RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        }
    }

    /**
     * Lets ServiceBinder's bindService reach the app's LocalSharedPreferencesService, as Android
     * binds it on a device (Robolectric hands out only binders it is given).
     */
    static void connectPreferencesService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent intent = new android.content.Intent(app, cn.edu.garmero.wordsnet_d.service.LocalSharedPreferencesService.class);
        // The service is created but never started. Only its onBind binder is kept, and it is
        // handed to later bindService calls for its component.
        android.os.IBinder binder = Robolectric.buildService(cn.edu.garmero.wordsnet_d.service.LocalSharedPreferencesService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
    }

    static void idle() {
        // Twenty rounds of a 50 ms sleep followed by a main-looper drain, about one second in all.
        // The sleep gives other threads time to post their results, and the drain runs whatever
        // they posted.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The list of the page shown last (the fragment tagged with its page number). */
    static ListView list(SettingActivity activity, int page) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("" + page);
        // Any other fragment type under that tag, or no fragment, fails the test at once rather
        // than returning a list from the wrong page.
        if (!(f instanceof LockScreenFragment)) throw new AssertionError("no settings page " + page);
        return f.requireView().findViewById(R.id.listView);
    }

    /** The row the binder builds for the item with this title. */
    static View row(SettingActivity activity, int page, String title) {
        ListView list = list(activity, page);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter with no recycled view, so it carries the
            // binder's current state and click handlers. The first row whose title matches wins.
            View row = list.getAdapter().getView(i, null, list);
            CharSequence t = ((android.widget.TextView) row.findViewById(R.id.settings_item_title)).getText();
            if (title.contentEquals(t)) return row;
        }
        throw new AssertionError("no row " + title + " on page " + page);
    }

    static String summary(SettingActivity activity, int page, String title) {
        return ((android.widget.TextView) row(activity, page, title).findViewById(R.id.settings_item_summary)).getText().toString();
    }

    static boolean switchShown(SettingActivity activity, int page, String title) {
        return ((androidx.appcompat.widget.SwitchCompat) row(activity, page, title).findViewById(R.id.settings_item_switch)).isChecked();
    }

    /** Picks an option of the SingleChoiceDialog shown last. */
    static void choose(String option) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed also counts as missing.
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog shows");
        android.widget.RadioGroup group = dialog.findViewById(R.id.dialog_with_radio_rg);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only RadioButton children are tried, and each is compared by its full text.
            if (child instanceof android.widget.RadioButton && option.contentEquals(((android.widget.RadioButton) child).getText())) {
                child.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    public static void click(SettingActivity activity, int page, String title) {
        row(activity, page, title).performClick();
        idle();
    }
}
