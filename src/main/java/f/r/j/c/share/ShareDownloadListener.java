/*
 * Reports the outcome of a share on the direct path. Cancel and fail record result 0, while
 * success records 1 and then runs the given callback. For each result, the helper's shareProcessor
 * turns the package name into the channel label passed to trackDirectShareResult.
 */
package f.r.j.c.share;

import app.share2.NoOpShareCallback;
import com.uc.vidchat.model.entity.VideoProduct;
import kotlin.jvm.internal.Intrinsics;

public final class ShareDownloadListener extends NoOpShareCallback {
    public final VideoShareHelper helper;
    public final VideoProduct videoProduct;
    /**
     * Must be non-null, because onShareSuccess calls it without a check; it runs only after the
     * success has been tracked.
     */
    public final Runnable onSuccess;

    public ShareDownloadListener(VideoShareHelper videoShareHelper, VideoProduct videoProduct, Runnable runnable) {
        this.helper = videoShareHelper;
        this.videoProduct = videoProduct;
        this.onSuccess = runnable;
    }

    @Override
    public void onShareCancel(int cancelType, String pkgName, String className) {
        VideoShareHelper videoShareHelper = this.helper;
        // Cancel is reported as 0, like a failure. Here pkgName has no null check before
        // channelName.
        VideoShareHelper.trackDirectShareResult(videoShareHelper, 0, this.videoProduct, videoShareHelper.shareProcessor.channelName(pkgName));
    }

    @Override
    public void onShareFail(int failType, String pkgName, String className, String msg) {
        // A null pkgName is rejected by the Kotlin check, which throws before anything is tracked.
        if (pkgName != null) {
            VideoShareHelper videoShareHelper = this.helper;
            VideoShareHelper.trackDirectShareResult(videoShareHelper, 0, this.videoProduct, videoShareHelper.shareProcessor.channelName(pkgName));
            return;
        }
        Intrinsics.checkNotNullParameter(pkgName, "pkgName");
        throw null;
    }

    @Override
    public void onShareSuccess(String pkgName, String className) {
        if (pkgName != null) {
            VideoShareHelper videoShareHelper = this.helper;
            VideoShareHelper.trackDirectShareResult(videoShareHelper, 1, this.videoProduct, videoShareHelper.shareProcessor.channelName(pkgName));
            this.onSuccess.run();
            return;
        }
        Intrinsics.checkNotNullParameter(pkgName, "pkgName");
        throw null;
    }
}
