/*
 * Forwards connectivity-change broadcasts to the download manager. Losing connectivity marks the
 * network unavailable and forbids downloads, any other connectivity change goes to
 * onNetworkConnected, and broadcasts with other actions are ignored.
 */
package cn.edu.garmero.wordsnet_d.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.edu.garmero.wordsnet_d.download.DownloadManager2;
import cn.edu.garmero.wordsnet_d.util.Logger;

public class NetWorkStateBroadCastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// An absent extra reads as false and is treated as connected.
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				Logger.debug("网络状态改变", "没有网络");
				DownloadManager2.getInstance(context).setNetworkAvailable(false);
				DownloadManager2.getInstance(context).setDownloadAllowed(false);
			} else {
				// 网络由无到有
				Logger.debug("网络状态改变", "有网络");
				DownloadManager2.getInstance(context).onNetworkConnected();
			}

		}
	}

}
