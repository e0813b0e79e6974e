/*
 * Main-thread step after a download error: it tells the caller that the share failed, then
 * dismisses the dialog and stops the downloader.
 */
package share.media.download;

public class FailNotifier implements Runnable {
    public final UiDownloadListener outer;

    public FailNotifier(UiDownloadListener listener) {
        this.outer = listener;
    }

    @Override
    public void run() {
        if (outer.callback != null) {
            outer.callback.onFail();
        }
        ShareMediaDownloader.cleanup(outer.outer);
    }
}
