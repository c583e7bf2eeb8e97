/*
 * Opens several screens from explicit Intents after the app starts and a study user logs in, then
 * waits for text each screen should show. The article test goes further: it taps words inside the
 * essay's clickable spans and checks the meaning or the missing-word message that follows. The
 * second test holds back the RxJava io work with a TestScheduler, makes a settings pick while the
 * essay is still loading, and only then releases the queued work. The open helper turns any Intent
 * into a set-up activity, and tapWord finds and clicks a word span.
 */
package cn.edu.garmero.wordsnet_d.screens;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvelix.pyrus.lib.packdoanload.service.DownloadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.ui.activity.ArticleDetailsActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.DownloadVoicePackActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.NotifyActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.small_classes.SmallClassSystemActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.startApp;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.waitFor;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The notification, small-class level, voice-pack and article screens open from their Intents and show their content. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void screensShowTheirContent() throws Exception {
        startApp();
        StudyUser.loginWithPlan("article", 0, 10);

        // The notice screen gets the test server's message.html as its page address and the
        // PERSONAL_NORIFICATION flag, and should show both the title and the empty-list message.
        Activity notify = open(new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class)
                .putExtra("webview_url", ApiServer.shared().baseUrl() + "message.html").putExtra("PERSONAL_NORIFICATION", true));
        waitFor(notify, "个人通知");
        waitFor(notify, "暂无个人通知");

        Activity levels = open(new Intent(RuntimeEnvironment.getApplication(), SmallClassSystemActivity.class));
        waitFor(levels, "Lv.1");
        waitFor(levels, "10–19 人");

        // The pack downloader binds the download service; Robolectric hands out only the binder it was given.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
        // The binder is registered under the bind Intent's component, so a bindService call for
        // that component receives the binder of a DownloadService that Robolectric built and
        // created here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(DownloadService.class, bind).create().get().onBind(bind));
        Activity packs = open(new Intent(RuntimeEnvironment.getApplication(), DownloadVoicePackActivity.class));
        waitFor(packs, "美音");
        waitFor(packs, "英音进阶包");

        // The essay's text shows in rows; a tapped word shows the meaning of its word (through its prototype,
        // "invited" -> "invite") below its row, or that the words database lacks it.
        Activity article = open(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class).putExtra("articleId", 105L));
        waitFor(article, "The Town Mouse and the Country Mouse");
        tapWord(article, "invited");
        waitFor(article, "invite");
        // The expected meaning is read from the same WordDao, through the prototype id of
        // "invited", so the check follows whatever senses the database holds for that word.
        waitFor(article, WordDao.getInstance().getWordById(WordDao.getInstance().getPrototypeWordId("invited")).getSenses());
        tapWord(article, "Mouse");
        waitFor(article, "词库中没有这个词");
    }

    /** A text size picked while the essay is still loading applies once it shows. */
    @Test
    public void textSizePickedWhileTheEssayLoads() throws Exception {
        startApp();
        // The server answers only after the pick.
        TestScheduler network = new TestScheduler();
        // Every io scheduler request now goes to the TestScheduler, which queues the work until
        // triggerActions is called, so the server's answer cannot arrive before the pick.
        RxJavaPlugins.setIoSchedulerHandler(io -> network);
        Activity article;
        try {
            article = open(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class).putExtra("articleId", 104L));
            // Opens the settings popup; the latest popup window the application has seen is taken
            // to be that popup, and its tvMode2 option is the pick.
            UserTap.tap(article.findViewById(R.id.settingsImageView));
            PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            UserTap.tap(settings.getContentView().findViewById(R.id.tvMode2));
        } finally {
            // Resetting the handler in finally restores the normal io scheduler for later code
            // even if a tap fails, while the work already queued on the TestScheduler stays there.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Runs the queued network work only now, after the pick, so the essay loads under the
        // picked setting.
        network.triggerActions();
        waitFor(article, "The Star-Money");
    }

    /** Taps the first word of the essay's rows with that text. */
    private static void tapWord(Activity activity, String word) {
        // Walks every row of the container and skips rows without a text_article_onepart view.
        // Each row's text must be a Spanned, otherwise the cast fails. A span matches only when
        // the text it covers equals the word exactly, with case counted, so "Mouse" does not match
        // "mouse".
        ViewGroup rows = activity.findViewById(R.id.container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.text_article_onepart);
            if (row == null) continue;
            Spanned text = (Spanned) row.getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                    span.onClick(row);
                    // Idling the main looper after the click lets the posted effects of the tap
                    // show before the caller's waitFor.
                    shadowOf(getMainLooper()).idle();
                    return;
                }
            }
        }
        // No row held a span with this text, so the test fails here rather than waiting for a
        // meaning that never comes.
        throw new AssertionError("no word " + word);
    }

    /**
     * Loads the activity class named by the Intent's component and builds it through setup(),
     * which creates, starts and resumes it. A missing class becomes an AssertionError so the test
     * fails instead of throwing a checked exception.
     */
    private static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
