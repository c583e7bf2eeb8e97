package cn.edu.garmero.wordsnet_d.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.ui.activity.EssayStatisticsActivity;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More of the screens under ui/activity that open from their Intents: each shows its content. */
@RunWith(RobolectricTestRunner.class)
public class OldScreens2Test {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** The reading summary shows the time and the added words; with no read essay the server's total fails and retry shows. */
    @Test
    public void essayStatisticsShowsTheReadingAndItsWords() {
        startApp();
        ArrayList<WordBean> added = new ArrayList<>();
        added.add(WordDao.getInstance().getWordById(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EssayStatisticsActivity.class)
                .putExtra("wordsCount", 120).putExtra("costTime", 125).putExtra("addWords", added);
        Activity activity = Robolectric.buildActivity(EssayStatisticsActivity.class, intent).setup().get();
        waitFor(activity, "获取失败，点击重试");
        activity.findViewById(R.id.layout_toggle_icon).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("2分5秒") && texts.contains("120") && texts.contains("library"));
    }

    /** As WelcomeActivity's privacy "agree" does: the app's start-up work runs. */
    private static void startApp() {
        try {
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        UserPreferences.setShowPrivacyDialog(true);
        ((ZMApplication) RuntimeEnvironment.getApplication()).initForProcess();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the text shows; background Rx work posts back to it. */
    private static void waitFor(Activity activity, String text) {
        long end = System.currentTimeMillis() + 20_000;
        while (!texts(activity).contains(text)) {
            assertTrue(activity.getClass().getSimpleName() + " shows " + texts(activity), System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
