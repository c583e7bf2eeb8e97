/*
 * Tracks whether Wi-Fi or mobile data is the active connection and reports the current network
 * type as a short label. The singleton registers a ConnectivityManager callback once; every
 * availability or loss event recomputes both volatile flags from the active network in
 * refreshState, and the instance methods read those flags. Separately, the static path
 * getNetworkTypeName, getNetworkType, fetchActiveNetworkType and mapRawNetworkTypeToCode queries
 * the system on each call and never touches the flags.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;

/**
 * Network Monitor
 *
 */
public class NetworkMonitor {

    /**
     * Created lazily on the first getInstance call.
     */
    private static NetworkMonitor instance;

    // wifi and masseage connect
    private volatile boolean ifWifiConnect;
    /**
     * Both flags are written from the network callback and read by callers on other threads, so
     * they are volatile. They stay false until the first refreshState.
     */
    private volatile boolean ifMassageConnect;


    private NetworkMonitor() {
        ifWifiConnect = false;
        ifMassageConnect = false;

        ConnectivityManager cm = (ConnectivityManager) ZMApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Adding several transport types matches a network that has any one of them.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build();

        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Both events recompute state from the active network rather than from the network
                // passed in, since a network that is lost or gained may not be the active one.
                refreshState();
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                refreshState();
            }
        };
        cm.registerNetworkCallback(request, callback);
    }

    /**
     * 获取网络类型字符串
     */
    public static String getNetworkTypeName() {
        int type = getNetworkType();
        String typeName = "未知";
        // Codes without a case, including UNKNOWN_NETWORK, keep the default label.
        switch (type) {
            case NO_NETWORK:
                typeName = "无";
                break;
            case TYPE_WIFI:
                typeName = "Wi-Fi";
                break;
            case TYPE_2_G:
                typeName = "2G";
                break;
            case TYPE_3_G:
                typeName = "3G";
                break;
            case TYPE_4_G:
                typeName = "4G";
                break;
        }
        return typeName;
    }

    /*
     * Singleton
     */
    public static NetworkMonitor getInstance() {
        // The first call builds the instance and registers the callback; later calls return the
        // same object.
        if (instance==null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }


    // Network info codes
    private static final int TYPE_WIFI = -101;
    private static final int NO_NETWORK = -1;
    private static final int UNKNOWN_NETWORK = 0;
    private static final int TYPE_2_G = 1;
    private static final int TYPE_3_G = 2;
    private static final int TYPE_4_G = 3;

    /**
     * get network type
     *
     * @return -1:none, 0:others, 1:2g, 2:3g, 3:4g, -101:wifi
     */
    private static int getNetworkType() {
        // For example, an active LTE connection yields subtype 13, which maps to TYPE_4_G, which
        // getNetworkTypeName turns into "4G".
        return mapRawNetworkTypeToCode(fetchActiveNetworkType());
    }

    private static int fetchActiveNetworkType() {
        int type = UNKNOWN_NETWORK;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ZMApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            // A missing, unavailable or unconnected active network gives NO_NETWORK (-1).
            if ((null == activeNetInfo) || !activeNetInfo.isAvailable() || !activeNetInfo.isConnected()) {
                type = NO_NETWORK;
            } else {
                switch (activeNetInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        // wifi
                        type = TYPE_WIFI;
                        break;

                    case ConnectivityManager.TYPE_MOBILE:
                        // mobile network, reported by its telephony subtype
                        type = activeNetInfo.getSubtype();
                        break;

                    // Other connection types, such as ethernet, stay at UNKNOWN_NETWORK.
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // An exception leaves type at the value it had reached, which is UNKNOWN_NETWORK
            // unless a branch already ran.
            ex.printStackTrace();
        }

        return type;
    }

    public boolean isMobileConnected() {
        return ifMassageConnect;
    }

    public boolean isConnected() {
        // True when either flag is set.
        return ifMassageConnect | ifWifiConnect;
    }

    public boolean isWifiConnected() {
        return ifWifiConnect;
    }

    /**
     * Manual setters overwrite the flags until the next callback runs refreshState.
     */
    public void setWifiConnected(boolean connected) {
        ifWifiConnect = connected;
    }

    public void setMobileConnected(boolean connected) {
        ifMassageConnect = connected;
    }


    public void refreshState() {
        // Both flags default to false, so missing info or an unconnected network leaves both false.
        boolean wifi = false;
        boolean mobile = false;
        ConnectivityManager cm = (ConnectivityManager) ZMApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // From Android N the transports of the active network decide the flags. Older versions
            // compare the legacy connection type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                wifi = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                mobile = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            } else {
                wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
                mobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }
        ifWifiConnect = wifi;
        ifMassageConnect = mobile;
    }

    /**
     * convert raw network type to custom code
     *
     * @param rawType telephony network subtype, or -101 for wifi, -1 for none
     * @return custom network type code
     */
    private static int mapRawNetworkTypeToCode(int rawType) {
        int type;

        // Wi-Fi (-101) and none (-1) pass through unchanged. Any subtype not listed, including
        // TelephonyManager.NETWORK_TYPE_UNKNOWN (0), maps to UNKNOWN_NETWORK.
        switch (rawType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = TYPE_2_G;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                type = TYPE_3_G;
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                type = TYPE_4_G;
                break;

            case TYPE_WIFI:
                type = TYPE_WIFI;
                break;

            case -1:
                type = NO_NETWORK;
                break;

            default:
                type = UNKNOWN_NETWORK;
        }

        return type;
    }


}
