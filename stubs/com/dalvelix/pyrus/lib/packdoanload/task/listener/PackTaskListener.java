package com.dalvelix.pyrus.lib.packdoanload.task.listener;

import app.listener.callback.DownloadCallback;

/**
 * Stand-in for the pack-download library's task listener (com.dalvelix.pyrus, which no registry
 * serves): what a PackDownloader's listener hears of a pack, named by its file name; each
 * DownloadCallback call of the download service arrives as the matching call here.
 */
public interface PackTaskListener extends DownloadCallback {

    void onDownloadProgress(String packName, float process, float allProcess);

    void onDownloadComplete(String packName);

    void onDownloadError(String packName);

    void onAlreadyQueued(String packName);

    void onInstallStart(String packName);

    void onInstallComplete(String packName);

    void onInstallError(String packName);

    void onInstallPending(String packName);

    @Override
    default void onProgress(String packName, float current, float max) {
        onDownloadProgress(packName, current, max);
    }

    @Override
    default void onDownloadSuccess(String packName) {
        onDownloadComplete(packName);
    }

    @Override
    default void onDownloadFail(String packName, String msg) {
        onDownloadError(packName);
    }

    @Override
    default void onAlreadyDownloading(String packName) {
        onAlreadyQueued(packName);
    }

    @Override
    default void onAlreadyUnzipping(String packName) {
        onInstallPending(packName);
    }

    @Override
    default void onUnzipStart(String packName) {
        onInstallStart(packName);
    }

    @Override
    default void onUnzipSuccess(String packName) {
        onInstallComplete(packName);
    }

    @Override
    default void onUnzipFail(String packName, String msg) {
        onInstallError(packName);
    }
}
