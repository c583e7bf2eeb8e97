/*
 * Runs a foreground service that watches the screen turning off and on. When the screen goes off
 * and no call is active, it opens LockActivity. scheduleLockWork queues a LockWork every 20
 * minutes and starts the service; cancelLockWork cancels that work and stops the service. onCreate
 * posts the search notification, registers the screen receiver and runs an AppInitializer step;
 * onStartCommand posts the notification again on every start. The static screenOff flag is true
 * from screen off until three seconds after screen on.
 */
package cn.edu.garmero.wordsnet_d.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.ipc.ServiceBinder;
import cn.edu.garmero.wordsnet_d.ui.activity.LockActivity;
import cn.edu.garmero.wordsnet_d.ui.activity.SearchActivity;
import cn.edu.garmero.wordsnet_d.util.AppInitializer;
import cn.edu.garmero.wordsnet_d.util.DeviceUtil;
import cn.edu.garmero.wordsnet_d.util.NotificationChannels;
import cn.edu.garmero.wordsnet_d.util.RomUtil;
import cn.edu.garmero.wordsnet_d.works.LockWork;

import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

public class LockService extends Service {

    /**
     * Static, so it can be read without a service instance; the receiver below sets and clears it.
     */
    public static boolean screenOff;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOff = true;
                // 获取 通话状态, 判断是否表正在通话
                if (DeviceUtil.getCallState(LockService.this) == TelephonyManager.CALL_STATE_IDLE) {
                    Intent open = new Intent(LockService.this, LockActivity.class);
                    // A service has no task of its own, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LockService.this.startActivity(open);
                    // 在这些 ROM 上重置锁屏权限标记
                    if (RomUtil.isMiui() || RomUtil.isFlyme() || RomUtil.isOppo() || RomUtil.isVivo()) {
                        // On the ROM families RomUtil checks, the flag is written on a computation
                        // thread, off the main thread. A failure is only printed; LockActivity has
                        // already been launched either way.
                        Schedulers.computation().scheduleDirect(() -> {
                            try {
                                ServiceBinder.getInstance().getService().putInt("lock_screen_permissions", -1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // The no-argument Handler uses the looper of the thread running onReceive.
                // screenOff stays true for three seconds after screen on: the screen turning on at
                // t=0 leaves it true until t=3 s.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenOff = false;
                    }
                }, 3000);
            }
        }
    };

    private CharSequence buildSearchHint() {
        // The symbol prefix and the text together form the notification title.
        SpannableString ss = new SpannableString("\uD83D\uDD0D " + "单词查询...");
        // Colours the whole string, from 0 to its length, with colorPrimary; EXCLUSIVE_INCLUSIVE
        // means text appended at the end would take the colour too.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),
                R.color.colorPrimary)), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ss;
    }

    private void showForegroundNotification() {
        String CHANNEL_ID = NotificationChannels.ChannelType.LOCK_SCREEN.name();
        Intent intent = new Intent(this, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A tap opens SearchActivity in a fresh task. FLAG_UPDATE_CURRENT replaces the extras of
        // an existing PendingIntent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(buildSearchHint())
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Picks a different small icon from Android O onward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setSmallIcon(R.drawable.ic_bulb);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        Notification notification = builder.build();
        int LOCK_FOR_GROUND_ID = 200;
        // The fixed id 200 means repeated calls update one notification instead of adding new
        // ones.
        startForeground(LOCK_FOR_GROUND_ID, notification);
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // These two broadcasts reach only receivers registered in code, so the receiver is
        // registered at runtime here and removed in onDestroy.
        registerReceiver(screenReceiver, filter);
    }

    /**
     * 启动锁屏Service服务，开启监测灭屏的worker
     */
    public static void scheduleLockWork(Context context) {
        // Cancelling by tag first leaves only one periodic LockWork queued when this is called
        // again.
        WorkManager.getInstance(context).cancelAllWorkByTag(LockWork.TAG);
        // The period is 20 minutes, and the constraint below lets the work run only while the
        // battery is not low.
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(LockWork.class, 20, TimeUnit.MINUTES)
                .addTag(LockWork.TAG);
        Constraints.Builder constraints = new Constraints.Builder();
        constraints.setRequiresBatteryNotLow(true);
        PeriodicWorkRequest request = builder.setConstraints(constraints.build()).build();
        WorkManager.getInstance(context).enqueue(request);
        startLockService();
    }

    public static void startLockService() {
        Intent service = new Intent(ZMApplication.instance, LockService.class);
        service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // ContextCompat uses startForegroundService on Android O and later and startService before
        // it. The service must then call startForeground, which both onCreate and onStartCommand
        // do.
        ContextCompat.startForegroundService(ZMApplication.instance, service);
    }

    public static void cancelLockWork(Context context) {
        WorkManager.getInstance(context).cancelAllWorkByTag(LockWork.TAG);
        Intent intentService = new Intent(context, LockService.class);
        // Stopping leads to onDestroy, which removes the notification and the receiver.
        context.stopService(intentService);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification();
        registerScreenReceiver();
        AppInitializer initializer = new AppInitializer(getApplicationContext());
        initializer.initYoudao();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification.
        stopForeground(true);
        try {
            // Unregistering a receiver that is not registered throws, so the exception is caught
            // and printed.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Posted on every start, because a start through startForegroundService must be followed
        // by startForeground even when the service already exists.
        showForegroundNotification();
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // again with a null intent.
        return START_STICKY;
    }
}
