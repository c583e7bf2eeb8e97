/*
 * Drives the account screens under Robolectric against the shared local API server, checking that
 * each profile change really reaches the server. Each test registers a fresh account through
 * AccountFlow and builds PersonalAccountActivity. It taps one of its rows and runs whatever
 * activity that tap recorded, using openFrom. The outcome is then read back in one of three ways:
 * a freshly built screen, UserPreferences, or a direct HTTP call to the server through serverGet
 * or serverLogin. Background replies arrive asynchronously, so every step that depends on one
 * polls with AccountFlow.waitUntil before going on.
 */
package cn.edu.garmero.wordsnet_d.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.ui.activity.AddSchoolActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalAccountActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.PersonalInfoActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile changes through the account screen, stored on the server and shown on a fresh load. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Runs once before any test, so the shared server is obtained before the first registration or
     * direct request uses its baseUrl; the returned instance is not kept.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** Opens what a click on the account screen's row starts. */
    private static Activity openFrom(PersonalAccountActivity account, int rowId) {
        // Robolectric does not launch the started activity; it only records its Intent on the
        // account's shadow. getNextStartedActivity takes that Intent, and
        // buildActivity(...).setup() runs the screen through create, start and resume. The account
        // screen stays alive, so later rows can be opened from the same instance.
        UserTap.tap(account.findViewById(rowId));
        Intent next = shadowOf(account).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    /**
     * Loads the Intent's target class by the name in its component. A class that cannot be found
     * becomes an AssertionError, so the test fails rather than erroring. The cast is unchecked
     * because only Activity targets are expected here.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Compares String.valueOf of each adapter item with the text and clicks the first match,
     * passing position and id both as i. When no item matches it throws an AssertionError naming
     * the text. The adapter must already be set here.
     */
    private static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Unlike clickItem, this treats a missing adapter as no match, so it can be polled while the
     * next level of the list is still loading.
     */
    private static boolean hasItem(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) return true;
        }
        return false;
    }

    /**
     * The school picker adds a fragment for each level. The last fragment in the support manager's
     * list is taken as the one on top, and its R.id.list is returned. requireView throws if that
     * fragment has no view yet.
     */
    private static ListView currentList(AddSchoolActivity school) {
        return (ListView) school.getSupportFragmentManager().getFragments()
                .get(school.getSupportFragmentManager().getFragments().size() - 1).requireView().findViewById(R.id.list);
    }

    @Test
    public void nicknameDescriptionAndSchoolShowAfterFreshLoad() {
        // Each run gets a new e-mail, so the account and its student id are fresh.
        String email = AccountFlow.newEmail("prof");
        AccountFlow.register(email, "secret1");
        int id = UserPreferences.getStudentId();
        // The nickname is built from the student id; for example, id 42 gives "nick42". This keeps
        // the final comparison specific to this account.
        String nick = "nick" + id;
        PersonalAccountActivity account = Robolectric.buildActivity(PersonalAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalAccountActivity.class)).setup().get();

        // The nickname screen finishes itself once the save is accepted, so isFinishing serves as
        // the completion signal.
        Activity nickScreen = openFrom(account, R.id.nick_name_row);
        ((TextView) nickScreen.findViewById(R.id.et_change_nickName_input)).setText(nick);
        nickScreen.findViewById(R.id.tv_change_nickName_save).performClick();
        AccountFlow.waitUntil(nickScreen::isFinishing);

        // The description screen is awaited through its success toast instead of isFinishing.
        Activity descScreen = openFrom(account, R.id.description_row);
        ((TextView) descScreen.findViewById(R.id.et_change_description_input)).setText("I like words");
        descScreen.findViewById(R.id.tv_change_description_save).performClick();
        AccountFlow.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        AddSchoolActivity school = (AddSchoolActivity) openFrom(account, R.id.school_row);
        // Picks the education level first. The province list then loads in the background, so the
        // wait requires a non-empty adapter before the province is clicked.
        clickItem(currentList(school), "大学及以上");
        AccountFlow.waitUntil(() -> currentList(school).getAdapter() != null && currentList(school).getAdapter().getCount() > 0);
        clickItem(currentList(school), "北京市");
        // After the province, only a set adapter is awaited before the school is looked up.
        // clickItem fails if the school is not yet among the items.
        AccountFlow.waitUntil(() -> currentList(school).getAdapter() != null);
        clickItem(currentList(school), "北京大学");
        // The picker finishes once the chosen school is accepted.
        AccountFlow.waitUntil(school::isFinishing);

        // A fresh load from the server, as another user sees this profile.
        AccountFlow.register(AccountFlow.newEmail("viewer"), "secret1");
        // start records its Intent on the account's shadow, and the next line retrieves it. id was
        // captured before the viewer's registration, so it still names the edited account.
        PersonalInfoActivity.start(account, id);
        Intent open = shadowOf(account).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class, open).setup().get();
        // The nickname is polled as the sign that the loaded profile has been bound. The
        // description and school are then read without further waiting.
        AccountFlow.waitUntil(() -> nick.equals(((TextView) info.findViewById(R.id.tv_nick_name)).getText().toString()));
        assertEquals("I like words", ((TextView) info.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("北京大学", ((TextView) info.findViewById(R.id.tv_school)).getText().toString());
    }

    /** A high school is picked through province, city and district, then stored for the user. */
    @Test
    public void highSchoolIsPickedThroughCityAndDistrict() {
        // Checks the picked school locally through UserPreferences instead of a fresh server load.
        AccountFlow.register(AccountFlow.newEmail("hs"), "secret1");
        PersonalAccountActivity account = Robolectric.buildActivity(PersonalAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalAccountActivity.class)).setup().get();
        AddSchoolActivity school = (AddSchoolActivity) openFrom(account, R.id.school_row);
        // The five levels are school type, province, city, district and school. "北京市" appears
        // twice because it is both the province and the city. Each list loads after the previous
        // click, so every item is awaited with hasItem before it is clicked.
        for (String item : new String[]{"高中", "北京市", "北京市", "海淀区", "中国人民大学附属中学"}) {
            AccountFlow.waitUntil(() -> hasItem(currentList(school), item));
            clickItem(currentList(school), item);
        }
        AccountFlow.waitUntil(school::isFinishing);
        // The chosen school's name is read from UserPreferences after the picker finishes.
        assertEquals("中国人民大学附属中学", UserPreferences.getSchoolName());
    }

    @Test
    public void passwordChangeIsStoredAndWrongOldPasswordRefused() throws Exception {
        String email = AccountFlow.newEmail("pwd");
        AccountFlow.register(email, "secret1");
        PersonalAccountActivity account = Robolectric.buildActivity(PersonalAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalAccountActivity.class)).setup().get();

        // The wrong old password "wrong99" is tried first, with a matching new password and
        // confirmation.
        Activity pwd = openFrom(account, R.id.password_row);
        ((TextView) pwd.findViewById(R.id.password_old)).setText("wrong99");
        ((TextView) pwd.findViewById(R.id.password_new)).setText("newpass2");
        ((TextView) pwd.findViewById(R.id.password_confirm)).setText("newpass2");
        // The user types in the fields, so one has the focus (Robolectric's activity keeps its own).
        shadowOf(pwd).setCurrentFocus(pwd.findViewById(R.id.password_new));
        pwd.findViewById(R.id.submit).performClick();
        // The refusal shows as the toast "原密码输入错误" and leaves the screen open. The same fields are
        // then reused with only the old password corrected.
        AccountFlow.waitUntil(() -> "原密码输入错误".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) pwd.findViewById(R.id.password_old)).setText("secret1");
        pwd.findViewById(R.id.submit).performClick();
        // Finishing marks the accepted change. The new password is then checked against the server
        // itself rather than the app.
        AccountFlow.waitUntil(pwd::isFinishing);
        // A login with "newpass2" must answer with "success":true somewhere in its body.
        assertTrue(serverLogin(email, "newpass2").contains("\"success\":true"));
    }

    @Test
    public void phoneBindsWithTheSmsCode() throws Exception {
        AccountFlow.register(AccountFlow.newEmail("tel"), "secret1");
        int id = UserPreferences.getStudentId();
        // Makes an 11-digit number unique per account. id % 90000000 lies in 0..89999999, so
        // adding 10000000 always gives 8 digits. For example, id 42 gives "13910000042".
        String tel = "139" + (10000000 + id % 90000000);
        PersonalAccountActivity account = Robolectric.buildActivity(PersonalAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalAccountActivity.class)).setup().get();
        Activity bind = openFrom(account, R.id.phone_row);
        ((TextView) bind.findViewById(R.id.register_et_tel)).setText(tel);
        // Asks the server to send a code, then waits for the toast "验证码发送成功" before reading that
        // code back from the server.
        bind.findViewById(R.id.register_tv_get_code).performClick();
        AccountFlow.waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) bind.findViewById(R.id.register_et_code)).setText(ApiServer.shared().sentCode(tel));
        UserTap.tap(bind.findViewById(R.id.tel_activity_button));
        AccountFlow.waitUntil(bind::isFinishing);
        // The user's info JSON must carry the number under the key "m".
        assertTrue(serverGet("user/info?byUserId=" + id).contains("\"m\":\"" + tel + "\""));
    }

    /**
     * Native graphics mode gives real bitmap decoding and pixel values, which the centre-colour
     * check below depends on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void uploadedAvatarShowsOnProfile() throws Exception {
        AccountFlow.register(AccountFlow.newEmail("face"), "secret1");
        int id = UserPreferences.getStudentId();
        PersonalAccountActivity account = Robolectric.buildActivity(PersonalAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalAccountActivity.class)).setup().get();
        UserTap.tap(account.findViewById(R.id.avatar_row));
        // Idling the main looper lets the tap's posted work run, so the picker Intent is recorded
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Builds a solid red 48×36 image and writes it as a PNG into the app's cache directory, so
        // a file Uri can be handed back as the picked content.
        java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(48, 36, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 36; y++) red.setRGB(x, y, 0xFF0000);
        javax.imageio.ImageIO.write(red, "png", image);
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        // The avatar row must ask for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the file back as if the user had picked it, which triggers the upload.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        AccountFlow.waitUntil(() -> {
            try {
                return serverGet("files/u" + id).startsWith("\u0089PNG");
            } catch (Exception e) {
                return false;
            }
        });
        // A fresh profile loads the avatar from the avatar host: the uploaded red picture, cropped to a circle.
        PersonalAccountActivity again = Robolectric.buildActivity(PersonalAccountActivity.class).setup().get();
        android.widget.ImageView avatar = again.findViewById(R.id.avatar_view);
        // Masking with 0xC0C0C0 keeps the top two bits of each channel, so pure red becomes
        // 0xC00000, and so does a slightly shifted 0xF80808, while grey 0x404040 gives 0x404040.
        // The centre is used because the circle crop leaves the corners empty.
        AccountFlow.waitUntil(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable && (centre(avatar) & 0xC0C0C0) == 0xC00000);
    }

    /** The colour at the middle of an image view's bitmap, 0xRRGGBB. */
    private static int centre(android.widget.ImageView view) {
        // getPixel returns ARGB, and the mask drops the alpha byte.
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    /**
     * Returns "" for any status other than 200, so callers that poll see no match instead of an
     * exception.
     */
    static String serverGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.shared().baseUrl() + path).openConnection();
        if (c.getResponseCode() != 200) return "";
        // The "\A" delimiter makes the whole body a single token. ISO-8859-1 maps each byte to one
        // char, so binary bodies survive for prefix checks. An empty body gives "".
        try (Scanner s = new Scanner(c.getInputStream(), "ISO-8859-1").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The server's own login endpoint, asked over HTTP. */
    static String serverLogin(String loginId, String password) throws Exception {
        // Posts the form to user/login and returns the raw reply body.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.shared().baseUrl() + "user/login").openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("loginId=" + URLEncoder.encode(loginId, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The status is not checked here: an error status makes getInputStream throw, which fails
        // the test.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
