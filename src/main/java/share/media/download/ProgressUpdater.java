/*
 * Main-thread step that writes a rounded percentage into the dialog's progress bar and label.
 */
package share.media.download;

public class ProgressUpdater implements Runnable {
    public final int percent;
    public final UiDownloadListener outer;

    public ProgressUpdater(UiDownloadListener listener, int percent) {
        this.outer = listener;
        this.percent = percent;
    }

    @Override
    public void run() {
        // The dialog field is null once cleanup has run, so progress posts that arrive after
        // success, failure or cancel are dropped.
        if (outer.outer.progressDialog != null) {
            outer.outer.progressDialog.progressBar.setProgress(percent);
            outer.outer.progressDialog.progressText.setText(percent + "%");
        }
    }
}
