package app.net.http2;

/**
 * Has no methods. DownloadCallback casts its listener to DownloadStatusHandler for all callbacks.
 */
public interface DownloadListener {
}
