package cn.edu.garmero.wordsnet_d.home;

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
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.WordLearnViewModel;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the pronunciation a question of today's study offers (its collocation's horn) is fetched from the
 * server's voice endpoint and kept in the app's voice cache.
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
        StudyUser.loginWithPlan("voice", 3, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.startStudyBtn).performClick();
        FragmentActivity exam = Robolectric.buildActivity(ExamRunActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WordLearnViewModel vm = new ViewModelProvider(exam).get(WordLearnViewModel.class);
        File[] cached = null;
        // the first word is answered "don't know": its quiz questions show the collocation with a horn
        for (int step = 0; step < 40 && cached == null; step++) {
            Fragment shown = shownMode(exam);
            WordQuizState q = vm.getCurrentWord().getValue();
            if (shown == null || q == null) { waitFor(() -> false, 200); continue; }
            View v = shown.requireView();
            if ("mode1".equals(shown.getTag())) {
                v.findViewById(R.id.mode1Cover).performClick();
                v.findViewById(step == 0 ? R.id.unknownBtn : R.id.knowBtn).performClick();
            } else if ("mode2_10_11".equals(shown.getTag())) {
                v.findViewById(R.id.mode2Cover).performClick();
                v.findViewById(R.id.knowBtn).performClick();
            } else {
                v.findViewById("mode56".equals(shown.getTag()) ? R.id.mode5Player : R.id.mode4Player).performClick();
                File dir = VoiceCache.getInstance().getVocCollocDir();
                waitFor(() -> dir.listFiles().length > 0 && dir.listFiles()[0].length() > 44, 5000);
                cached = dir.listFiles();
                assertEquals(1, cached.length);
                assertTrue(cached[0].getName(), cached[0].getName().contains(q.getWord().getLemma()));
                assertTrue(VoiceCache.getInstance().hasVocFile(cached[0].getName().replace(".voc", "")));
                assertEquals("RIFF", new String(Files.readAllBytes(cached[0].toPath()), 0, 4, "US-ASCII"));
                break;
            }
            WordQuizState answered = q;
            waitFor(() -> vm.getCurrentWord().getValue() != answered, 5000);
        }
        assertTrue("no question offered a pronunciation", cached != null);
    }

    private static Fragment shownMode(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().contains("mode") && !f.isHidden() && f.getView() != null) return f;
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
