/*
 * Runs the older activity-based password reset against the shared ApiServer. A fresh address is
 * registered and entered on ForgetPwdActivity, and the test waits for ConfirmCodeActivity to be
 * started for a result with the address as its email extra. On that screen a wrong code is
 * rejected, then the code the server recorded as sent opens ChangePwdWithCodeActivity, where the
 * new password is saved. Robolectric launches none of the started screens, so each one is built by
 * hand from the intent the previous screen started.
 */
package cn.edu.garmero.wordsnet_d.account;

import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ui.activity.ChangePwdWithCodeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ConfirmCodeActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.ForgetPwdActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The older password-reset screens: a mailed code, checked by the server, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordScreensTest {
    /**
     * Gets the shared ApiServer before any test, so register and sentCode talk to the same
     * instance.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void mailedCodeLeadsToNewPassword() throws Exception {
        String email = AccountFlow.newEmail("oldforgot");
        AccountFlow.register(email, "secret1");

        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        ((TextView) forget.findViewById(R.id.forget_email)).setText(email);
        forget.findViewById(R.id.forget_btn).performClick();
        // The form's click leads to ConfirmCodeActivity only after the server answers, hence the
        // polling.
        Intent confirmIntent = startedForResult(forget, ConfirmCodeActivity.class);
        assertEquals(email, confirmIntent.getStringExtra("email"));

        ConfirmCodeActivity confirm = Robolectric.buildActivity(ConfirmCodeActivity.class, confirmIntent).setup().get();
        ((TextView) confirm.findViewById(R.id.confirm_code)).setText("0000000");
        // Sends the wrong code first; the 验证码错误 toast must appear before the real code is read
        // from the server and tried.
        confirm.findViewById(R.id.confirm_commit).performClick();
        AccountFlow.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) confirm.findViewById(R.id.confirm_code)).setText(ApiServer.shared().sentCode(email));
        confirm.findViewById(R.id.confirm_commit).performClick();
        // The accepted code is passed on as the code extra, which the next screen needs.
        Intent changeIntent = startedForResult(confirm, ChangePwdWithCodeActivity.class);
        assertNotNull(changeIntent.getStringExtra("code"));

        ChangePwdWithCodeActivity change = Robolectric.buildActivity(ChangePwdWithCodeActivity.class, changeIntent).setup().get();
        ((TextView) change.findViewById(R.id.newPwd_pwd)).setText("newpass2");
        change.findViewById(R.id.newPwdBtn).performClick();
        // The screen finishes once the server accepts the new password, with result code 100 and
        // the 修改成功 toast.
        AccountFlow.waitUntil(change::isFinishing);
        assertEquals(100, shadowOf(change).getResultCode());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The screen that the activity starts for a result. The started-activity queue is the app's, not this screen's:
     * skip what background work started meanwhile.
     */
    private static Intent startedForResult(android.app.Activity from, Class<?> screen) throws Exception {
        // A one-slot array carries the found intent out of the lambda, whose captured locals must
        // be effectively final.
        Intent[] started = new Intent[1];
        AccountFlow.waitUntil(() -> {
            // Each poll removes one entry from the queue; entries for other screens are dropped,
            // so a later call cannot see them.
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && screen.getName().equals(next.intent.getComponent().getClassName())) {
                started[0] = next.intent;
            }
            // True ends waitUntil; if the screen never appears, waitUntil fails with timed out
            // after 40 s.
            return started[0] != null;
        });
        return started[0];
    }
}
