/*
 * Shows a system notification whenever an ExoPlayer download completes or fails. Its text comes
 * from the download request's data, decoded as UTF-8. The other states post nothing.
 */
package com.dalvimex.audio_player.download

import android.app.Notification
import android.content.Context
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util

class DownloadNotifier(
    private val context: Context,
    private val notificationHelper: DownloadNotificationHelper) : DownloadManager.Listener {

    private val baseNotificationId: Int = 1
    /**
     * Ids start one above the base id and grow by one per notification, so each notification gets
     * its own slot and none replaces an earlier one.
     */
    private var nextNotificationId: Int = baseNotificationId + 1

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, e: Exception?) {
        val notification: Notification
        when(download.state) {
            Download.STATE_COMPLETED -> {
                notification = notificationHelper.buildDownloadCompletedNotification(
                        context,
                        android.R.drawable.stat_sys_download_done,
                        null,
                        Util.fromUtf8Bytes(download.request.data))
            }
            Download.STATE_FAILED -> {
                notification = notificationHelper.buildDownloadFailedNotification(
                        context,
                        android.R.drawable.stat_notify_error,
                        null,
                        Util.fromUtf8Bytes(download.request.data))
            }
            else -> {
                // Queued, downloading, stopped, removing and restarting states post no
                // notification and use up no id.
                return
            }
        }
        NotificationUtil.setNotification(context, nextNotificationId++, notification)
    }
}
