/*
 * Checks the study reminder path, from the settings switch to a posted notification. The test sets
 * the default time zone so that local time is noon, logs in a user with a plan, turns the reminder
 * on, and has StudyPushManager refresh the day's progress. That must leave an alarm about two
 * hours ahead aimed at AlarmReceiver. Firing its PendingIntent by hand must then post a
 * notification whose title carries a word count.
 */
package cn.edu.garmero.wordsnet_d.settings;

import cn.edu.garmero.wordsnet_d.home.StudyUser;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

import cn.edu.garmero.wordsnet_d.broadcast.AlarmReceiver;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.ui.activity.SettingActivity;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyReminderTest {
    /**
     * Captured when the test instance is made, before the test changes the default, so zoneBack
     * can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void reminderOnSchedulesAlarmThatPostsNotification() throws Exception {
        // Reminders show between 8:00 and 22:00 local time: run at noon, whatever the clock says.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is in whole hours, from -12 to +11. At 03:00 UTC it is (12-3+36)%24-12 = 9,
        // which gives GMT+09:00 and local noon. At 20:00 UTC it is (12-20+36)%24-12 = -8, which
        // gives GMT-08:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((12 - utcHour + 36) % 24) - 12)));
        StudyUser.loginWithPlan("remind", 1, 10);
        Application app = RuntimeEnvironment.getApplication();

        SettingActivity settings = SettingsScreen.open();
        SettingsScreen.click(settings, 0, "提醒设置");
        // Turns the reminder off first if it is on, so the click below turns it on whatever was
        // stored.
        if (UserPreferences.isStudyNotification()) SettingsScreen.click(settings, 3, "学习提醒");
        assertFalse(UserPreferences.isStudyNotification());
        SettingsScreen.click(settings, 3, "学习提醒");
        assertTrue(UserPreferences.isStudyNotification());

        // The app's start (WelcomeActivity) refreshes the day's words and sets the alarm.
        StudyPushManager.INSTANCE.refreshStudyProgress(settings);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        long inTwoHours = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // Two hours is 7,200,000 ms, and the lower bound allows 200 seconds to have passed since
        // the alarm was set.
        assertTrue(inTwoHours > 7_000_000L && inTwoHours <= 7_200_000L);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();
        SettingsScreen.idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(10);
        assertNotNull(posted);
        assertTrue(posted.extras.getString(Notification.EXTRA_TITLE).matches("您有\\d+个单词需要学习"));
    }
}
