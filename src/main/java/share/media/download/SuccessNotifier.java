/*
 * Main-thread step after a finished download: it hands the file's absolute path to the caller's
 * callback, then dismisses the dialog and releases the downloader.
 */
package share.media.download;

import java.io.File;

public class SuccessNotifier implements Runnable {
    public final File file;
    public final UiDownloadListener outer;

    public SuccessNotifier(UiDownloadListener listener, File file) {
        this.outer = listener;
        this.file = file;
    }

    @Override
    public void run() {
        if (outer.callback != null) {
            outer.callback.onSuccess(file.getAbsolutePath());
        }
        ShareMediaDownloader.cleanup(outer.outer);
    }
}
