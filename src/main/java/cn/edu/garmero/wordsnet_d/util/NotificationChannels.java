/*
 * Builds the app's three notification channels, one per ChannelType, and registers them in a
 * single call. Each channel id is the enum constant's name, which is how NotificationPermissions
 * looks the channels up. Channels are created only on API 26 and above; older devices skip the
 * whole step.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class NotificationChannels {

    /**
     * Registering an id that already exists does not reset settings the user has changed for that
     * channel.
     */
    private static List<NotificationChannel> createChannelList() {
        List<NotificationChannel> channels = new ArrayList<>();
        channels.add(createStudyChannel());
        channels.add(createLockScreenChannel());
        channels.add(createDownloadChannel());
        return channels;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createDownloadChannel() {
        // Low importance plus no lights, vibration or sound keeps download progress silent, and
        // VISIBILITY_SECRET hides it on the lock screen.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(ChannelType.DOWNLOAD.name(), "下载", importance);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setDescription("下载学习资源包");
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setSound(null, null);
        return channel;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createLockScreenChannel() {
        // Same quiet, lock-screen-hidden setup as the download channel, for the lock-screen study
        // notifications.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(ChannelType.LOCK_SCREEN.name(), "锁屏学习", importance);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setDescription("锁屏背单词，通知栏单词查询");
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setSound(null, null);
        return channel;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createStudyChannel() {
        // High importance lets study reminders make sound and appear as heads-up notifications;
        // the pattern waits 0 ms, then vibrates for 100 ms.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(ChannelType.STUDY.name(), "学习提醒", importance);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{0, 100});
        channel.setDescription("学习提醒");
        return channel;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createAllChannels(Context context) {
        // @TargetApi only silences lint; this runtime check is what keeps the channel constructors
        // from running below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = NotificationChannels.createChannelList();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannels(channels);
        }
    }

    /**
     * Constant names double as channel ids, so renaming one creates a new channel on the device.
     */
    public enum ChannelType {
        STUDY, LOCK_SCREEN, DOWNLOAD
    }
}
