/*
 * Maps the answer to a storage permission request onto the download stream. A grant runs an
 * optional callback and starts loading the product's video URL into the download directory. A
 * refusal or a missing URL yields an error Observable instead. When reportPermission is set, the
 * outcome is also sent as a hit built from the helper's statsTracker, using its page name, toast
 * spm and category.
 */
package f.r.j.c.share;

import app.packages.CommonUtils;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadPermissionFunction<T, R> implements Function<Boolean, ObservableSource<String>> {
    public final boolean reportPermission;
    public final VideoShareHelper helper;
    /**
     * May be null. When it is set, it runs before the download is started.
     */
    public final Runnable onGranted;
    public final VideoProduct videoProduct;

    public DownloadPermissionFunction(VideoShareHelper videoShareHelper, boolean reportPermission, Runnable runnable, VideoProduct videoProduct) {
        this.reportPermission = reportPermission;
        this.helper = videoShareHelper;
        this.onGranted = runnable;
        this.videoProduct = videoProduct;
    }

    @Override
    public ObservableSource<String> apply(Boolean permissionGranted) {
        Observable<String> error;
        String errorExpression;
        // A null Boolean is rejected by the Kotlin check, which throws.
        if (permissionGranted == null) {
            Intrinsics.checkNotNullParameter(permissionGranted, "permissionGranted");
            throw null;
        }
        // The outcome is reported for both answers, and only when reportPermission is set and the
        // helper has a statsTracker.
        if (this.reportPermission) {
            // Track whether the storage permission request was confirmed or cancelled
            VideoShareHelper videoShareHelper = this.helper;
            String eventName = permissionGranted.booleanValue() ? "power_confirm" : "power_cancel";
            PageTracker pageTracker = videoShareHelper.statsTracker;
            if (pageTracker != null) {
                UTHitBuilders.UTHitBuilder uTControlHitBuilder = new UTHitBuilders.UTControlHitBuilder(pageTracker.getPageName(), eventName);
                uTControlHitBuilder.setProperty("spm", pageTracker.getToastSpm());
                uTControlHitBuilder.setProperty("ev_ct", pageTracker.getCategory());
                UTAnalytics instance = UTAnalytics.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance, "UTAnalytics.getInstance()");
                instance.getDefaultTracker().send(uTControlHitBuilder.build());
            }
        }
        if (permissionGranted.booleanValue()) {
            Runnable runnable = this.onGranted;
            if (runnable != null) {
                runnable.run();
            }
            String videoUrl = this.videoProduct.getVideoUrl();
            if (videoUrl != null) {
                // The returned Observable is passed on as is; a null result falls through to the
                // same error as a missing URL.
                error = CommonUtils.loadStringInBackground(videoUrl, CommonUtils.getDownloadDir());
                if (error != null) {
                    return error;
                }
            }
            // Reached when the URL is null or the load call returned null, so subscribers get an
            // IllegalStateException rather than a null source.
            error = Observable.error(new IllegalStateException("Failed to download because null video url"));
            errorExpression = "Observable.error(Illegal…because null video url\"))";
        } else {
            // A refusal skips both onGranted and the download, and appears as a SecurityException
            // naming the write-storage permission.
            error = Observable.error(new SecurityException("android.permission.WRITE_EXTERNAL_STORAGE"));
            errorExpression = "Observable.error(Securit….WRITE_EXTERNAL_STORAGE))";
        }
        Intrinsics.checkExpressionValueIsNotNull(error, errorExpression);
        return error;
    }
}
