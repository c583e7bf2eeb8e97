/*
 * Serves preference reads and writes over Binder, so a component in another process uses the same
 * stored settings as this one. Each stub method forwards straight to the matching static
 * UserPreferences call. Storage, defaults and threading are therefore UserPreferences' own, and
 * the service keeps no state of its own. A client binds to the service and receives the single
 * stub from onBind.
 */
package cn.edu.garmero.wordsnet_d.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import cn.edu.garmero.wordsnet_d.IMulProcessSharedPreferences;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;

/**
 * 通过 Binder 向其它组件提供偏好设置的读写。
 */
public class LocalSharedPreferencesService extends Service {

    /**
     * One stub instance serves every bound client. Its methods run on Binder threads, so calls
     * from several clients can arrive at the same time and reach UserPreferences concurrently.
     */
    private final IMulProcessSharedPreferences.Stub binder = new IMulProcessSharedPreferences.Stub() {

        @Override
        public void putBoolean(String key, boolean value) throws RemoteException {
            UserPreferences.putBooleanSetting(key, value);
        }

        @Override
        public int getInt(String key, int defValue) throws RemoteException {
            return UserPreferences.getIntSetting(key, defValue);
        }

        @Override
        public long getLong(String key, long defValue) throws RemoteException {
            return UserPreferences.getLongSetting(key, defValue);
        }

        @Override
        public String getString(String key, String defValue) throws RemoteException {
            return UserPreferences.getStringPref(key, defValue);
        }

        @Override
        public boolean contains(String key) throws RemoteException {
            return UserPreferences.contains(key);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) throws RemoteException {
            return UserPreferences.getBooleanSetting(key, defValue);
        }

        @Override
        public void putInt(String key, int value) throws RemoteException {
            UserPreferences.putIntSetting(key, value);
        }

        @Override
        public void putLong(String key, long value) throws RemoteException {
            UserPreferences.putLongSetting(key, value);
        }

        @Override
        public void putString(String key, String value) throws RemoteException {
            UserPreferences.putStringSetting(key, value);
        }

        @Override
        public void remove(String key) throws RemoteException {
            UserPreferences.removePreference(key);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub, whatever the intent holds.
        return binder;
    }
}
