/*
 * Reports whether the active network is a connected wifi or mobile network, asking
 * ConnectivityManager afresh on each call. Each constructor call replaces the shared instance, and
 * getInstance builds one only when none exists.
 */
package cn.edu.garmero.wordsnet_d.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is on wifi or on mobile data. The last constructed instance is the one
 * getInstance returns.
 */
public class JudgeNetwork {

    private static JudgeNetwork mInstance;
    private final Context context;

    public JudgeNetwork(Context context) {
        this.context = context.getApplicationContext();
        mInstance = this;
    }

    public static JudgeNetwork getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new JudgeNetwork(context);
        }
        return mInstance;
    }

    public boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isMobileConnected() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Only the active network counts: on wifi with mobile data also up, isMobileConnected gives
     * false, and with no active network both give false.
     */
    private boolean isConnected(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }
}
