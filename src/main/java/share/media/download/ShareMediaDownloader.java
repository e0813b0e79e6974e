/*
 * Implements the share SDK's media download hook: it downloads the entity's stream URL into the
 * app's external cache while a progress dialog is shown, and can also fetch a thumbnail as the
 * dialog's poster. Results reach the caller's callback on the main thread through
 * UiDownloadListener's runnables, and each of these ends in cleanup, which clears the shared
 * dialog and downloader fields.
 */
package share.media.download;

import android.content.Context;
import android.text.TextUtils;

import com.uc.base.share.bean.ShareEntity;
import com.uc.base.share.extend.data.IShareMediaDownloadDelegate;

public class ShareMediaDownloader implements IShareMediaDownloadDelegate {

    public Context mContext;
    public FileDownloader downloader;
    public DownloadProgressDialog progressDialog;

    public ShareMediaDownloader(Context context) {
        this.mContext = context;
    }

    @Override
    public void onDownloadFile(ShareEntity shareEntity, OnDownloadFileCallback callBack) {
        String url = shareEntity.streamUrl;
        // Fails at once when there is no stream URL, context or cache folder.
        if (url == null || mContext == null || getCachePath() == null) {
            if (callBack != null) {
                callBack.onFail();
            }
            return;
        }

        downloader = new FileDownloader();
        progressDialog = new DownloadProgressDialog(mContext, new DialogCallbackAdapter(this, callBack));
        if (!TextUtils.isEmpty(shareEntity.thumbnailUrl)) {
            if (progressDialog.getCachePath() != null) {
                // The thumbnail uses its own FileDownloader, so cancelling the main download does
                // not stop it.
                new FileDownloader().downloadAsync(shareEntity.thumbnailUrl, progressDialog.getCachePath(),
                        new PosterDownloadListener(progressDialog));
            }
        }
        progressDialog.show();
        downloader.downloadAsync(url, getCachePath(), new UiDownloadListener(this, callBack));
    }

    public final String getCachePath() {
        if (mContext == null || mContext.getExternalCacheDir() == null) {
            return null;
        }
        return mContext.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * A second call finds both fields null and does nothing; cancelling stops a copy loop that is
     * still running.
     */
    public static void cleanup(final ShareMediaDownloader client) {
        if (client.progressDialog != null) {
            try {
                client.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            client.progressDialog = null;
        }
        if (client.downloader != null) {
            client.downloader.cancel();
            client.downloader = null;
        }

    }
}
