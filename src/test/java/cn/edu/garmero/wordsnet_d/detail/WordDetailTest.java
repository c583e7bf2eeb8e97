package cn.edu.garmero.wordsnet_d.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.edu.garmero.wordsnet_d.enums.ContentType;
import cn.edu.garmero.wordsnet_d.enums.VipManager;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.WordDetailActivity;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A word's detail page. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void detailShowsTheWordAndItsMnemonicOnlyToAVip() throws Exception {
        // The app starts with nobody logged in: WelcomeActivity's VIP refresh runs without a token.
        VipManager.reset();
        VipManager.getInstance().refresh();
        String loginId = StudyUser.loginWithPlan("detail", 0, 10);
        List<String> texts = openDetail("15");
        // word 15 (contribute): headword, phonetic, meanings
        assertTrue(texts.toString(), texts.contains("contribute"));
        assertTrue(texts.toString(), texts.contains("/kənˈtrɪbjuːt/"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("贡献，捐献")));
        // its mnemonic stays locked for a non-VIP user
        assertFalse(texts.toString(), texts.contains("助记"));

        ApiServer.shared().grantVip(loginId, ContentType.Mnemonic.getCode(), 30);
        // as the login's finish does (BaseLoginFragment)
        VipManager.getInstance().refresh();
        // the refresh answers from the server in the background: reopen until it has landed
        long end = System.currentTimeMillis() + 40_000;
        do {
            texts = openDetail("15");
        } while (!texts.contains("助记") && System.currentTimeMillis() < end);
        assertTrue(texts.toString(), texts.contains("助记"));
        // the mnemonic reads as its parsed lines, without its markup
        assertTrue(texts.toString(), texts.contains("con（共同）+ tribute（给予）"));
        assertTrue(texts.toString(), texts.contains("大家共同给予 → 贡献，捐献"));
    }

    /** Opens the detail page as WordDetailActivity.start builds it, and returns the texts that show. */
    private static List<String> openDetail(String wordIds) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordDetailActivity.class);
        intent.putExtra("wordIds", wordIds);
        intent.putExtra("index", 0);
        Activity detail = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        List<String> texts = new ArrayList<>();
        collect(detail.getWindow().getDecorView(), texts);
        System.out.println("detail texts: " + texts);
        return texts;
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
