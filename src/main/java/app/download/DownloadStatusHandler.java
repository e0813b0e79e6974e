package app.download;

/**
 * Outcome of a file download streamed by app.net.http2.DownloadCallback: progress in percent,
 * then either the saved file's path or a failure.
 */
public interface DownloadStatusHandler {

    void onProgress(int progress);

    void onSuccess(String path);

    void onFail();
}
