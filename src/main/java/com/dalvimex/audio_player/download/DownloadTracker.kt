/*
 * Keeps an in-memory map from each content URI to its latest ExoPlayer Download. The map is filled
 * from the manager's download index at construction and kept current by a listener registered with
 * the manager. Every change or removal overwrites or drops the entry for that URI, then tells each
 * registered Listener. Listeners receive no arguments and read the new state through getDownload
 * or getDownloadState.
 */
package com.dalvimex.audio_player.download

import android.net.Uri
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadIndex
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.util.Log
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArraySet

class DownloadTracker(downloadManager: DownloadManager) {

    /**
     * A copy-on-write set lets a listener add or remove listeners while a notification loop is
     * iterating.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()
    private val downloads = HashMap<Uri, Download>()
    private val downloadIndex: DownloadIndex = downloadManager.downloadIndex

    init {
        downloadManager.addListener(DownloadChangeListener())
        loadExistingDownloads()
    }

    private fun loadExistingDownloads() {
        try {
            // use closes the cursor even when reading throws.
            downloadIndex.getDownloads().use { loadedDownloads ->
                while (loadedDownloads.moveToNext()) {
                    val download = loadedDownloads.download
                    // If two stored downloads share a URI, the later row replaces the earlier one.
                    downloads[download.request.uri] = download
                }
            }
        } catch (e: IOException) {
            // On a failed query the map keeps whatever rows were read before the error.
            Log.w(TAG, "Failed to query downloads", e)
        }
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun getDownload(uri: Uri): Download? {
        return downloads[uri]
    }

    fun getDownloadState(uri: Uri): Int {
        val download = downloads[uri]
        // A URI with no tracked download reads as STATE_QUEUED.
        return download?.state ?: Download.STATE_QUEUED
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    interface Listener {

        /**
         * 下载状态改变的时候被调用
         */
        fun onDownloadsChanged()
    }

    private inner class DownloadChangeListener : DownloadManager.Listener {

        override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, e: Exception?) {
            downloads[download.request.uri] = download
            for (listener in listeners) {
                listener.onDownloadsChanged()
            }
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            downloads.remove(download.request.uri)
            for (listener in listeners) {
                listener.onDownloadsChanged()
            }
        }
    }

    companion object {
        private const val TAG = "DownloadTracker"
    }

}
