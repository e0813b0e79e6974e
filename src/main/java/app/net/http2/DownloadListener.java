package app.net.http2;

import app.download.DownloadStatusHandler;

/**
 * Listener of a DownloadCallback, which reports to it as a DownloadStatusHandler. A listener
 * that has nothing to do on failure keeps the empty onFail.
 */
public interface DownloadListener extends DownloadStatusHandler {

    void onStart();

    @Override
    default void onFail() {
    }
}
