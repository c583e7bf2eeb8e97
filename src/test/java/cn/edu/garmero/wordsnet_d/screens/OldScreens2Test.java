/*
 * Opens the essay statistics screen and the statistics screen, then waits with
 * ScreenTestSupport.waitFor until a given text appears. The essay test first lets the server total
 * fail with no user signed in. It then signs in, writes an essay log both locally and to the
 * server through the app's api, and retries. The expected count is read from the server's essay
 * data, not written into the test. The statistics test records learned words before the screen
 * opens, so the heat map already holds them.
 */
package cn.edu.garmero.wordsnet_d.screens;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.data.db.StudyDataManager;
import cn.edu.garmero.wordsnet_d.database.StatisticsDao;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.database.WordsDatabase;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.ui.activity.EssayStatisticsActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.StatisticsActivity;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.startApp;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.texts;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More of the screens under ui/activity that open from their Intents: each shows its content. */
@RunWith(RobolectricTestRunner.class)
public class OldScreens2Test {
    /**
     * Obtains the shared ApiServer once before any test of the class runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /**
     * The reading summary shows the time and the added words. The server's total of words read fails while no
     * essay is read; once the user has read essay 101 and synced it, the retry shows that essay's word count.
     */
    @Test
    public void essayStatisticsShowsTheReadingAndTheServerTotal() {
        startApp();
        ArrayList<WordBean> added = new ArrayList<>();
        added.add(WordDao.getInstance().getWordById(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EssayStatisticsActivity.class)
                .putExtra("wordsCount", 120).putExtra("costTime", 125).putExtra("addWords", added);
        Activity activity = Robolectric.buildActivity(EssayStatisticsActivity.class, intent).setup().get();
        // No user is signed in yet, so the server total fails and the retry text appears.
        waitFor(activity, "获取失败，点击重试");
        // The toggle opens the list of added words, and the check then relies on word 1 being
        // shown as library.
        activity.findViewById(R.id.layout_toggle_icon).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("2分5秒") && texts.contains("120") && texts.contains("library"));

        StudyUser.loginWithPlan("essay-stats", 0, 10);
        // Marks essay 101 as read in the local log with status 2; the same entry is then posted to
        // the server, blocking until it answers.
        WordsDatabase.getInstance().getDatabase().execSQL("insert into essay_log (id, enterTimeSec, status) values (101, 1, 2)");
        Map<String, String> log = new HashMap<>();
        log.put("token", UserPreferences.getToken());
        log.put("data", "[{\"id\":101,\"status\":2}]");
        AppContainer.getInstance().api.postEssayLogs(log).blockingFirst();
        String essay = AppContainer.getInstance().api.getEssayByEssayId("101").blockingFirst();
        // The expected text is the wordCount field of the first entry in the server's data array
        // for essay 101.
        String words = new JsonParser().parse(essay).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("wordCount").getAsString();
        // A tap on the error layout retries the total, which now succeeds.
        activity.findViewById(R.id.layout_load_error).performClick();
        waitFor(activity, words);
    }

    /** The statistics page lists its blocks, and today's studied words count in the heat map. */
    @Test
    public void statisticsListsItsBlocks() {
        startApp();
        // Adds three learned words today before the heat map's data is read.
        StatisticsDao.getInstance().addWordsLearned(3);
        int[][] counts = StudyDataManager.getInstance().getWordCounts();
        // Rows are weeks, with the last row being the current week, and columns are days:
        // DAY_OF_WEEK runs from 1 to 7, so it is reduced by one. The check is >= 3 because earlier
        // words may already be counted.
        assertTrue(counts[StudyDataManager.WEEKS - 1][Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] >= 3);
        Activity activity = Robolectric.buildActivity(StatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatisticsActivity.class)).setup().get();
        assertTrue(texts(activity).toString(), texts(activity).contains(RuntimeEnvironment.getApplication().getString(R.string.statistics_heatmap_word)));
        ListView list = activity.findViewById(R.id.lv_statistics);
        // A ListView builds only the rows it shows, so selecting the last row makes the share
        // block exist for waitFor to find.
        list.setSelection(list.getCount() - 1);
        waitFor(activity, RuntimeEnvironment.getApplication().getString(R.string.statistics_share));
    }
}
