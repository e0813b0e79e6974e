/*
 * Callbacks a DownloadTask uses to report progress, failure and the saved path.
 */
package app.download;

public interface DownloadListener {
    void onProgress(long currentSize, long totalSize);

    void onError(Throwable throwable);

    void onSuccess(String filePath);
}
