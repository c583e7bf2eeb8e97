/*
 * Robolectric tests that follow the app's web screens from the place that opens them. A link on
 * the welcome dialog or a settings row is followed to the intent it starts, the screen is built
 * from that intent, and its loaded URL and title are checked. Other tests feed a URL to a page's
 * web client or to DeepLinkRouter, then inspect the started intent, the page's result or the
 * rewritten URL. Most tests first call WebApp.start() so the app's start-up work has run; the
 * welcome-dialog and token tests do not.
 */
package cn.edu.garmero.wordsnet_d.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import app.icons.ElraVex;
import com.tencent.smtt.sdk.WebView;
import com.zalrotia.lib.elravex.ui.ElraVexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.settings.SettingsScreen;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SimpleWebViewActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.RanksActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.WelcomeActivity;
import cn.edu.garmero.wordsnet_d.util.DeepLinkRouter;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The web screens: the privacy and agreement pages, links a page hands the app, deep links. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Runs once before all tests of the class. ApiServer.shared() is called only for what it sets
     * up, and its return value is dropped.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** The welcome dialog's two links open the system WebView screen on their pages. */
    @Test
    public void welcomeDialogOpensAgreementAndPrivacyPages() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // This is the privacy dialog that WelcomeActivity showed while being set up. Its content
        // text carries a ClickableSpan on each link label.
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView content = privacy.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        String[][] links = {{"《用户协议》", "http://m.studyapp.example/app/protocol_u.html"},
                {"《隐私政策》", "http://article.studyapp.example/d0a6775ab32c84bc1914a6b47e1da7b9/80"}};
        for (String[] link : links) {
            // The label's first character locates its span: getSpans over [at, at+1) returns the
            // spans touching it, and the first of them is clicked as a tap would.
            int at = text.toString().indexOf(link[0]);
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
            // Consumes the intent this click started, so the next round sees only the intent of
            // the second link.
            Intent next = WebApp.next(welcome);
            SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, next).setup().get();
            android.webkit.WebView web = page.findViewById(R.id.simpleWebView);
            // The shadow records the last URL that was passed to loadUrl.
            assertEquals(link[1], shadowOf(web).getLastLoadedUrl());
            // substring(1, 5) drops the book-title brackets, so "《用户协议》" gives "用户协议", the title
            // the page is expected to show.
            assertEquals(link[0].substring(1, 5), page.getTitle().toString());
        }
    }

    /** The settings rows open the X5 web screen on the agreement and privacy pages. */
    @Test
    public void settingsOpenAgreementAndPrivacyPages() throws Exception {
        WebApp.start();
        SettingActivity settings = SettingsScreen.open();
        String[][] rows = {{"用户协议", "http://m.vocab.example/app/protocol_u.html"},
                {"隐私政策", "http://article.vocab.example/d0a6775ab32c84bc1914a6b47e1da7b9/80"}};
        for (String[] row : rows) {
            SettingsScreen.click(settings, 0, row[0]);
            // openWeb checks that the row started ElraVexActivity and builds the page from that
            // intent.
            ElraVexActivity page = openWeb(settings);
            assertEquals(row[1], ((WebView) page.findViewById(R.id.webView)).getUrl());
            // The title view shows the row label itself, without the brackets that the welcome
            // dialog's labels carry.
            assertEquals(row[0], ((TextView) page.findViewById(R.id.webCenterTitle)).getText().toString());
        }
    }

    /** A page's zhimi:// link reaches the app's web client, which opens the screen it names. */
    @Test
    public void pageAppLinkOpensItsScreen() {
        WebApp.start();
        // A bare Activity is enough as the screen to start the page from; the page is then read
        // back from the next intent it started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ElraVex.INSTANCE.open(host, "http://cdn.example/html/app/rules_small_class_levels.html", null, "小班等级", false, 0, null);
        ElraVexActivity page = openWeb(host);
        // The cast expects the X5 view's getView() to return a system WebView, whose shadow keeps
        // the WebViewClient the page installed.
        android.webkit.WebView engine = (android.webkit.WebView) ((WebView) page.findViewById(R.id.webView)).getView();
        assertEquals(true, shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine, "zhimi://rank"));
        assertEquals(RanksActivity.class.getName(), WebApp.next(page).getComponent().getClassName());
    }

    /** A page's zhimijs://flutter command hands its values back as the page's result and closes the page. */
    @Test
    public void pageCommandReturnsResultAndCloses() {
        WebApp.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ElraVex.INSTANCE.open(host, "http://cdn.example/html/app/rules_small_class_levels.html", null, "小班等级", false, 0, null);
        ElraVexActivity page = openWeb(host);
        android.webkit.WebView engine = (android.webkit.WebView) ((WebView) page.findViewById(R.id.webView)).getView();
        // score=3 is expected to come back as the page's result, and finish=true is expected to
        // close the page.
        shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine, "zhimijs://flutter?score=3&finish=true");
        assertEquals(true, page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The result map sits in the intent's "_flutter_result_" extra. The score arrives as the
        // string "3" taken from the query, not as the number 3.
        assertEquals("3", ((java.util.Map<?, ?>) shadowOf(page).getResultIntent().getSerializableExtra("_flutter_result_")).get("score"));
    }

    /** A deep link to a book category opens the book list on that category. */
    @Test
    public void deepLinkOpensBookCategory() {
        WebApp.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.INSTANCE.handleUrl(host, "zhimi://select_book/?bookType=2");
        Intent next = WebApp.next(host);
        assertEquals(SelectBookActivity.class.getName(), next.getComponent().getClassName());
        // bookType comes from the URL's query and is read as an int. startMode 3 is not in the
        // URL, so the router adds it.
        assertEquals(2, next.getIntExtra("bookType", -1));
        assertEquals(3, next.getIntExtra("startMode", -1));
        // Building SelectBookActivity from that intent checks only that the screen starts with it;
        // any exception during setup fails the test.
        Robolectric.buildActivity(SelectBookActivity.class, next).setup();
    }

    /** A deep link whose category is left empty opens the essay tab without a category. */
    @Test
    public void deepLinkWithEmptyCategoryOpensEssays() {
        WebApp.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.INSTANCE.handleUrl(host, "zhimi://essay?categoryId=");
        Intent next = WebApp.next(host);
        // 5 is the flag this test expects for the essay tab. With categoryId= left empty, the
        // router puts no categoryId extra at all rather than an empty one.
        assertEquals(5, next.getIntExtra("flag", -1));
        assertEquals(false, next.hasExtra("categoryId"));
    }

    /** Logged in, a link to the zhimi site gets the user's token, a link to another site whose name begins with zhimi stays as given. */
    @Test
    public void tokenIsAddedToOwnSiteLinksOnly() {
        // Saves the stored token so it can be put back after the two checks.
        String token = cn.edu.garmero.wordsnet_d.data.UserPreferences.getToken();
        cn.edu.garmero.wordsnet_d.data.UserPreferences.setToken("tok42");
        // On the zhimi host the token and the version are appended as query parameters, t=tok42
        // and v=453.
        assertEquals("http://h5.zhimi.example/a.html?t=tok42&v=453", DeepLinkRouter.INSTANCE.appendTokenAndVersion("http://h5.zhimi.example/a.html"));
        assertEquals("http://www.zhiming.example/news.html", DeepLinkRouter.INSTANCE.appendTokenAndVersion("http://www.zhiming.example/news.html"));
        cn.edu.garmero.wordsnet_d.data.UserPreferences.setToken(token);
    }

    private static ElraVexActivity openWeb(Activity from) {
        Intent next = WebApp.next(from);
        assertEquals(ElraVexActivity.class.getName(), next.getComponent().getClassName());
        ElraVexActivity page = Robolectric.buildActivity(ElraVexActivity.class, next).setup().get();
        // 200 ms of looper time lets the page run the work it posted while starting.
        WebApp.idle(200);
        return page;
    }
}
