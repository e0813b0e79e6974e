/*
 * Receives the outcome of a video download, either the saved file path or an error, and records
 * the result with the elapsed time. It then relays the outcome to the listener that the helper
 * keeps in urlListeners under the product's video URL. Success also registers the file with the
 * media scanner and shows a success toast. Failure shows the helper's error toast.
 */
package f.r.j.c.share;

import android.media.MediaScannerConnection;

import app.packages.CommonUtils;
import app.download.DownloadListener;
import app.observer.SafeObserver;
import app.base.toast.ToastUtil;
import com.garbeto.media.R;
import com.uc.vidchat.model.entity.VideoProduct;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadObserver extends SafeObserver<String> {
    public final VideoShareHelper helper;
    public final VideoProduct videoProduct;
    /**
     * Set when the download began; each result reports now minus this value, so a start of 1000
     * and a finish at 3500 gives 2500 ms.
     */
    public final long startTime;

    public DownloadObserver(VideoShareHelper videoShareHelper, VideoProduct videoProduct, long startTime) {
        this.helper = videoShareHelper;
        this.videoProduct = videoProduct;
        this.startTime = startTime;
    }

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            // Result code 0 marks failure; onNext passes 1 for success.
            VideoShareHelper.trackDownloadResult(this.helper, 0, this.videoProduct, System.currentTimeMillis() - this.startTime);
            String videoUrl = this.videoProduct.getVideoUrl();
            if (videoUrl != null) {
                // The listener is looked up when the result arrives, so a URL with no entry at
                // that moment notifies nobody, though tracking and the toast still happen.
                DownloadListener downloadListener = this.helper.urlListeners.get(videoUrl);
                if (downloadListener != null) {
                    downloadListener.onError(e);
                }
            }
            this.helper.showErrorToast(e);
            return;
        }
        // A null throwable is rejected here: checkNotNullParameter throws before the throw null is
        // reached.
        Intrinsics.checkNotNullParameter(e, "e");
        throw null;
    }

    @Override
    public void onNext(String path) {
        if (path != null) {
            // path is the local file path. It is passed to the media scanner and to the listener.
            VideoShareHelper.trackDownloadResult(this.helper, 1, this.videoProduct, System.currentTimeMillis() - this.startTime);
            // Make the downloaded file visible to the media library
            MediaScannerConnection.scanFile(CommonUtils.get(), new String[]{path}, null, null);
            ToastUtil.INSTANCE.showToast(R.string.http_download_success);
            String videoUrl = this.videoProduct.getVideoUrl();
            if (videoUrl != null) {
                DownloadListener downloadListener = this.helper.urlListeners.get(videoUrl);
                if (downloadListener != null) {
                    downloadListener.onSuccess(path);
                    return;
                }
                return;
            }
            return;
        }
        Intrinsics.checkNotNullParameter(path, "t");
        throw null;
    }
}
