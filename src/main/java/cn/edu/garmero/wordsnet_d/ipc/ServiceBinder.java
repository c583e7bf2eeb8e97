/*
 * Gives the app a lazily bound AIDL interface to the multi-process shared-preferences service.
 * getService binds when no interface is held, waits on a lock that onServiceConnected notifies for
 * at most 30 seconds, then returns the current field, which is null after a timeout, an
 * interruption or a disconnect. Android delivers connection callbacks on the main thread, so a
 * caller on the main thread would wait out the full timeout.
 */
package cn.edu.garmero.wordsnet_d.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.edu.garmero.wordsnet_d.IMulProcessSharedPreferences;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.service.LocalSharedPreferencesService;

public class ServiceBinder {
    private final Object lock = new Object();
    /**
     * volatile so a value set by the connection callback is seen by getService on another thread
     * without taking the lock.
     */
    private volatile IMulProcessSharedPreferences service;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Assigned before notifyAll, so a woken waiter finds it set.
            service = IMulProcessSharedPreferences.Stub.asInterface(binder);
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect, so the next getService call binds again.
            service = null;
        }
    };

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final ServiceBinder INSTANCE = new ServiceBinder();
    }

    public static ServiceBinder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ServiceBinder() {

    }

    private void bindService() {
        Intent intent = new Intent(ZMApplication.instance, LocalSharedPreferencesService.class);
        // Binds through the application context, so the binding is not tied to an activity.
        ZMApplication.instance.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 未连接时绑定服务，并最多等待 30 秒
     */
    public IMulProcessSharedPreferences getService() {
        if (service == null) {
            bindService();
            synchronized (lock) {
                try {
                    // Checked again under the lock, so a connection that finished after the outer
                    // check causes no 30-second wait: notifyAll also runs under this lock.
                    if (service == null) {
                        // Releases the lock while waiting and returns after notifyAll or 30000 ms,
                        // whichever comes first.
                        lock.wait(30000);
                    }
                } catch (InterruptedException e) {
                    // The interruption is printed and swallowed; the method then returns whatever
                    // service holds, possibly null.
                    e.printStackTrace();
                }
            }
        }
        return service;
    }

}
