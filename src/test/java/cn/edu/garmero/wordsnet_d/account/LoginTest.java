/*
 * Checks e-mail login against the shared ApiServer. A registered user logging in from the chooser
 * reaches SelectBookActivity with the login id stored. A login with the device token cleared gets
 * the multi-device flag. The token is added as query parameter t only for the app's own host.
 * Empty or wrong input gives the matching toasts while the screen stays open. Each test first
 * registers its own fresh address.
 */
package cn.edu.garmero.wordsnet_d.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import static org.robolectric.Shadows.shadowOf;

/** Log in with e-mail and password from the login chooser, then book selection. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void loginRoutesToBookSelection() {
        String email = AccountFlow.newEmail("login");
        AccountFlow.register(email, "secret1");
        // Clears the stored login id, so the final check proves this login wrote it.
        UserPreferences.setLoginId("");
        LoginActivity login = AccountFlow.openLogin().get();
        TextView title = login.findViewById(R.id.baseCenterTitle);
        // The title is blank on the chooser and reads 邮箱登录 once the e-mail page is open.
        assertEquals("", title.getText().toString());
        AccountFlow.submitLogin(AccountFlow.openEmailLogin(login), email, "secret1");
        assertEquals("邮箱登录", title.getText().toString());
        AccountFlow.waitUntil(login::isFinishing);
        Intent next = shadowOf((Activity) login).getNextStartedActivity();
        assertEquals(SelectBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, UserPreferences.getLoginId());
    }

    /** Logged in on a second device (no device token yet), the account is marked multi-device, as the server counts its devices. */
    @Test
    public void secondDeviceMarksTheAccountMultiDevice() {
        String email = AccountFlow.newEmail("devices");
        AccountFlow.register(email, "secret1");
        assertFalse(UserPreferences.getBooleanSetting("is_multi_device", false));
        // With the device token cleared, this login counts as a new device on the server.
        UserPreferences.putStringSetting("device_token", "");
        LoginActivity login = AccountFlow.openLogin().get();
        AccountFlow.submitLogin(AccountFlow.openEmailLogin(login), email, "secret1");
        // The app stores the flag, then the new token.
        AccountFlow.waitUntil(() -> UserPreferences.getBooleanSetting("is_multi_device", false)
                && !UserPreferences.getStringPref("device_token").isEmpty());
    }

    /** Logged in, the app's requests carry the token to its studyhub servers, not to another site whose name holds the word. */
    @Test
    public void tokenGoesToOwnServersOnly() throws Exception {
        AccountFlow.register(AccountFlow.newEmail("sites"), "secret1");
        java.util.List<okhttp3.HttpUrl> sent = new java.util.ArrayList<>();
        // Interceptors run in the order added: TokenInterceptor may rewrite the URL, then the
        // second records the URL and answers with an empty 200, so no request leaves the JVM.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                .addInterceptor(new cn.edu.garmero.wordsnet_d.config.retrofit.interceptor.TokenInterceptor())
                .addInterceptor(chain -> {
                    sent.add(chain.request().url());
                    return new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1)
                            .code(200).message("OK").body(okhttp3.ResponseBody.create(null, "")).build();
                }).build();
        client.newCall(new okhttp3.Request.Builder().url("http://pics.studyhub.example/a.png").build()).execute();
        // This host holds studyhub only inside a longer name, so it must get no t parameter.
        client.newCall(new okhttp3.Request.Builder().url("http://pics.mystudyhub.example/a.png").build()).execute();
        // The first recorded URL belongs to the app's own host and must carry the stored token.
        assertEquals(UserPreferences.getToken(), sent.get(0).queryParameter("t"));
        assertEquals(null, sent.get(1).queryParameter("t"));
    }

    @Test
    public void emptyFieldsShowHintsAndWrongPasswordIsRefused() {
        String email = AccountFlow.newEmail("wrong");
        AccountFlow.register(email, "secret1");
        LoginActivity login = AccountFlow.openLogin().get();
        View form = AccountFlow.openEmailLogin(login);
        // With both fields empty, the e-mail hint comes first, so the address is checked before
        // the password.
        AccountFlow.submitLogin(form, "", "");
        AccountFlow.waitUntil(() -> "请输入邮箱".equals(ShadowToast.getTextOfLatestToast()));
        AccountFlow.submitLogin(form, email, "");
        AccountFlow.waitUntil(() -> "请输入密码".equals(ShadowToast.getTextOfLatestToast()));
        // A right address with a wrong password is refused by the server rather than by the form.
        AccountFlow.submitLogin(form, email, "secret2");
        AccountFlow.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the screen open.
        assertFalse(login.isFinishing());
    }
}
