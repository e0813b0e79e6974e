/*
 * Runs on the main thread after a cancelled download, dismissing the dialog and dropping the
 * downloader.
 */
package share.media.download;

public class CleanupTask implements Runnable {
    public final UiDownloadListener outer;

    public CleanupTask(UiDownloadListener listener) {
        outer = listener;
    }

    @Override
    public void run() {
        ShareMediaDownloader.cleanup(outer.outer);
    }
}
