/*
 * Checks the home page fragments by hosting each one in a bare FragmentActivity through host, then
 * reading its views and passing its view to save under a name. Graphics run in NATIVE mode so the
 * views are drawn. The camp test depends on data that arrives from the server off the main thread,
 * so it polls with waitFor, which alternately sleeps the test thread and idles the main looper
 * until a condition holds or 20 s pass. todayOnServer asks the server directly through the app's
 * api, to check that today's camp record reached it.
 */
package cn.edu.garmero.wordsnet_d.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.google.android.material.tabs.TabLayout;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseDetail;
import cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseStatistics;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.ui.fragment.home.WordFragmentPage1;
import cn.edu.garmero.wordsnet_d.ui.fragment.home.WordFragmentPage2;
import cn.edu.garmero.wordsnet_d.ui.fragment.home.WordFragmentPage3;
import cn.edu.garmero.wordsnet_d.util.DateFormatter;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.save;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.startApp;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old home pages (plan and progress, study-mode tiles, word camp), each in a plain host after the app's start-up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePagesScreensTest {
    /**
     * Obtains the shared ApiServer once before any test of the class runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** Page one shows the plan's book with its remaining words and the start button; page two the word stats and tiles. */
    @Test
    public void homePagesShowThePlanAndTheStudyModes() throws Exception {
        startApp();
        StudyUser.loginWithPlan("home-pages", 0, 10);
        // Name of the book at plan index 0, which the first page's label must contain.
        String book = WordDao.getInstance().getBookName(0);

        WordFragmentPage1 page1 = new WordFragmentPage1();
        // getView stays null until the fragment is attached, so every page is hosted before its
        // views are read.
        host(page1);
        save(page1.getView(), "home-page1");
        assertEquals("开始学习", text(page1, R.id.btnStart));
        // The 10 matches the third argument passed to loginWithPlan.
        assertEquals("10个/日", text(page1, R.id.wordDailyText));
        assertTrue(text(page1, R.id.wordLabelText), text(page1, R.id.wordLabelText).contains(book));
        // The count text has the form "remaining / total", joined by " / ".
        assertTrue(text(page1, R.id.wordCountText), text(page1, R.id.wordCountText).contains(" / "));

        WordFragmentPage2 page2 = new WordFragmentPage2();
        host(page2);
        save(page2.getView(), "home-page2");
        WordDao dao = WordDao.getInstance();
        // Words at levels 1 to 4 together make up the first figure; the expected string keeps the
        // page's exact spacing, two spaces between groups.
        int learning = dao.getWordCount(1) + dao.getWordCount(2) + dao.getWordCount(3) + dao.getWordCount(4);
        assertEquals("生词 " + learning + "  熟词 " + dao.getFamiliarCount() + "  太简单 " + dao.getBeatenCount(),
                text(page2, R.id.tvHomeTabWordTodayStats));
        // isShown needs the view and all its ancestors to be visible and attached.
        assertTrue(page2.getView().findViewById(R.id.ll_home_tab_word_listen).isShown());
    }

    /**
     * The camp page of a camp that began yesterday: it shows the opening panel; opening it, signing the
     * oath and reading the guide lead to one tab a day with today's tasks, and today's record reaches the server.
     */
    @Test
    public void campPageOpensTheCampAndShowsTheDays() throws Exception {
        startApp();
        String loginId = StudyUser.loginWithPlan("home-camp", 0, 10);
        // 24 × 3,600,000 ms = 86,400,000 ms, one day, so the camp began yesterday.
        ApiServer.shared().joinCamp(loginId, 1, System.currentTimeMillis() - 24 * 3600_000L);
        WordFragmentPage3 page = new WordFragmentPage3();
        Bundle args = new Bundle();
        // Course 1 is the same course joined above and queried by todayOnServer.
        args.putInt("courseId", 1);
        page.setArguments(args);
        host(page);

        // The opening button exists and is enabled only once the camp data has been loaded.
        waitFor(() -> page.getView().findViewById(R.id.beforeOpenCampBtn) != null && page.getView().findViewById(R.id.beforeOpenCampBtn).isEnabled());
        save(page.getView(), "home-camp-before");
        page.getView().findViewById(R.id.beforeOpenCampBtn).performClick();
        // The click opens the oath dialog; the loop waits until its agree button can be found.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.trainSwearAgreeBtn) != null);
        // The new-word task panel already shows its title while the oath dialog is open.
        assertEquals("新学50词", ((TextView) page.getView().findViewById(R.id.campNewWordContainer).findViewById(R.id.taskTitleTv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.trainSwearAgreeBtn).performClick();
        // Agreeing replaces the oath with the guide dialog, which becomes the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.trainGuideSureBtn) != null);
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.trainGuideSureBtn).performClick();

        TabLayout tabs = page.getView().findViewById(R.id.campTabLayout);
        // Seven tabs, with index 1 selected: the camp began yesterday, so index 0 is yesterday and
        // today is the second day.
        waitFor(() -> tabs.getTabCount() == 7 && tabs.getSelectedTabPosition() == 1);
        save(page.getView(), "home-camp-days");
        assertEquals(DateFormatter.formatDate(System.currentTimeMillis()), text(page, R.id.campDateTv));
        // The page sends today's record on its own schedule, so the test polls the server until
        // the record appears.
        waitFor(() -> todayOnServer() != null);
        CampCourseStatistics today = todayOnServer();
        assertTrue(today.getContent() != null && !today.getHaveFinish());
    }

    /**
     * Blocks for the first reply of the course detail request, then returns the day whose date id
     * is today, or null when none is there yet, which waitFor reads as not done.
     */
    private static CampCourseStatistics todayOnServer() {
        CampCourseDetail detail = AppContainer.getInstance().api.getCampCourseDetail(UserPreferences.getToken(), 1).blockingFirst().getData();
        for (CampCourseStatistics day : detail.getStatics()) if (day.getDateId() == DateFormatter.getTodayDateId()) return day;
        return null;
    }

    /**
     * Fails with "timed out" after 20 s. The sleep gives background threads time to deliver, and
     * idling the looper then runs whatever they posted to the main thread.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Each page gets a fresh activity. The generated id gives the FrameLayout a container id, the
     * fixed 480 × 800 size gives the page room to lay out, and commitNow attaches the fragment
     * before the method returns.
     */
    private static void host(Fragment page) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        activity.setContentView(root, new ViewGroup.LayoutParams(480, 800));
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), page).commitNow();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
