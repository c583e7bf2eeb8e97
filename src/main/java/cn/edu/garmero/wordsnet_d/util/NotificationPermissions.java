/*
 * Checks whether study and lock-screen notifications can be shown and, if not, shows a dialog that
 * sends the user to system notification settings. Each public request first reads a user
 * preference and calls onDenied at once when the feature is switched off; otherwise it checks the
 * named channel and app-wide notification state and reports through PermissionCallback. The
 * overlay request adds a second step on top of the lock-screen check: on API 29 and above, when
 * the app lacks draw-over-apps permission, a guide dialog takes over.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;

public class NotificationPermissions {

    /**
     * 请求锁屏通知权限
     *
     * @param context  context
     * @param callback 权限回调
     */
    private static void requestLockScreenPermission(Context context, PermissionCallback callback) {
        // The preference is checked before any system query, so a feature turned off in settings
        // never shows a dialog; callback must be non-null here.
        if (!UserPreferences.isLockScreen()) {
            callback.onDenied();
            return;
        }
        requestChannelPermission(context, NotificationChannels.ChannelType.LOCK_SCREEN.name(),
                "打开锁屏通知权限，每次解锁都能学单词，充分利用碎片时间。", callback);
    }

    /**
     * 请求单条channel通知权限
     *
     * @param context   context
     * @param channelId channelId
     * @param msg       提示语
     * @param callback  权限回调
     */
    private static void requestChannelPermission(Context context, String channelId, String msg, PermissionCallback callback) {
        // On API 26+ with an existing channel, both the channel's importance and
        // NotificationManagerCompat.from(context).areNotificationsEnabled() must pass. A missing channel or an older API falls through to the k_2
        // check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel != null) {
                // IMPORTANCE_NONE means the user switched this one channel off, even though the
                // app as a whole may still be allowed to notify.
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) { //被关闭了
                    showPermissionDialog(context, channelId, msg, callback);
                } else if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    showPermissionDialog(context, channelId, msg, callback);
                } else {
                    if (callback != null) {
                        callback.onAllowed();
                    }
                }
                // Returning here stops the app-wide check below from running again and showing a
                // second dialog.
                return;
            }
        }
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) { //已经开启了
            if (callback != null) {
                callback.onAllowed();
            }
        } else {
            showPermissionDialog(context, channelId, msg, callback);
        }
    }

    /**
     * 请求锁屏提醒权限
     *
     * @param context      context
     * @param needGuide    是否需要显示教程
     * @param allowedFuncs 回调
     */
    public static void requestOverlayPermission(Context context, boolean needGuide, PermissionCallback allowedFuncs) {
        // The guide is needed only when the caller asks for it, the device is above API 28, and
        // overlay permission is missing; e.g. needGuide=true on API 28 becomes false.
        needGuide = needGuide && Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !Settings.canDrawOverlays(context);
        // Copied into a new local because needGuide is reassigned above, and the anonymous
        // callback can only capture an effectively final variable.
        boolean finalNeedGuide = needGuide;
        requestLockScreenPermission(context, new PermissionCallback() {
            @Override
            public void onSettingsOpen() {
                allowedFuncs.onSettingsOpen();
            }

            @Override
            public void onAllowed() {
                // Whether the lock-screen check allowed or denied, a pending guide takes over, and
                // allowedFuncs then hears only from the guide dialog's buttons: onSettingsOpen or
                // cancel, never onAllowed.
                if (finalNeedGuide) {
                    showOverlayGuideDialog(context, allowedFuncs);
                } else {
                    allowedFuncs.onAllowed();
                }
            }

            @Override
            public void onDenied() {
                if (finalNeedGuide) {
                    showOverlayGuideDialog(context, allowedFuncs);
                } else {
                    allowedFuncs.onDenied();
                }
            }

            @Override
            public void cancel() {
                allowedFuncs.cancel();
            }
        });
    }

    /**
     * 请求学习提醒权限
     *
     * @param context  context
     * @param callback 权限回调
     */
    public static void requestStudyPermission(Context context, PermissionCallback callback) {
        // Same preference-first pattern as the lock-screen request, here for the study channel.
        if (!UserPreferences.isStudyNotification()) {
            callback.onDenied();
            return;
        }
        requestChannelPermission(context, NotificationChannels.ChannelType.STUDY.name(),
                "打开学习提醒通知权限，才能每天提醒你学习哦", callback);
    }

    private static void showPermissionDialog(Context context, String channelId, String msg, PermissionCallback allowedFuncs) {
        // The dialog cannot be cancelled, so it closes only through one of its two buttons: "去打开"
        // calls onSettingsOpen and opens settings, and "不需要提醒" calls cancel.
        new AlertDialog.Builder(context)
                .setTitle("通知提醒")
                .setMessage(msg)
                .setNegativeButton("去打开", (dialog1, which) -> {
                    Intent intent = new Intent();
                    // A null channelId, which the overlay guide passes, always takes the else
                    // branch; on older APIs the intent has only an "app_package" extra and no
                    // action.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId != null) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, "cn.edu.garmero.wordsnet_d");
                        // The channel extra is added only when NotificationManagerCompat.from(context).areNotificationsEnabled() is true;
                        // otherwise the app-wide notification page opens.
                        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                        }
                    } else {
                        intent.putExtra("app_package", "cn.edu.garmero.wordsnet_d");
                    }
                    // When no activity can handle the intent built so far, it falls back to this
                    // package's app details screen.
                    if (intent.resolveActivity(context.getPackageManager()) == null) {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "cn.edu.garmero.wordsnet_d", null);
                        intent.setData(uri);
                    }
                    // onSettingsOpen fires before startActivity, so it runs even if launching
                    // settings then fails.
                    if (allowedFuncs != null) {
                        allowedFuncs.onSettingsOpen();
                    }
                    context.startActivity(intent);
                })
                .setPositiveButton("不需要提醒", (dialog13, which) -> {
                    if (allowedFuncs != null) {
                        allowedFuncs.cancel();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private static void showOverlayGuideDialog(Context context, PermissionCallback allowedFuncs) {
        // Passes no channel id, so the settings intent never points at a particular channel.
        showPermissionDialog(context, null, "请找到权限相关的页面，并授予词汇通悬浮窗权限，即可使用锁屏背单词啦", allowedFuncs);
    }

    /**
     * On each request path exactly one of these methods ends the flow; the private helpers
     * tolerate a null callback, while the public entry points call it directly.
     */
    public interface PermissionCallback {
        void onSettingsOpen();

        void onAllowed();

        void onDenied();

        void cancel();
    }
}
