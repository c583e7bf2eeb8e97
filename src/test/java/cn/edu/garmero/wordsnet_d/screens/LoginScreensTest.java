/*
 * Checks the register screen and the back-door login, each built from an Intent. Replies to
 * network requests are posted back to the main looper from Rx threads, so the tests keep idling
 * that looper until a screen finishes or a toast appears, within 20 s. The first test carries
 * state in UserPreferences: the login id, token and student id saved after registering are
 * compared after the back-door login. The other two tests check the confirm dialog and navigation,
 * without waiting for a reply.
 */
package cn.edu.garmero.wordsnet_d.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.LoginBackDoorActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RegisterActivity;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.startApp;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The register screen and the back-door login, opened from their Intents, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Obtains the shared ApiServer once before any test of the class runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /**
     * The register screen makes the account (after its confirm dialog) and goes on to book selection; the back-door
     * login refuses a wrong password and then signs in to that account by its id, with a fresh token.
     */
    @Test
    public void registerThenLogInThroughTheBackDoor() {
        startApp();
        // nanoTime % 100000 gives a number from 0 to 99999, so each run most likely registers a
        // new address on the shared server.
        String email = "reg" + System.nanoTime() % 100000 + "@test.example";
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        // While the inputs are empty, the register button is disabled.
        assertFalse(register.findViewById(R.id.btn_register).isEnabled());
        ((TextView) register.findViewById(R.id.register_email_input)).setText(email);
        ((TextView) register.findViewById(R.id.register_password_input)).setText("abc123");
        shadowOf(register).setCurrentFocus(register.findViewById(R.id.register_password_input));
        register.findViewById(R.id.btn_register).performClick();
        // The click does not register yet: it opens a confirm dialog whose message is the e-mail.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(email, ((TextView) confirm.findViewById(R.id.alert_msg)).getText().toString());
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Registering finishes the screen once the request and the sync have come back.
        waitUntil(register);
        assertEquals(SelectBookActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, UserPreferences.getLoginId());
        // Kept to show later that the back-door login issues a different token.
        String registerToken = UserPreferences.getToken();
        int studentId = UserPreferences.getStudentId();

        Activity backDoor = Robolectric.buildActivity(LoginBackDoorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginBackDoorActivity.class)).setup().get();
        ((TextView) backDoor.findViewById(R.id.login_email_input)).setText(email);
        ((TextView) backDoor.findViewById(R.id.login_password_input)).setText("wrong1");
        shadowOf(backDoor).setCurrentFocus(backDoor.findViewById(R.id.login_password_input));
        backDoor.findViewById(R.id.btn_login).performClick();
        // The string constant comes first in equals, so a null before any toast simply keeps the
        // loop going.
        long end = System.currentTimeMillis() + 20_000;
        while (!"密码错误".equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("no refusal", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // After a refusal the button is usable again, which the second attempt needs.
        assertTrue(backDoor.findViewById(R.id.btn_login).isEnabled());
        ((TextView) backDoor.findViewById(R.id.login_password_input)).setText("abc123");
        backDoor.findViewById(R.id.btn_login).performClick();
        waitUntil(backDoor);
        // Same account as the one registered, but with a new token, and the success toast is the
        // latest one.
        assertEquals(studentId, UserPreferences.getStudentId());
        assertNotEquals(registerToken, UserPreferences.getToken());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /** Cancelling the confirm dialog and changing the e-mail shows the new e-mail when the dialog opens again. */
    @Test
    public void registerConfirmShowsTheChangedEmail() {
        startApp();
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        TextView email = register.findViewById(R.id.register_email_input);
        email.setText("first@test.example");
        ((TextView) register.findViewById(R.id.register_password_input)).setText("abc123");
        shadowOf(register).setCurrentFocus(register.findViewById(R.id.register_password_input));
        register.findViewById(R.id.btn_register).performClick();
        // Cancel closes the first dialog; the next click must build its message from the changed
        // e-mail.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        email.setText("second@test.example");
        register.findViewById(R.id.btn_register).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The latest dialog is the one opened by the second click.
        assertTrue(confirm.isShowing());
        assertEquals("second@test.example", ((TextView) confirm.findViewById(R.id.alert_msg)).getText().toString());
    }

    /** After a second register screen was opened and closed with back, the first one's login link opens the login screen. */
    @Test
    public void loginLinkOpensLoginAfterASecondRegisterScreenClosed() {
        startApp();
        Activity first = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        Activity second = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        // One ACTION_DOWN of the back key is enough to make the second screen finish.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
        first.findViewById(R.id.link_login).performClick();
        // The first screen's login link still starts the login screen after the second one has
        // closed.
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the main looper until the screen closes; the requests and the sync post back to it from Rx threads. */
    private static void waitUntil(Activity activity) {
        // After 20 s the assertion fails, naming the screen and the latest toast text as a hint.
        long end = System.currentTimeMillis() + 20_000;
        while (!activity.isFinishing()) {
            assertTrue(activity.getClass().getSimpleName() + " still open: " + ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
