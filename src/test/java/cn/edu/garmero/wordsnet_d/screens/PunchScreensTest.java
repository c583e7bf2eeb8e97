/*
 * These Robolectric tests drive the phrase-plan screen and the punch-out calendar screen through
 * their activities. They run against the shared local ApiServer, which is started once per class.
 * Each test first calls startApp. Screens built with open() get 100 ms of main-looper time before
 * their texts are read. The token test polls with waitUntil for up to 20 s instead, because its
 * results come back through Rx work. The tests write into shared singletons: the WordDao and
 * WordsDatabase tables and UserPreferences.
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.account.PunchManager;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.database.WordsDatabase;
import cn.edu.garmero.wordsnet_d.home.StudyUser;
import cn.edu.garmero.wordsnet_d.ui.activity.PunchOutCalendarActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingDYPlanActivity;
import cn.edu.garmero.wordsnet_d.util.DateUtil;
import server.ApiServer;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.startApp;
import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.texts;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phrase-plan and punch-calendar screens open from their Intents and show their content. */
@RunWith(RobolectricTestRunner.class)
public class PunchScreensTest {
    /**
     * Runs once before any test so the shared server exists; the value ApiServer.shared() returns
     * is not kept.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    /** Each screen opens from its Intent and shows its content. */
    @Test
    public void screensOpenAndShowTheirContent() {
        startApp();
        Activity plan = open(SettingDYPlanActivity.class);
        // The phrase books' categories: the level of each book's hardest keyword.
        assertTrue(texts(plan).toString(), texts(plan).contains("四级  (1)") && texts(plan).contains("考研  (1)"));

        // Recording today's punch before the calendar is built makes both the total and the
        // longest streak read 1.
        WordDao.getInstance().insertPunchOutDate(DateUtil.getCurrentShortDateInt());
        Activity calendar = open(PunchOutCalendarActivity.class);
        List<String> texts = texts(calendar);
        // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12; for example, January is 0
        // and becomes 1.
        assertTrue(texts.toString(), texts.contains(DateUtil.getMonthName(Calendar.getInstance().get(Calendar.MONTH) + 1))
                && texts.contains("总共打卡天数\n1") && texts.contains("最大连续打卡天数\n1"));
    }

    /** Opened with a user's token, the calendar shows that user's punch days as the server holds them, not this device's. */
    @Test
    public void aTokensCalendarShowsTheServersDays() {
        startApp();
        StudyUser.loginWithPlan("punch-calendar", 0, 10);
        List<String> punched = new ArrayList<>();
        // Both the success and the error handler add to the list, so waitUntil stops after either
        // outcome; only the calendar's later count shows whether the punch reached the server.
        PunchManager.getInstance().punch(String.valueOf(DateUtil.getCurrentShortDateInt()), 0).subscribe(punched::add, e -> punched.add(e.toString()));
        waitUntil(punched::toString, () -> !punched.isEmpty());
        // Emptying the local punch log means the count of 1 checked below can only come from the
        // server's record for the token.
        WordsDatabase.getInstance().getDatabase().execSQL("delete from punch_out_log");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PunchOutCalendarActivity.class).putExtra("token", UserPreferences.getToken());
        Activity calendar = Robolectric.buildActivity(PunchOutCalendarActivity.class, intent).setup().get();
        waitUntil(() -> texts(calendar).toString(), () -> texts(calendar).contains("总共打卡天数\n1"));
    }

    /** Runs the main looper until the condition holds; background Rx work posts back to it. */
    private static void waitUntil(Supplier<String> state, BooleanSupplier condition) {
        // The deadline is in wall-clock time, while each round advances the looper by 50 ms; on
        // timeout the failure message is the state string.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(state.get(), System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A category lists its phrase books; a book's daily count, confirmed, becomes the phrase plan. */
    @Test
    public void choosingAPhraseBookSetsThePlan() {
        startApp();
        Activity plan = open(SettingDYPlanActivity.class);
        ListView categories = plan.findViewById(R.id.select_book_lv);
        // Clicks the second category row; the list must already be laid out with at least two
        // children, which open() provided by idling after setup.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        idle();
        assertTrue(texts(plan).toString(), texts(plan).contains("考研高频短语") && texts(plan).contains("5条"));
        ListView books = plan.findViewById(R.id.book_lv);
        books.performItemClick(books.getChildAt(0), 0, 0);
        idle();
        // The book click shows a confirmation dialog; the latest dialog is that one, and its
        // dialog_button0 confirms the choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button0).performClick();
        idle();
        // The stored count 5 matches the "5条" that the book row showed before it was chosen.
        assertEquals(2, UserPreferences.getDybookId());
        assertEquals(5, UserPreferences.getDybookEveryDayNumber());
        assertTrue(plan.isFinishing());
    }

    private static Activity open(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // The looper is paused under Robolectric, so tasks due in the next 100 ms run only when
        // this advances its clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
