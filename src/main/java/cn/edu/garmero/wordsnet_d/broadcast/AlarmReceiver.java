/*
 * Posts a study reminder from an alarm and sets the next one. scheduleAlarm arms an exact wake-up
 * alarm that delivers this receiver's broadcast, and onReceive hands it to handleAlarm.
 * handleAlarm checks the preferences, refreshes progress and plan, and posts a notification only
 * from 8:00 until before 22:00, while the app is in the background and words remain. Only that
 * posting path sets the next alarm; each earlier return schedules nothing here.
 */
package cn.edu.garmero.wordsnet_d.broadcast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.logic.StudyPlanManager;
import cn.edu.garmero.wordsnet_d.logic.StudyPushManager;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.util.NotificationChannels;
import cn.edu.garmero.wordsnet_d.util.app_observer.AppObserver;

import java.util.Calendar;

/**
 * 定时发送通知
 */

public class AlarmReceiver extends BroadcastReceiver {
    public static void scheduleAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        long timeStamp;
        // 6点到20点之间，间隔两个小时；
        if (hour >= 6 && hour <= 20) {
            timeStamp = calendar.getTimeInMillis() + 2 * 60 * 60 * 1000;
        } else {
            // 下一个早上八点 = 当前时间 + (8+24)小时 - 当前小时数
            timeStamp = calendar.getTimeInMillis() + ((8 + 24) - hour) % 24 * 60 * 60 * 1000;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("garmero.edu.cn.alarmreceiver.action");
        intent.setClass(context.getApplicationContext(), AlarmReceiver.class);
        // Fixed request code 10 with FLAG_UPDATE_CURRENT yields a matching PendingIntent each
        // time, so a new alarm replaces the one still pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android 6.0 on, the idle-allowed variant lets the alarm fire during Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeStamp, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeStamp, pendingIntent);
        }
    }

    public static void cancelAlarm(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the reminder that showNotification posts under id 10; AlarmManager is not
        // touched.
        manager.cancel(10);
    }

    private void showNotification(Context context, int wordCount) {
        String ring = UserPreferences.getChooseNotificationRing();
        if (!"null".equals(ring) && ring == null) {
            ring = "android.resource://cn.edu.garmero.wordsnet_d/" + R.raw.notification_default_ring;
        }
        Intent intentMain = new Intent(context, MainActivity.class);
        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMain.putExtra("flag", 2);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intentMain, 0);
        // Posts on the channel whose id is the STUDY enum name; that channel must exist for the
        // notification to show on Android 8.0 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.ChannelType.STUDY.name());
        builder.setContentTitle("您有" + wordCount + "个单词需要学习");
        builder.setContentText("点击可以开始学习");
        builder.setAutoCancel(true);
        builder.setVibrate(new long[]{2, 4});
        builder.setSound(Uri.parse(ring));
        builder.setContentIntent(pi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSmallIcon(R.drawable.ic_python_512);
        } else {
            builder.setSmallIcon(R.mipmap.ic_appicon);
        }
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing id 10 replaces any earlier reminder instead of stacking a second one.
        notificationManager.notify(10, notification);
    }

    public static boolean isAppInForeground(Context context) {
        Context application = context.getApplicationContext();
        // Any other application class yields false without asking AppObserver.
        if (!(application instanceof ZMApplication)) {
            return false;
        }

        return AppObserver.Companion.isAppForeground();
    }

    public void handleAlarm(Context context) {
        if (!UserPreferences.isStudyNotification()) {
            return;
        }

        // The progress and plan refreshes run before the hour check, so they happen even at night.
        if (UserPreferences.hasSelectedBook()) {
            StudyPushManager.INSTANCE.refreshStudyProgress(context);
        }
        if (UserPreferences.getDybookId() != -1) {
            StudyPlanManager.getInstance().refreshPlan();
        }


        //获取当前时间，在8点到22点内才显示通知
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 8 || hour >= 22) {
            return;
        }

        // 用户位于app中，不推送通知
        if (isAppInForeground(context)) {
            cancelAlarm(context);
            return;
        }

        // Review-only mode counts the reviews left today, so 30 due minus 25 done gives 5;
        // otherwise WordDao supplies the day's quota.
        int wordCount = UserPreferences.isReviewOnly()
                ? UserPreferences.getTodayShouldReviewWordCount() - UserPreferences.getTodayReviewWordCount()
                : WordDao.getInstance().getTodayWordQuota();
        if (wordCount <= 0) {
            return;
        }

        showNotification(context, wordCount);
        scheduleAlarm(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleAlarm(context);
    }
}
