/*
 * Handles the cancel button on the download progress dialog: it closes the dialog, tells the
 * caller's share callback that the user cancelled, then tears down the downloader.
 */
package share.media.download;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final DownloadProgressDialog outer;

    public CancelClickListener(DownloadProgressDialog dialog) {
        this.outer = dialog;
    }

    @Override
    public void onClick(View v) {
        outer.dismiss();
        // The cast assumes the dialog was given a DialogCallbackAdapter, as ShareMediaDownloader
        // does.
        if (DownloadProgressDialog.getCallback(outer) != null) {
            DialogCallbackAdapter callback = (DialogCallbackAdapter) DownloadProgressDialog.getCallback(outer);
            if (callback.callback != null) {
                callback.callback.onCancel();
            }
            ShareMediaDownloader.cleanup(callback.outer);
        }
    }
}
