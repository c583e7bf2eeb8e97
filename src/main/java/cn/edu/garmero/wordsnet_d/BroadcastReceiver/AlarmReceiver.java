/*
 * Fires a study reminder when an alarm broadcast carries mode 1, and keeps the alarm chain going
 * by scheduling the next broadcast each time a reminder is handled. showStudyReminder checks the
 * reminder setting and optionally refreshes the word and data managers. It then reschedules
 * through scheduleNextAlarm and posts a notification only between 08:00 and 22:00, when the app is
 * not in the foreground and words are waiting. Notification id 10 is used both by notify and by
 * cancelReminder, so at most one reminder is on screen and it can be removed from elsewhere. The
 * next broadcast always uses request code 1 and the same action, so each scheduling replaces the
 * alarm pending before.
 */
package cn.edu.garmero.wordsnet_d.BroadcastReceiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.activity.MainActivity;
import cn.edu.garmero.wordsnet_d.data.common.DataManager;
import cn.edu.garmero.wordsnet_d.data.data_word.WordDataManager;
import cn.edu.garmero.wordsnet_d.db.WordDatabase;
import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;

import java.util.Calendar;
import java.util.List;

/**
 * 接收学习提醒的广播接收器
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Assigned each time a reminder is posted; cancelReminder looks up its own manager instead of
     * relying on this field.
     */
    public static NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which does nothing; only mode 1, the value scheduleNextAlarm
        // puts in its Intent, leads to a reminder.
        int mode = intent.getIntExtra("mode", 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (mode == 1) { //学习提醒
            showStudyReminder(context);
        }
    }

    /**
     * Reschedules before the time-of-day check, so the chain continues even when this call posts
     * nothing. With the reminder setting off, no alarm is scheduled here and the chain stops.
     */
    public void showStudyReminder(Context context){
        if (SettingsHelper.isStudyReminderOn(context)) {
            if (SettingsHelper.isWordDataRefreshEnabled(context)) {
                WordDataManager.getInstance().refresh(context);
            }
            if (SettingsHelper.getDataIndex(context) != -1) {
                DataManager.getInstance().refresh(context);
            }

            scheduleNextAlarm(context);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The allowed window runs from 08:00 to exactly 22:00: 07:59 and 22:01 return early,
            // while 22:00 passes because hour 22 with minute 0 fails every condition.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            /** 如果在8点前，或者22点后就不提醒了 */
            if (hour < 8 || hour > 22 || (hour == 22 && minute > 0)) {
                return;
            } else {
                //判断App是否运行在前台
                if (isAppInForeground(context)) {
                    // With the app on screen no new notification is posted, and any earlier
                    // reminder with id 10 is removed instead.
                    cancelReminder(context);
                } else {
                    // Nothing is posted when the count is zero.
                    int waitLearnCount = WordDatabase.getInstance(context).getWordsToLearnCount(context, 10);
                    if (waitLearnCount > 0) {//有学习任务
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        String title = "您有" + waitLearnCount + "个单词需要学习";
                        String content = "点击可以开始学习";
                        Notification notification = new Notification(R.drawable.status_icon, title, System.currentTimeMillis());
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("start_mode", 1);
                        // Tapping the notification opens MainActivity with start_mode 1, in a new
                        // task with any activities above it cleared.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                        notification.setLatestEventInfo(context, title, content, contentIntent);
                        String ringUri = SettingsHelper.getReminderRingtone(context);
                        // The stored ringtone has three cases: the literal text "null" leaves the
                        // sound unset, an actual null plays the bundled alert_ups resource, and
                        // any other value is parsed as a sound URI.
                        if (!"null".equals(ringUri)) {
                            if (ringUri == null) {
                                notification.sound = Uri.parse("android.resource://" + context.getPackageName()
                                        + "/" + R.raw.alert_ups);
                            } else {
                                notification.sound = Uri.parse(SettingsHelper.getReminderRingtone(context));
                            }
                        }

                        notification.defaults |= 2; // vibrates
                        notification.defaults |= 4; // light

                        notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动销毁
                        // 把Notification传递给NotificationManager
                        notificationManager.notify(10, notification);
                    }
                }
            }
        }
    }
	
	/**
	 * 判断app是否处于前台
	 */
    public static boolean isAppInForeground(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        // Only the top task is inspected. It counts as foreground when its top activity belongs to
        // this package and is not LockActivity, so this app's lock screen still lets the reminder
        // through; an empty task list means not in the foreground.
        if (taskList.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = taskList.get(0);
            return "cn.edu.garmero.wordsnet_d".equals(runningTaskInfo.topActivity.getPackageName()) &&
                    !"cn.edu.garmero.wordsnet_d.activity.LockActivity".equals(taskList.get(0).topActivity.getClassName());
        } else {
            return false;
        }
    }

    public static void cancelReminder(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(10);
    }

    public static void scheduleNextAlarm(Context context) {
        /** 白天每隔2小时触发提醒广播，夜间推迟到8点 */
        Intent intent = new Intent();
        intent.setAction("garmero.edu.cn.alarmreceiver.action");
        intent.putExtra("mode", 1);
        // Request code 1 together with this action identifies the alarm, so each set call replaces
        // the one pending before.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        System.out.println("hour=" + hour);
        long alarmTime = 0;
        // From 06:00 to 20:59 the next alarm is two hours later, e.g. 14:10 gives 16:10. 20:30
        // gives 22:30, which falls outside the reminder window but still reschedules to 08:30.
        if(hour >= 6 && hour<=20){
            alarmTime = calendar.getTimeInMillis() + 2 * 60 * 60 * 1000;
        }else{
            // Otherwise (32 - hour) % 24 hours are added, landing at 08 with the minutes kept:
            // 21:30 adds 11 hours to reach 08:30 the next day, 23:05 adds 9, 00:40 adds 8 to reach
            // 08:40, and 05:20 adds 3 to reach 08:20.
            alarmTime = calendar.getTimeInMillis() + (32 - hour) % 24 * 1 * 60 * 60 * 1000;
        }
        // RTC_WAKEUP wakes the device at that wall-clock time to deliver the broadcast.
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }
}
