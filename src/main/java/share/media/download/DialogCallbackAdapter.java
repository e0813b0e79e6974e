/*
 * Carries the owning downloader and the caller's callback into the progress dialog, so the cancel
 * button can reach both; the marker interface it implements declares no methods.
 */
package share.media.download;

import com.uc.base.share.extend.data.IShareMediaDownloadDelegate;

public class DialogCallbackAdapter implements DownloadProgressDialog.DialogCallback {
    public final ShareMediaDownloader outer;
    public final IShareMediaDownloadDelegate.OnDownloadFileCallback callback;

    public DialogCallbackAdapter(ShareMediaDownloader outer, IShareMediaDownloadDelegate.OnDownloadFileCallback callback) {
        this.outer = outer;
        this.callback = callback;
    }

}
