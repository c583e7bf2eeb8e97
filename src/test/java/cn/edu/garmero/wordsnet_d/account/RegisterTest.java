/*
 * Tests registration on LoginActivity through AccountFlow against the shared server. A new e-mail
 * must route to book selection and become the stored login id. A reused e-mail must be refused,
 * and an empty password must show a hint, both without leaving the login screen.
 */
package cn.edu.garmero.wordsnet_d.account;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The login screen's routing: register with e-mail and password, then book selection. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void registerRoutesToBookSelection() {
        String email = AccountFlow.newEmail("reg");
        // register returns the Intent the app started after login.
        Intent next = AccountFlow.register(email, "secret1");
        assertEquals(SelectBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, UserPreferences.getLoginId());
    }

    @Test
    public void secondRegistrationIsRefused() {
        String email = AccountFlow.newEmail("twice");
        AccountFlow.register(email, "secret1");
        LoginActivity login = AccountFlow.openLogin().get();
        // Reuses the registered e-mail with a different password on a new login screen.
        AccountFlow.submitRegistration(login, email, "other2");
        // The refusal arrives as the toast "已被注册，请登录或换邮箱注册"; the login screen must not finish.
        AccountFlow.waitUntil(() -> "已被注册，请登录或换邮箱注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldShowsHint() {
        LoginActivity login = AccountFlow.openLogin().get();
        // An empty password is submitted with a fresh e-mail, so only the missing field can cause
        // the refusal.
        AccountFlow.submitRegistration(login, AccountFlow.newEmail("empty"), "");
        AccountFlow.waitUntil(() -> "请输入账号密码".equals(ShadowToast.getTextOfLatestToast()));
        TextView password = AccountFlow.current(login).requireView().findViewById(R.id.registerPwdTv);
        // The password field on the current fragment keeps its hint "请输入密码" and stays masked.
        assertEquals("请输入密码", password.getHint().toString());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(login.isFinishing());
    }
}
