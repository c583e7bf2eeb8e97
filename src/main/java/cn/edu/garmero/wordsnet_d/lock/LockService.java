/*
 * Keeps a sticky background service running that, when the lock-screen setting is on, turns off
 * the system keyguard and listens for the screen going off through a ScreenOffReceiver created in
 * the constructor. The keyguard manager and lock are static, so the static disable, enable and
 * restore helpers all act on the one lock that the first disableKeyguard call creates.
 * onStartCommand registers the receiver, and onDestroy unregisters it and then starts the service
 * again.
 */
package cn.edu.garmero.wordsnet_d.lock;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import cn.edu.garmero.wordsnet_d.settings.SettingsHelper;

public class LockService extends Service {

    private BroadcastReceiver screenOffReceiver;
    private static KeyguardManager keyguardManager = null;
    /**
     * Created on the first disableKeyguard call and reused after that; until then, enableKeyguard
     * and restoreKeyguard skip the re-enable step.
     */
    public static KeyguardManager.KeyguardLock keyguardLock = null;
    private static final Handler handler = new Handler();
    Intent intent = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, LockService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    public LockService() {
        screenOffReceiver = new ScreenOffReceiver(this);
    }

    @Override
    public IBinder onBind(Intent intent){
        return null;

    }

    public void onCreate(){
        super.onCreate();
    }

    public int onStartCommand(Intent intent,int flags,int startId){
        if (SettingsHelper.isLockScreenEnabled(this)) {
            disableKeyguard(this);
        }
        registerScreenOffReceiver();

        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    public static void disableKeyguard(Context context) {

        if (keyguardLock == null) {
            keyguardManager = (KeyguardManager)context.getSystemService(KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("myNewKeyGuard");
        }
        keyguardLock.disableKeyguard();

    }

    public static void enableKeyguard(Context context){

        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    public static void restoreKeyguard(Context context) {
        // While the keyguard is showing, nothing is re-enabled and no delayed task is posted.
        if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }
        // 释放keyguardLock，恢复系统默认键盘锁屏
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        handler.postDelayed(new RestoreKeyguardTask(context), 300);
    }

    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(screenOffReceiver);
        startService(new Intent(this, LockService.class));
    }

private void registerScreenOffReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    registerReceiver(screenOffReceiver, filter);
}

}
