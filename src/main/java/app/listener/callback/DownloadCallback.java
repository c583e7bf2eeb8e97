package app.listener.callback;

/**
 * What a DownloadClient listener hears from the DownloadService, each call naming the pack by the
 * "file_name" the service sent.
 */
public interface DownloadCallback {

    /** Message 113: bytes downloaded so far out of the total. */
    void onProgress(String url, float current, float max);

    /** Message 111: the archive is downloaded and verified; unzipping follows. */
    void onDownloadSuccess(String url);

    /** Message 112 */
    void onDownloadFail(String url, String msg);

    /** Message 11: the pack is already in the download queue. */
    void onAlreadyDownloading(String url);

    /** Message 12: the pack is already in the unzip queue. */
    void onAlreadyUnzipping(String url);

    /** Message 116 */
    void onUnzipStart(String url);

    /** Message 114 */
    void onUnzipSuccess(String url);

    /** Message 115 */
    void onUnzipFail(String url, String msg);
}
