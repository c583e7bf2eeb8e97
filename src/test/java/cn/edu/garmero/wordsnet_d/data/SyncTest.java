package cn.edu.garmero.wordsnet_d.data;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.sync.StudyPlan;
import cn.edu.garmero.wordsnet_d.bean.json.RegisterBean;
import cn.edu.garmero.wordsnet_d.bean.word.WordQuizState;
import cn.edu.garmero.wordsnet_d.exam.fragment.UnknownWordReviewFragment;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.ExamRunActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.WordLearnViewModel;
import cn.edu.garmero.wordsnet_d.sync.SyncController;
import cn.edu.garmero.wordsnet_d.util.CryptoHelper;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data layer: progress studied on the device is uploaded by sync; a fresh install
 * (the second test runs in a new Robolectric sandbox: new class loader, so no app state in memory,
 * and empty app data) logs in to the same server, syncs, and shows the same progress.
 * The two steps run in name order in one JVM; the account and server address pass between them
 * as system properties (the server of the first step keeps running).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncTest {
    private static final String ACCOUNT = "t-data.sync.account";

    @Test
    public void step1_progressStudiedOnDeviceIsUploaded() throws Exception {
        ApiServer.shared();
        String loginId = StudyUser.loginWithPlan("sync", 3, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        TextView progress = main.findViewById(R.id.wordPlanProgressTv);
        Data.waitFor(() -> "8/8".contentEquals(progress.getText()));
        main.findViewById(R.id.startStudyBtn).performClick();
        FragmentActivity exam = Robolectric.buildActivity(ExamRunActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        learnAll(exam);
        // The end of the group syncs: the server now holds this device's words
        Data.waitFor(() -> storedWords().contains("\"isUpload\":false"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Data.waitFor(() -> "3/8".contentEquals(((TextView) again.findViewById(R.id.wordPlanProgressTv)).getText()));
        System.setProperty(ACCOUNT, loginId);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void step2_freshInstallLogsInAndSyncsTheProgressBack() throws Exception {
        String loginId = System.getProperty(ACCOUNT);
        assertTrue("step 1 ran first", loginId != null);
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("wordsrec.s3db").exists());
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        // Log in as the login screens do (the e-mail login screen is not in the program; its server answer has
        // the fields RegisterBean reads): the server's login answer, the sync, then the account saved
        RegisterBean bean = AppContainer.getInstance().gson.fromJson(CryptoHelper.getInstance().decrypt(
                post("user/login", "loginId=" + enc(CryptoHelper.getInstance().encrypt(loginId)) + "&password=" + enc(CryptoHelper.getInstance().encrypt("secret123")))),
                RegisterBean.class);
        assertTrue(bean.success);
        assertTrue(SyncController.getInstance().startSync(SyncController.SyncSource.FROM_LOGIN, bean.getT()).blockingLast());
        bean.setLoginId(loginId);
        bean.setLoginType(0);
        bean.saveData();
        // The same book and daily plan chosen again: the home screen counts the 5 words learned before
        StudyPlan plan = new StudyPlan();
        plan.setBookIndex(3);
        plan.setBookType(1);
        plan.setStudyMode(2);
        plan.setLearning(true);
        plan.setStartPlanTime(DateUtil.getTodayDateInt());
        plan.setEveryDayNumber(5);
        plan.savePlan();
        StudyPushManager.INSTANCE.update();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        TextView progress = main.findViewById(R.id.wordPlanProgressTv);
        Data.waitFor(() -> "3/8".contentEquals(progress.getText()));
    }

    /** Answers every word of the group as known (the right choice in the quizzes) until the rest screen shows. */
    private static void learnAll(FragmentActivity exam) {
        WordLearnViewModel vm = new ViewModelProvider(exam).get(WordLearnViewModel.class);
        for (int step = 0; step < 80 && exam.findViewById(R.id.restNewNumTv) == null; step++) {
            Fragment shown = null;
            for (Fragment f : exam.getSupportFragmentManager().getFragments()) {
                if (f.getTag() != null && f.getTag().contains("mode") && !f.isHidden() && f.getView() != null) shown = f;
            }
            WordQuizState q = vm.getCurrentWord().getValue();
            if (shown == null || q == null) {
                Data.waitFor(() -> true);
                continue;
            }
            View v = shown.requireView();
            switch (shown.getTag()) {
                case "mode1": v.findViewById(R.id.mode1Cover).performClick(); v.findViewById(R.id.knowBtn).performClick(); break;
                case "mode2_10_11": v.findViewById(R.id.mode2Cover).performClick(); v.findViewById(R.id.knowBtn).performClick(); break;
                case "mode56": v.findViewById(R.id.mode5Cover).performClick(); v.findViewById(R.id.knowBtn).performClick(); break;
                case "mode34":
                    for (int id : new int[]{R.id.mode4ChoiceA, R.id.mode4ChoiceB, R.id.mode4ChoiceC, R.id.mode4ChoiceD}) {
                        if (texts(v.findViewById(id)).contains(q.getWord().getLemma())) v.findViewById(id).performClick();
                    }
                    v.findViewById(R.id.mode4NextBtn).performClick();
                    break;
                default: throw new AssertionError("mode " + shown.getTag());
            }
            // The next word, the unknown-words list or the rest screen; else the same card is answered again
            long end = System.currentTimeMillis() + 3000;
            while (vm.getCurrentWord().getValue() == q && unknownList(exam) == null && System.currentTimeMillis() < end) Data.waitFor(() -> true);
            Fragment unknown = unknownList(exam);
            if (unknown != null) unknown.requireView().findViewById(R.id.reviewFinishTv).performClick();
        }
        Data.waitFor(() -> exam.findViewById(R.id.restNewNumTv) != null);
        assertEquals("5", ((TextView) exam.findViewById(R.id.restNewNumTv)).getText().toString());
    }

    private static Fragment unknownList(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof UnknownWordReviewFragment && f.getView() != null) return f;
        }
        return null;
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
        return b.toString();
    }

    /** What the server hands a device that has nothing yet (its word sync answer for vc 0, wc 0). */
    private static String storedWords() {
        try {
            String token = cn.edu.garmero.wordsnet_d.data.UserPreferences.getToken();
            return post("sync/word", "t=" + enc(token) + "&vc=0&wc=0");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("wordsnet.api.base") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
