/*
 * Reacts to connectivity-change broadcasts by updating the shared NetworkMonitor flags. When Wi-Fi
 * is up afterwards, it starts a fetch of the user's purchases, ignores the result and prints any
 * error.
 */
package cn.edu.garmero.wordsnet_d.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.edu.garmero.wordsnet_d.account.PurchaseRepository;
import cn.edu.garmero.wordsnet_d.util.Logger;
import cn.edu.garmero.wordsnet_d.util.NetworkMonitor;

/**
 * 网络状态监听
 */

public class NetWorkStateBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action leave the flags untouched.
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The extra defaults to false when absent, so an intent without it takes the refresh
            // branch.
            if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                // 无网络
                Logger.logDebugTagged("网络状态改变", "没有网络");
                // Both flags are cleared here, so the Wi-Fi check below reads false and no
                // purchase fetch starts.
                NetworkMonitor.getInstance().setWifiConnected(false);
                NetworkMonitor.getInstance().setMobileConnected(false);
            }else{
                // 有网络
                Logger.logDebugTagged("网络状态改变", "有网络");
                NetworkMonitor.getInstance().refreshState();
            }
            // This check runs after the flags are updated above, so the owned products refresh only when the
            // new state is Wi-Fi.
            if(NetworkMonitor.getInstance().isWifiConnected())
                PurchaseRepository.getInstance().getUserBought().subscribe(bought -> { }, Throwable::printStackTrace);


        }
    }
}
