package com.dalvelix.pyrus.lib.packdoanload.download;

import app.download.DownloadClient;

/**
 * Stand-in for the pack-download library's client (com.dalvelix.pyrus, which no registry serves):
 * it is the app's DownloadClient, which binds the library's DownloadService and downloads the packs
 * over HTTP; PackTaskListeners are its DownloadCallbacks.
 */
public class PackDownloader extends DownloadClient {
}
