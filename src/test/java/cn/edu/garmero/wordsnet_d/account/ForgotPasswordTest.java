/*
 * Covers the fragment-based reset inside LoginActivity. After registering, the user taps the
 * forgot-password link on the e-mail login page, requests a code, and enters the code the server
 * recorded. The user then sets a new password and is returned to the e-mail login page, where that
 * password logs in and routes to SelectBookActivity. Each step waits on the fragment the login
 * navigation graph shows, read through AccountFlow.current.
 */
package cn.edu.garmero.wordsnet_d.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.ui.fragment.login.ChangePwdWithCodeFragment;
import cn.edu.garmero.wordsnet_d.ui.fragment.login.LoginByEmailFragment;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password; a code by mail, a new password with it, then login with that password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void resetWithMailedCodeThenLogin() throws Exception {
        String email = AccountFlow.newEmail("forgot");
        AccountFlow.register(email, "secret1");
        LoginActivity login = AccountFlow.openLogin().get();
        // UserTap asserts the link is shown and sized before it is clicked.
        UserTap.tap(AccountFlow.openEmailLogin(login).findViewById(R.id.login_forgetPwd));
        // Idling lets the navigation finish, so the title and the current fragment belong to the
        // forgot-password page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("忘记密码", ((TextView) login.findViewById(R.id.baseCenterTitle)).getText().toString());

        View forget = AccountFlow.current(login).requireView();
        ((TextView) forget.findViewById(R.id.register_et_email)).setText(email);
        forget.findViewById(R.id.register_tv_get_code).performClick();
        // The success toast means the server has stored the code, so sentCode can return it.
        AccountFlow.waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) forget.findViewById(R.id.register_et_code)).setText(ApiServer.shared().sentCode(email));
        forget.findViewById(R.id.forgetPwdBtn).performClick();
        AccountFlow.waitUntil(() -> AccountFlow.current(login) instanceof ChangePwdWithCodeFragment);

        View change = AccountFlow.current(login).requireView();
        ((TextView) change.findViewById(R.id.newPwdEditText)).setText("newpass2");
        change.findViewById(R.id.newPwdBtn).performClick();
        // After the server accepts the new password, navigation goes back to LoginByEmailFragment,
        // whose view is read again as a fresh form.
        AccountFlow.waitUntil(() -> AccountFlow.current(login) instanceof LoginByEmailFragment);

        AccountFlow.submitLogin(AccountFlow.current(login).requireView(), email, "newpass2");
        // The login screen finishes only after a successful login.
        AccountFlow.waitUntil(login::isFinishing);
        Intent next = shadowOf((Activity) login).getNextStartedActivity();
        assertEquals(SelectBookActivity.class.getName(), next.getComponent().getClassName());
    }
}
