package app.listener.internal;

import app.model.DownloadTask;

/**
 * Hears every archive the Unzipper extracts; the callbacks come on the unzip thread.
 */
public interface UnzipListener {

    void onUnzipStart(DownloadTask task);

    void onUnzipSuccess(DownloadTask task);

    void onUnzipFailed(DownloadTask task, String reason);
}
