package app.listener.internal;

import app.model.DownloadTask;

/**
 * Hears every download the Downloader runs; the callbacks come on the download thread.
 */
public interface DownloadListener2 {

    void onDownloadProgress(DownloadTask task, float downSize, float maxByte);

    void onDownloadFailed(DownloadTask task, String reason);

    void onDownloadSuccess(DownloadTask task);
}
