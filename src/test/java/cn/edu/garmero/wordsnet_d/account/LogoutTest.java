/*
 * Registers a user, opens PersonalAccountActivity, taps logout and picks the second row of the
 * bottom menu. The screen must then finish and start MainActivity with flag 1 and the e-mail as
 * lastUserID, and the token and login id must be cleared. Delivering that intent to a running
 * MainActivity must open LoginActivity.
 */
package cn.edu.garmero.wordsnet_d.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalAccountActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the account screen; the user's data goes and the main screen hands over to login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
        String email = AccountFlow.newEmail("out");
        AccountFlow.register(email, "secret1");
        PersonalAccountActivity account = Robolectric.buildActivity(PersonalAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalAccountActivity.class)).setup().get();
        // UserTap checks the logout entry is shown and sized before the tap opens the bottom menu.
        UserTap.tap(account.findViewById(R.id.logout_text));
        Dialog menu = ShadowDialog.getLatestDialog();
        // "直接退出（未同步数据将丢失）", the second row of the menu.
        ((ViewGroup) menu.findViewById(R.id.bottom_menu_itemlist_layout)).getChildAt(1).performClick();
        // Polls until the account screen finishes, the sign that the chosen logout has run.
        AccountFlow.waitUntil(account::isFinishing);

        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing flag fails the check.
        assertEquals(1, next.getIntExtra("flag", 0));
        assertEquals(email, next.getStringExtra("lastUserID"));
        // What the launcher checks to route a user to the login screen.
        assertTrue(UserPreferences.getToken().isEmpty());
        // Either a null or an empty login id counts as cleared.
        assertTrue(UserPreferences.getLoginId() == null || UserPreferences.getLoginId().isEmpty());
        // deliverToMain first asserts that MainActivity is singleTask, then hands the intent over
        // through onNewIntent.
        assertEquals(LoginActivity.class.getName(), AccountFlow.deliverToMain(next).getComponent().getClassName());
    }
}
