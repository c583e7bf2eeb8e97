package cn.edu.garmero.wordsnet_d.account;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.CancellactionActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.settings.SettingsScreen;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account cancellation; after confirming, the account is gone and the app logs out. */
@RunWith(RobolectricTestRunner.class)
public class CancellationTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void cancelDeletesTheAccountAndLogsOut() throws Exception {
        String email = AccountFlow.newEmail("cancel");
        AccountFlow.register(email, "secret1");
        // 设置 → 注销账号, as the help text tells the user.
        SettingActivity settings = SettingsScreen.open();
        SettingsScreen.click(settings, 0, "注销账号");
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(CancellactionActivity.class.getName(), open.getComponent().getClassName());
        CancellactionActivity screen = Robolectric.buildActivity(CancellactionActivity.class, open).setup().get();
        // The app's NetworkMonitor learns the network only from its callback, which Android calls on registration
        // and Robolectric doesn't; an instance another thread makes starts offline. So, as a user would, try again
        // when the app says the network is unavailable.
        String offline = RuntimeEnvironment.getApplication().getString(R.string.bad_network);
        for (int attempt = 0; attempt < 5 && shadowOf(screen).peekNextStartedActivity() == null; attempt++) {
            ShadowToast.reset();
            AccountFlow.onWifi();
            screen.findViewById(R.id.cancellationBtn).performClick();
            UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_btn3_tv));
            AccountFlow.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || offline.equals(ShadowToast.getTextOfLatestToast()));
        }

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue("no logout; last toast: " + ShadowToast.getTextOfLatestToast(), next != null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserPreferences.getToken().isEmpty());
        assertEquals(LoginActivity.class.getName(), AccountFlow.deliverToMain(next).getComponent().getClassName());
        // The server no longer knows the address.
        LoginActivity login = AccountFlow.openLogin().get();
        AccountFlow.submitLogin(AccountFlow.openEmailLogin(login), email, "secret1");
        AccountFlow.waitUntil(() -> "该邮箱尚未注册".equals(ShadowToast.getTextOfLatestToast()));
    }
}
