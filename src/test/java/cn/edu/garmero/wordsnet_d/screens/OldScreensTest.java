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

import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ui.activity.AppRecommendActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ChangePwdWithCodeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ConfirmCodeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ForgetPwdActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.HuanboSettingActivity;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens under ui/activity that nothing in the app opens yet: each opens from its Intent and shows its content. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void eachScreenOpensAndShowsItsContent() {
        startApp();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Object[][] screens = {
                {new Intent(app, AppRecommendActivity.class), "应用推荐"},
                {new Intent(app, HuanboSettingActivity.class), UserPreferences.getHuanboIntervalTime() + "s"},
                {new Intent(app, ForgetPwdActivity.class), "发送验证码"},
                {new Intent(app, ConfirmCodeActivity.class).putExtra("email", "a@test.example"), "a@test.example"},
                {new Intent(app, ChangePwdWithCodeActivity.class).putExtra("loginId", "a@test.example").putExtra("code", "1"), "确定"},
        };
        for (Object[] screen : screens) {
            Intent intent = (Intent) screen[0];
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            assertTrue(intent.getComponent().getShortClassName() + " shows " + texts, texts.contains((String) screen[1]));
        }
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

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
