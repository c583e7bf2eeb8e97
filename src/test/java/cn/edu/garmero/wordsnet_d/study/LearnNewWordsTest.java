/*
 * Robolectric tests of learning new words. A user logged in with a plan through StudyUser taps the
 * home screen's start button, and the ExamRunActivity it starts is driven question by question.
 * learnTodaysNewWords answers whichever mode fragment is shown, according to its tag, and waits
 * for the view model's current word to change, until the unknown-word list appears. It then checks
 * the rest screen, the link to the clock-in wall, the words the server synced, the home progress,
 * and the upload of click events on leaving. The second test checks that saved learn time grows
 * only while the screen is resumed. waitFor combines real sleeps with looper runs because the app
 * answers on background threads.
 */
package cn.edu.garmero.wordsnet_d.study;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.ScreenTestSupport;
import cn.edu.garmero.wordsnet_d.UserTap;
import cn.edu.garmero.wordsnet_d.viewmodel.study.WordQuizViewModel;
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.exam.fragment.UnknownWordReviewFragment;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.WordLearnViewModel;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Learn today's new words from the home screen's start button. */
@RunWith(RobolectricTestRunner.class)
public class LearnNewWordsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    private static void idle() {
        // Advances the main looper by 2 s of simulated time. Unlike waitFor, it lets no real time
        // pass.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void learnTodaysNewWords() {
        StudyUser.loginWithPlan("learn", 3, 5);
        ScreenTestSupport.installMarket();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
        UserTap.tap(main.findViewById(R.id.startStudyBtn));
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ExamRunActivity.class.getName(), started.getComponent().getClassName());
        // The controller is kept so the test can later pause, stop and destroy the exam.
        org.robolectric.android.controller.ActivityController<ExamRunActivity> examRun = Robolectric.buildActivity(ExamRunActivity.class, started).setup();
        Activity exam = examRun.get();
        idle();
        assertEquals("0/5", text(exam, R.id.newWordCountTv2));
        // Scoped to the exam activity, so this is the same view model the screen uses and its
        // current word can be watched.
        WordLearnViewModel vm = new ViewModelProvider((FragmentActivity) exam).get(WordLearnViewModel.class);
        java.util.Set<String> words = new java.util.LinkedHashSet<>();
        java.util.Set<String> modes = new java.util.LinkedHashSet<>();
        boolean answeredWrong = false;
        // Capped at 80 steps so a stuck quiz cannot loop forever. The loop ends as soon as the
        // unknown-word review fragment has a view.
        for (int step = 0; step < 80 && unknownList((FragmentActivity) exam) == null; step++) {
            Fragment shown = shownMode((FragmentActivity) exam);
            WordQuizState q = vm.getCurrentWord().getValue();
            // With an always-false condition, waitFor simply lets about 200 ms of real time pass
            // while the looper runs.
            if (shown == null || q == null) { waitFor(() -> false, 200); continue; }
            String lemma = q.getWord().getLemma();
            // Sets drop repeats, so a word asked in several modes counts once.
            words.add(lemma);
            modes.add(shown.getTag());
            View v = shown.requireView();
            switch (shown.getTag()) {
                case "mode1":
                    UserTap.tap(v.findViewById(R.id.mode1Cover));
                    // the first word is answered "don't know", the others "know"
                    UserTap.tap(v.findViewById(answeredWrong ? R.id.knowBtn : R.id.unknownBtn));
                    // Set after the first mode1 question, so only that first word receives
                    // unknownBtn.
                    answeredWrong = true;
                    break;
                case "mode2_10_11":
                    UserTap.tap(v.findViewById(R.id.mode2Cover));
                    UserTap.tap(v.findViewById(R.id.knowBtn));
                    break;
                case "mode56":
                    UserTap.tap(v.findViewById(R.id.mode5Cover));
                    UserTap.tap(v.findViewById(R.id.knowBtn));
                    break;
                case "mode34":
                    // the word this quiz asks for (the activity's current word may already be the next one)
                    WordQuizViewModel quiz = new ViewModelProvider(shown).get(WordQuizViewModel.class);
                    String asked = quiz.getQuestion().getWord().getLemma();
                    // getChoiceIndex picks among the four choice ids in order, with 0 giving A and
                    // 3 giving D.
                    View rightChoice = v.findViewById(new int[]{R.id.mode4ChoiceA, R.id.mode4ChoiceB, R.id.mode4ChoiceC, R.id.mode4ChoiceD}[quiz.getChoiceIndex()]);
                    // the options load in the background: the asked word shows in its place
                    waitFor(() -> texts(rightChoice).contains(asked), 5000);
                    UserTap.tap(rightChoice);
                    UserTap.tap(v.findViewById(R.id.mode4NextBtn));
                    break;
                default:
                    throw new AssertionError("mode " + shown.getTag());
            }
            // Copied into an effectively final local for the lambda. The wait compares references,
            // so it ends when the view model holds a different WordQuizState object or when the
            // unknown list appears.
            WordQuizState answered = q;
            waitFor(() -> vm.getCurrentWord().getValue() != answered || unknownList((FragmentActivity) exam) != null, 5000);
        }
        System.out.println("words " + words + " modes " + modes);
        // each of the five new words was shown, the quiz questions came for the word answered wrong
        assertEquals(5, words.size());
        assertTrue(modes.size() > 1);
        // the word answered wrong is listed among the unknown words, then the rest screen ends the group
        Fragment unknown = unknownList((FragmentActivity) exam);
        waitFor(() -> ((RecyclerView) unknown.requireView().findViewById(R.id.reviewRecyclerView)).getAdapter() != null, 3000);
        // Exactly one row, for the single word answered with unknownBtn.
        assertEquals(1, ((RecyclerView) unknown.requireView().findViewById(R.id.reviewRecyclerView)).getAdapter().getItemCount());
        unknown.requireView().findViewById(R.id.reviewFinishTv).performClick();
        // restNewNumTv is null until the rest screen has been inflated.
        waitFor(() -> exam.findViewById(R.id.restNewNumTv) != null, 3000);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.examRunRestContainer).getVisibility());
        // The rest screen must count all five new words.
        assertEquals("5", text(exam, R.id.restNewNumTv));
        // the round ends on the clock-in state: the home screen opens no app market
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        System.out.println("rest: new " + text(exam, R.id.restNewNumTv) + " review " + text(exam, R.id.restReviewNumTv) + " exp " + text(exam, R.id.restExpNumTv));
        // the rest screen's link to the clock-in wall, shown once the rest screen has its punch state
        waitFor(() -> exam.findViewById(R.id.restToSlam).getVisibility() == View.VISIBLE, 5000);
        UserTap.tap(exam.findViewById(R.id.restToSlam));
        // The tap must start PunchSlamActivity.
        assertEquals(cn.edu.garmero.wordsnet_d.ui.activity.PunchSlamActivity.class.getName(), shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
        // sync uploaded the words' study state
        String token = UserPreferences.getToken();
        // Polls the server's sync answer until it lists a stored word with isUpload false.
        waitFor(() -> syncedWords(token).contains("\"isUpload\":false"), 5000);
        System.out.println("server: " + syncedWords(token));
        assertTrue(syncedWords(token).contains("\"isUpload\":false"));
        // a fresh home screen counts the learned words
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
        assertEquals("3/8", text(again, R.id.wordPlanProgressTv));
        // leaving the exam uploads the answers' click events; the server took them, so none stay behind
        assertTrue(!WordDao.getInstance().getClickEvents().isEmpty());
        examRun.pause().stop().destroy();
        // Upload happens on leaving the screen, so the event table is polled until the server has
        // taken them all.
        waitFor(() -> WordDao.getInstance().getClickEvents().isEmpty(), 5000);
        assertTrue(WordDao.getInstance().getClickEvents().isEmpty());
    }

    @Test
    public void studyTimeCountsWhileTheScreenShows() throws Exception {
        StudyUser.loginWithPlan("timer", 3, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
        UserTap.tap(main.findViewById(R.id.startStudyBtn));
        idle();
        org.robolectric.android.controller.ActivityController<ExamRunActivity> examRun =
                Robolectric.buildActivity(ExamRunActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WordLearnViewModel vm = new ViewModelProvider(examRun.get()).get(WordLearnViewModel.class);
        idle();
        // The screen stays resumed for 400 ms of real time; the assertion asks for at least 300.
        Thread.sleep(400);
        // the user leaves the screen: the time it showed is the saved learn time
        examRun.pause();
        // After pause, saveState's learnTime holds the time counted so far.
        long shown = vm.saveState().getLong("learnTime");
        assertTrue("learn time " + shown, shown >= 300);
        // time spent away is not counted
        idle();
        Thread.sleep(1500);
        examRun.resume().pause();
        // After 1.5 s away, an immediate resume and pause may add only the brief resumed span, so
        // the growth must stay under 1500.
        assertTrue("learn time " + vm.saveState().getLong("learnTime"), vm.saveState().getLong("learnTime") - shown < 1500);
        examRun.stop().destroy();
    }

    /** The server's answer to a first sync from another device: its stored words, if any were uploaded. */
    private static String syncedWords(String token) {
        try {
            // The base url comes from the wordsnet.api.base system property. setDoOutput turns the
            // request into a POST.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("wordsnet.api.base") + "sync/word").openConnection();
            c.setDoOutput(true);
            // Form body with the URL-encoded token and vc=0, wc=0.
            c.getOutputStream().write(("t=" + java.net.URLEncoder.encode(token, "UTF-8") + "&vc=0&wc=0").getBytes("UTF-8"));
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            // I/O failures are rethrown unchecked so the test fails with the cause.
            throw new RuntimeException(e);
        }
    }

    private static Fragment unknownList(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only a review fragment whose view exists counts, so the quiz loop ends once the list
            // is actually on screen.
            if (f instanceof UnknownWordReviewFragment && f.getView() != null) return f;
        }
        return null;
    }

    private static Fragment shownMode(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The first fragment whose tag contains mode and is not hidden, which matches tags
            // such as mode1 or mode34.
            if (f.getTag() != null && f.getTag().contains("mode") && !f.isHidden()) return f;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texts(View v) {
        // A TextView yields its own text. A group yields its children's texts, each followed by a
        // space, recursively.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
        return b.toString();
    }

    /** The app answers on a background thread: let real time pass and run the main looper until done. */
    private static void waitFor(java.util.function.BooleanSupplier done, long millis) {
        // The condition is checked only after a round, so at least one round always runs. Each
        // round sleeps 20 ms of real time and advances the looper by 600 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
