/*
 * Checks that tapping a horn fetches a sound from the test server and keeps it on disk: once for a
 * collocation during a study session, once for a word on its detail page. Each test registers
 * okdownload's provider, logs in a plan user and drives real activities. Small helpers find the
 * visible quiz page, a visible view of a given type, or a file in a directory tree. waitFor
 * advances the main looper with short real sleeps until a condition holds. A kept sound must be
 * over 44 bytes and begin with RIFF.
 */
package cn.edu.garmero.wordsnet_d.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState;
import cn.edu.garmero.wordsnet_d.cache.VoiceCache;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.WordDetailActivity;
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.WordLearnViewModel;
import cn.edu.garmero.wordsnet_d.ui.view.VocPlayer;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pronunciation a question of today's study offers (its collocation's horn, one that no voice pack
 * holds) is fetched from the server's voice endpoint and kept in the app's voice cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PronunciationTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void playingACollocationFetchesItsSoundFromTheServer() throws Exception {
        // Android creates the manifest's providers at process start (okdownload's keeps the context); Robolectric only on first use
        Robolectric.setupContentProvider(OkDownloadProvider.class, "cn.edu.garmero.wordsnet_d.com.liulishuo.okdownload");
        StudyUser.loginWithPlan("voice", 0, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.startStudyBtn).performClick();
        // The study screen is built from the Intent the start button fired, so it gets the extras
        // the home screen set.
        FragmentActivity exam = Robolectric.buildActivity(ExamRunActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Scoped to the exam activity, so this is the view model its quiz fragments use.
        WordLearnViewModel vm = new ViewModelProvider(exam).get(WordLearnViewModel.class);
        File[] cached = null;
        // the first word is answered "don't know": its quiz questions show the collocation with a horn
        for (int step = 0; step < 40 && cached == null; step++) {
            Fragment shown = shownMode(exam);
            WordQuizState q = vm.getCurrentWord().getValue();
            // No page or word yet: waitFor with a false condition runs the looper for about 200 ms
            // of real time, then the next step tries again.
            if (shown == null || q == null) { waitFor(() -> false, 200); continue; }
            View v = shown.requireView();
            if ("mode1".equals(shown.getTag())) {
                v.findViewById(R.id.mode1Cover).performClick();
                // Only step 0 answers with unknownBtn; every later mode1 question uses knowBtn.
                v.findViewById(step == 0 ? R.id.unknownBtn : R.id.knowBtn).performClick();
            } else if ("mode2_10_11".equals(shown.getTag())) {
                v.findViewById(R.id.mode2Cover).performClick();
                v.findViewById(R.id.knowBtn).performClick();
            } else {
                // Any other page is taken as a listening question: mode56 uses mode5Player, every
                // other tag mode4Player.
                v.findViewById("mode56".equals(shown.getTag()) ? R.id.mode5Player : R.id.mode4Player).performClick();
                File dir = VoiceCache.getInstance().getVocCollocDir();
                // Waits up to 5 s for the collocation cache dir to hold a file of more than 44
                // bytes.
                waitFor(() -> dir.listFiles().length > 0 && dir.listFiles()[0].length() > 44, 5000);
                cached = dir.listFiles();
                // Exactly one file, named with the current word's lemma, known to VoiceCache under
                // its name without .voc, and starting with RIFF.
                assertEquals(1, cached.length);
                assertTrue(cached[0].getName(), cached[0].getName().contains(q.getWord().getLemma()));
                assertTrue(VoiceCache.getInstance().hasVocFile(cached[0].getName().replace(".voc", "")));
                assertEquals("RIFF", new String(Files.readAllBytes(cached[0].toPath()), 0, 4, "US-ASCII"));
                break;
            }
            // A final copy for the lambda; the wait ends when the view model publishes a different
            // WordQuizState object, or after 5 s.
            WordQuizState answered = q;
            waitFor(() -> vm.getCurrentWord().getValue() != answered, 5000);
        }
        assertTrue("no question offered a pronunciation", cached != null);
    }

    /** A word's own horn (its detail page) plays from the voice host the server's settings page names, and keeps the sound. */
    @Test
    public void aWordsHornFetchesItsSoundFromTheVoiceHostTheServerNames() throws Exception {
        // Registered again because each test runs on a fresh application.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "cn.edu.garmero.wordsnet_d.com.liulishuo.okdownload");
        StudyUser.loginWithPlan("wordvoice", 3, 5);
        // the word's horn plays online only on a connected network
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        // Wi-Fi on the active network, then refreshState so NetworkMonitor reads it at once.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        cn.edu.garmero.wordsnet_d.util.NetworkMonitor.getInstance().refreshState();
        // on wifi the home screen fetches the book's packs through the app's DownloadService: bind the real one
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), com.dalvelix.pyrus.lib.packdoanload.service.DownloadService.class);
        // bindService for this Intent now connects to the binder of a DownloadService built and
        // created here, so the bind reaches a real service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(com.dalvelix.pyrus.lib.packdoanload.service.DownloadService.class, bind).create().get().onBind(bind));
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Up to 10 s for the home screen to store the server's voice host, which must start with
        // the api base the test JVM gets as wordsnet.api.base.
        waitFor(() -> UserPreferences.getUsPronounceWebsites().startsWith(System.getProperty("wordsnet.api.base")), 10000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordDetailActivity.class);
        intent.putExtra("wordIds", "15");
        intent.putExtra("index", 0);
        Activity detail = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        // One-element arrays let the lambdas keep what they find.
        View[] horn = new View[1];
        waitFor(() -> (horn[0] = first(detail.getWindow().getDecorView(), VocPlayer.class)) != null, 5000);
        File[] voc = new File[1];
        // The app's NetworkMonitor learns the network only from its callback, which Android calls on registration and
        // Robolectric doesn't; an instance another thread makes starts offline. So read the network again and retry.
        for (int attempt = 0; attempt < 5 && voc[0] == null; attempt++) {
            cn.edu.garmero.wordsnet_d.util.NetworkMonitor.getInstance().refreshState();
            horn[0].performClick();
            // Searches the whole external files dir for contribute.voc over 44 bytes, up to 5 s
            // per try.
            waitFor(() -> (voc[0] = find(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "contribute.voc")) != null && voc[0].length() > 44, 5000);
        }
        assertTrue("no sound kept for the word", voc[0] != null);
        assertEquals("RIFF", new String(Files.readAllBytes(voc[0].toPath()), 0, 4, "US-ASCII"));
    }

    /**
     * Depth-first, parent before children; a match counts only if it is VISIBLE itself (its
     * parents are not checked), and a hidden match's children are still searched.
     */
    private static View first(View v, Class<?> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = first(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Depth-first search by exact name; a dir whose listing is null yields null.
     */
    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().equals(name)) return files[i];
            File found = files[i].isDirectory() ? find(files[i], name) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns the first fragment, in the manager's order, whose tag contains mode, that is not
     * hidden and that already has its view.
     */
    private static Fragment shownMode(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().contains("mode") && !f.isHidden() && f.getView() != null) return f;
        }
        return null;
    }

    /**
     * Sleeps before each check, so at least one pass always runs; each pass moves the looper clock
     * 600 ms, faster than real time, and a timeout just returns and leaves the assert to the
     * caller.
     */
    private static void waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
